/*
 * Vendor extension named "x-code-samples" whose value is the given list of code samples.
 */
package io.github.soldedex.spring.openapi;

import java.util.List;

public class CodeSamples extends ListVendorExtension<CodeSample> {

  public static final String X_CODE_SAMPLES = "x-code-samples";

  public CodeSamples(List<CodeSample> values) {
    super(X_CODE_SAMPLES, values);
  }
}
