/*
 * Vendor extension "x-logo" that carries a background colour and an image URL and is built through
 * a Lombok builder.
 */
package io.github.soldedex.spring.openapi;

import java.util.HashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

/*"x-logo": {
      "backgroundColor": "#fafafa",
      "url": "<image url>"
    }
*/
@Getter
public class Logo implements VendorExtension<Map<String, String>> {

  public static final String X_LOGO = "x-logo";
  public static final String X_LOGO_BACKGROUND_COLOR = "backgroundColor";
  public static final String X_LOGO_URL = "url";

  private final String backgroundColor;
  private final String url;

  @Override
  public String getName() {
    return X_LOGO;
  }

  @Override
  public Map<String, String> getValue() {
    // A new map is built on each call, so a caller that changes it does not change this logo;
    // unset fields appear as null values.
    Map<String, String> map = new HashMap<>();
    map.put(X_LOGO_BACKGROUND_COLOR, backgroundColor);
    map.put(X_LOGO_URL, url);

    return map;
  }

  @Builder
  public Logo(String backgroundColor, String url) {
    this.backgroundColor = backgroundColor;
    this.url = url;
  }
}
