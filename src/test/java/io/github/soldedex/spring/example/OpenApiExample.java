/*
 * Builds a small OpenAPI model with one /users path carrying a POST and a GET, then passes it to
 * OpenApiCustomizerUtils.customize with options for JSON printing, example lookup, code samples, a
 * logo and two global error codes. customize edits the model it is given, so customizedOpenApi
 * returns the object it built, and main prints it as pretty JSON. OpenApiCustomizerUtilsTest
 * checks the result.
 */
package io.github.soldedex.spring.example;

import io.github.soldedex.har.HarRequest;
import io.github.soldedex.spring.openapi.Logo;
import io.github.soldedex.spring.openapi.OpenApiCustomizerUtils;
import io.github.soldedex.spring.openapi.OpenApiOptions;
import io.swagger.v3.core.util.Json;
import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.media.StringSchema;
import io.swagger.v3.oas.models.parameters.HeaderParameter;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;
import io.swagger.v3.oas.models.servers.Server;

import java.util.List;
import java.util.Map;

/**
 * Customizes a small OpenAPI model with code samples, a logo and global errors, and prints it.
 */
public class OpenApiExample {

  public static void main(String[] args) {
    System.out.println(Json.pretty(customizedOpenApi()));
  }

  public static OpenAPI customizedOpenApi() {
    // The example map name=Ada is what the exampleFunction Schema::getExample returns for this
    // schema. The test expects it on the request and response media types.
    Schema<Object> user = new Schema<>().type("object")
        .addProperty("name", new StringSchema())
        .example(Map.of("name", "Ada"));
    // The request body and both 200 responses share this one Content instance. Anything customize
    // sets on its application/json media type is therefore seen in all three places.
    Content json = new Content().addMediaType("application/json", new MediaType().schema(user));
    // The empty Components is where customize registers the ProblemDetailMixin and Violation
    // schemas, and the test reads them back from it. The X-Tenant default acme is the value that
    // appears in the POST's code samples.
    OpenAPI openApi = new OpenAPI()
        .info(new Info().title("Users").version("1.0"))
        .addServersItem(new Server().url("https://api.example.com"))
        .components(new Components())
        .paths(new Paths()
            .addPathItem("/users", new PathItem()
                .post(new Operation()
                    .addParametersItem(new HeaderParameter().name("X-Tenant")
                        .schema(new StringSchema()._default("acme")))
                    .requestBody(new RequestBody().content(json))
                    .responses(new ApiResponses().addApiResponse("200",
                        new ApiResponse().description("Created").content(json))))
                .get(new Operation()
                    .responses(new ApiResponses().addApiResponse("200",
                        new ApiResponse().description("Found").content(json))))));

    // The code sample function receives an untyped request, hence the cast to HarRequest. Each
    // global error, 404 and 500, becomes a response on both operations that refers to the
    // ProblemDetailMixin schema. The logo lands under the x-logo extension of info.
    OpenApiCustomizerUtils.customize(OpenApiOptions.builder()
        .openAPI(openApi)
        .jsonFunction(Json::pretty)
        .exampleFunction(Schema::getExample)
        .codeSampleFunction(request -> OpenApiCustomizerUtils.generateCodeSamples((HarRequest) request))
        .logo(Logo.builder().backgroundColor("#fafafa").url("https://example.com/logo.png").build())
        .globalErrors(List.of(Map.entry(404, "Not Found"), Map.entry(500, "Internal Server Error")))
        .build());
    // The options hold this same model and customize changes it in place, so the object built
    // above already carries the customizations.
    return openApi;
  }
}
