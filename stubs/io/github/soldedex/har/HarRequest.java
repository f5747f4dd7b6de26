// Stand-in for the HAR model, which cannot be had here: only the members this project calls.
package io.github.soldedex.har;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class HarRequest {

  private final String method;
  private final String url;
  private final List<HarHeader> headers;
  private final String httpVersion;
  private final HarPostData postData;
}
