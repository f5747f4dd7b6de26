/*
 * Tests the logback package's HttpClient against a local JDK HttpServer, and the Headers
 * container. For each request, the server records the method, the X-Key header and the body, and
 * it answers 201 with the text stored. The test compares these with what the client sent and what
 * it got back. A second test checks that Headers iterates in insertion order and rejects null.
 */
package io.github.soldedex.spring.logback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HttpClientTest {

  @Test
  void postsJsonWithHeadersAndReturnsTheResponse() throws Exception {
    List<String> received = new ArrayList<>();
    // Port 0 lets the system choose a free port, which is read back through getAddress below; a
    // backlog of 0 means the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/log", exchange -> {
      received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Key") + " "
          + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      byte[] answer = "stored".getBytes(StandardCharsets.UTF_8);
      // Announcing the exact body length lets the client read "stored" as a fixed-length body.
      exchange.sendResponseHeaders(201, answer.length);
      exchange.getResponseBody().write(answer);
      exchange.close();
    });
    server.start();
    try {
      URI uri = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/log");
      HttpClient client = new HttpClient();
      HttpResponse<String> response = client.request(uri, Map.of("X-Key", "secret"), "{\"level\":\"INFO\"}");
      // A null header map is accepted. The server then finds no X-Key, and getFirst records that
      // as null.
      client.request(uri, null, "{}");

      assertEquals(201, response.statusCode());
      assertEquals("stored", response.body());
      // Entries are in arrival order: first the call with headers, then the one with null headers.
      assertEquals(List.of("POST secret {\"level\":\"INFO\"}", "POST null {}"), received);
    } finally {
      // stop(0) closes at once, inside finally, so the server is shut even when an assertion
      // fails.
      server.stop(0);
    }
  }

  @Test
  void headersKeepOrderAndRefuseNull() {
    Headers headers = new Headers();
    Header first = new Header();
    Header second = new Header();
    headers.addHeader(first);
    headers.addHeader(second);

    List<Header> order = new ArrayList<>();
    headers.forEach(order::add);
    assertEquals(List.of(first, second), order);
    assertThrows(NullPointerException.class, () -> headers.addHeader(null));
  }
}
