/*
 * Sends a JSON string as a POST body to a URI, with optional headers, and blocks until the
 * response body arrives as a string; one JDK client is reused for every request.
 */
package io.github.soldedex.spring.logback;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

public class HttpClient {

  private final java.net.http.HttpClient httpClient =
      java.net.http.HttpClient.newBuilder().build();

  public HttpResponse<String> request(URI url, Map<String, String> headers, String json)
      throws Exception {
    HttpRequest.Builder builder =
        HttpRequest.newBuilder().POST(HttpRequest.BodyPublishers.ofString(json)).uri(url);
    if (headers != null) {
      headers.forEach(builder::header);
    }

    return httpClient.send(builder.build(), HttpResponse.BodyHandlers.ofString());
  }
}
