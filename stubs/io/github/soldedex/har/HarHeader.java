// Stand-in for the HAR model, which cannot be had here: only the members this project calls.
package io.github.soldedex.har;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class HarHeader {

  private final String name;
  private final String value;
}
