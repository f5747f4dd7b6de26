package io.github.soldedex.spring.violation;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One refused field: its name and the message that tells why.
 */
@Getter
@AllArgsConstructor
public class Violation {

  private final String field;
  private final String message;
}
