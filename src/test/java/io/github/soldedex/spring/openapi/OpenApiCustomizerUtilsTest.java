/*
 * Tests OpenApiCustomizerUtils in four parts: customize on the model from OpenApiExample, the null
 * checks on options, generateCodeSamples on HAR requests with and without a body, and
 * ObjectVendorExtension.replaceProperty.
 */
package io.github.soldedex.spring.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.soldedex.har.HarHeader;
import io.github.soldedex.har.HarPostData;
import io.github.soldedex.har.HarRequest;
import io.github.soldedex.spring.example.OpenApiExample;
import io.swagger.v3.core.util.Json;
import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.media.Schema;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class OpenApiCustomizerUtilsTest {

  @Test
  void customizeAddsLogoExamplesCodeSamplesAndGlobalErrors() {
    OpenAPI openApi = OpenApiExample.customizedOpenApi();

    // The logo extension's value is stored as a map, so backgroundColor is read by key.
    assertEquals("#fafafa", ((Map<?, ?>) openApi.getInfo().getExtensions().get(Logo.X_LOGO)).get("backgroundColor"));
    PathItem users = openApi.getPaths().get("/users");
    Operation post = users.getPost();
    // The schema example is copied onto the media type of both the request body and the 200
    // response.
    assertEquals(Map.of("name", "Ada"), post.getRequestBody().getContent().get("application/json").getExample());
    assertEquals(Map.of("name", "Ada"), post.getResponses().get("200").getContent().get("application/json").getExample());
    for (Operation operation : List.of(post, users.getGet())) {
      // Each operation gets two samples, one per language, even the GET that has no parameters or
      // body.
      List<?> samples = (List<?>) operation.getExtensions().get(CodeSamples.X_CODE_SAMPLES);
      assertEquals(2, samples.size());
      for (String code : List.of("404", "500")) {
        // Each global error response refers to the shared ProblemDetailMixin schema instead of
        // inlining it.
        assertEquals("#/components/schemas/ProblemDetailMixin",
            operation.getResponses().get(code).getContent().get("application/json").getSchema().get$ref());
      }
    }
    // The first sample is the shell one, and it uses the header parameter's default acme as the
    // header value.
    assertTrue(((CodeSample) ((List<?>) post.getExtensions().get(CodeSamples.X_CODE_SAMPLES)).get(0)).getSource()
        .contains("--header 'X-Tenant: acme'"));
    // customize registers ProblemDetailMixin and Violation, the element type of its errors list,
    // as component schemas, each with properties and an example.
    Map<String, Schema> schemas = openApi.getComponents().getSchemas();
    assertNotNull(schemas.get("ProblemDetailMixin").getProperties().get("errors"));
    assertNotNull(schemas.get("ProblemDetailMixin").getExample());
    assertNotNull(schemas.get("Violation").getProperties().get("message"));
    assertNotNull(schemas.get("Violation").getExample());
  }

  @Test
  void customizeRefusesMissingOptions() {
    OpenApiOptions options = OpenApiOptions.builder()
        .openAPI(new OpenAPI().paths(new Paths()).components(new Components()))
        .jsonFunction(Json::pretty)
        .exampleFunction(Schema::getExample)
        .codeSampleFunction(request -> Optional.empty())
        .build();
    // globalErrors and logo are unset here. The next lines supply an empty globalErrors list but
    // clear the example function, and both calls must throw NullPointerException.
    assertThrows(NullPointerException.class, () -> OpenApiCustomizerUtils.customize(options));
    options.setGlobalErrors(List.of());
    options.setExampleFunction(null);
    assertThrows(NullPointerException.class, () -> OpenApiCustomizerUtils.customize(options));
    // build itself throws when openAPI and the functions are missing, so the builder checks its
    // required fields before customize is ever called.
    assertThrows(NullPointerException.class, () -> OpenApiOptions.builder().jsonFunction(Json::pretty).build());
  }

  @Test
  void generateCodeSamplesRendersTheRequest() {
    HarRequest post = HarRequest.builder()
        .method("POST")
        .url("https://api.example.com/users")
        .headers(List.of(HarHeader.builder().name("X-Tenant").value("acme").build()))
        .postData(HarPostData.builder().mimeType("application/json").text("{\"name\":\"Ada\"}").build())
        .build();
    // orElseThrow fails the test if no extension comes back for a request with a method and URL.
    VendorExtension<?> extension = OpenApiCustomizerUtils.generateCodeSamples(post).orElseThrow();

    assertEquals(CodeSamples.X_CODE_SAMPLES, extension.getName());
    List<?> samples = (List<?>) extension.getValue();
    // Samples come in the order Shell then Java, and lang holds those titles.
    assertEquals(List.of("Shell", "Java"), samples.stream().map(s -> ((CodeSample) s).getLang()).toList());
    for (Object sample : samples) {
      String source = ((CodeSample) sample).getSource();
      // Each sample must show the method, the URL, the header name and value, and the body's key
      // and value.
      for (String part : List.of("POST", "https://api.example.com/users", "X-Tenant", "acme", "name", "Ada")) {
        assertTrue(source.contains(part), part + " missing in " + source);
      }
    }

    // A GET without postData covers the no-body branch: no --data in the shell sample and noBody()
    // in the Java one.
    HarRequest get = HarRequest.builder().method("GET").url("https://api.example.com/users").build();
    List<?> getSamples = (List<?>) OpenApiCustomizerUtils.generateCodeSamples(get).orElseThrow().getValue();
    assertFalse(((CodeSample) getSamples.get(0)).getSource().contains("--data"));
    assertTrue(((CodeSample) getSamples.get(1)).getSource().contains("noBody()"));
  }

  @Test
  void replacePropertyReplacesTheSameName() {
    ObjectVendorExtension extension = new ObjectVendorExtension("x-theme");
    Logo first = new Logo("#000000", "a.png");
    Logo second = new Logo("#ffffff", "b.png");
    extension.addProperty(first);
    extension.addProperty(new CodeSamples(List.of()));
    // The Logo with the same name is removed and the new one is appended. After adding the first
    // logo and then the code samples, this leaves the code samples at index 0 and the second logo
    // at index 1.
    extension.replaceProperty(second);

    assertEquals(2, extension.getValue().size());
    assertEquals(second, extension.getValue().get(1));
    assertFalse(extension.getValue().contains(first));
  }
}
