// Stand-in for the snippet generator, which cannot be had here: renders a cURL command and a
// java.net.http snippet from the request's method, URL, headers and body.
package io.github.soldedex.httpsnippet.generators;

import io.github.soldedex.har.HarHeader;
import io.github.soldedex.har.HarPostData;
import io.github.soldedex.har.HarRequest;
import io.github.soldedex.httpsnippet.models.HttpSnippet;
import io.github.soldedex.httpsnippet.models.Language;

import java.util.ArrayList;
import java.util.List;

public class HttpSnippetCodeGenerator {

  public List<HttpSnippet> snippets(HarRequest request) {
    List<HarHeader> headers = new ArrayList<>();
    if (request.getHeaders() != null) {
      headers.addAll(request.getHeaders());
    }
    HarPostData postData = request.getPostData();
    if (postData != null && postData.getMimeType() != null
        && headers.stream().noneMatch(h -> "Content-Type".equalsIgnoreCase(h.getName()))) {
      headers.add(HarHeader.builder().name("Content-Type").value(postData.getMimeType()).build());
    }
    String body = postData == null ? null : postData.getText();
    return List.of(
        new HttpSnippet("cURL", Language.SHELL, curl(request, headers, body)),
        new HttpSnippet("HttpClient", Language.JAVA, java(request, headers, body)));
  }

  private static String curl(HarRequest request, List<HarHeader> headers, String body) {
    StringBuilder code = new StringBuilder("curl --request ").append(request.getMethod())
        .append(" \\\n  --url ").append(shell(request.getUrl()));
    for (HarHeader header : headers) {
      code.append(" \\\n  --header ").append(shell(header.getName() + ": " + header.getValue()));
    }
    if (body != null) {
      code.append(" \\\n  --data ").append(shell(body));
    }
    return code.toString();
  }

  private static String java(HarRequest request, List<HarHeader> headers, String body) {
    StringBuilder code = new StringBuilder("HttpRequest request = HttpRequest.newBuilder()\n")
        .append("    .uri(URI.create(").append(quote(request.getUrl())).append("))\n");
    for (HarHeader header : headers) {
      code.append("    .header(").append(quote(header.getName())).append(", ")
          .append(quote(header.getValue())).append(")\n");
    }
    String publisher = body == null ? "HttpRequest.BodyPublishers.noBody()"
        : "HttpRequest.BodyPublishers.ofString(" + quote(body) + ")";
    return code.append("    .method(").append(quote(request.getMethod())).append(", ")
        .append(publisher).append(")\n    .build();\n")
        .append("HttpResponse<String> response = HttpClient.newHttpClient()\n")
        .append("    .send(request, HttpResponse.BodyHandlers.ofString());\n")
        .append("System.out.println(response.body());")
        .toString();
  }

  private static String shell(String text) {
    return "'" + text.replace("'", "'\\''") + "'";
  }

  private static String quote(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
        .replace("\r", "\\r").replace("\t", "\\t") + "\"";
  }
}
