// Stand-in for the snippet generator, which cannot be had here: only the members this project calls.
package io.github.soldedex.httpsnippet.models;

import lombok.Value;

@Value
public class HttpSnippet {

  String displayName;
  Language language;
  String code;
}
