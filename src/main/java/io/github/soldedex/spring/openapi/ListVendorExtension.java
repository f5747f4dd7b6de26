/*
 * Wraps a name and a list as a vendor extension, returning the name and the same list reference
 * that the constructor was given.
 */
package io.github.soldedex.spring.openapi;

import java.util.List;

public class ListVendorExtension<T> implements VendorExtension<List<T>> {

  private final String name;
  private final List<T> values;

  public ListVendorExtension(String name, List<T> values) {
    this.name = name;
    this.values = values;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public List<T> getValue() {
    return values;
  }
}
