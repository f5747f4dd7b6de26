// Stand-in for the snippet generator, which cannot be had here: only the members this project calls.
package io.github.soldedex.httpsnippet.models;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum Language {
  SHELL("Shell"),
  JAVA("Java");

  private final String title;
}
