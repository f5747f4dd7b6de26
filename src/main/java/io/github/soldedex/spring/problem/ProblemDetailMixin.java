package io.github.soldedex.spring.problem;

import io.github.soldedex.spring.violation.Violation;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The body of an error response: status, title, detail and the refused fields.
 */
@Getter
@Setter
public class ProblemDetailMixin {

  private int status;
  private String title;
  private String detail;
  private List<Violation> errors;
}
