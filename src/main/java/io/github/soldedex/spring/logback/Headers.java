/*
 * Ordered collection of Header entries that rejects null on add and iterates in insertion order;
 * entries with the same key are kept separately.
 */
package io.github.soldedex.spring.logback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class Headers implements Iterable<Header> {

  private final List<Header> headers = new ArrayList<>();

  public void addHeader(@NotNull Header header) {
    this.headers.add(Objects.requireNonNull(header, "header must not be null"));
  }

  @Override
  public @NotNull Iterator<Header> iterator() {
    return headers.iterator();
  }
}
