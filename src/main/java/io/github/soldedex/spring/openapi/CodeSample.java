package io.github.soldedex.spring.openapi;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;

/* One entry of the "x-code-samples" vendor extension: language, source code and label. */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@With
@Data
public class CodeSample {

  /**
   * Lombok generates accessors, builder, with-copies and equality from these package-private
   * fields.
   */
  String lang;
  String source;
  String label;
}
