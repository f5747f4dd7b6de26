/*
 * Mutable key/value pair for one HTTP header.
 */
package io.github.soldedex.spring.logback;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Header {

  private String key;
  private String value;
}
