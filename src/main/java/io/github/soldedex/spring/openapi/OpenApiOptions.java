/*
 * Holds the inputs for OpenApiCustomizerUtils.customize. Lombok generates accessors, a builder and
 * an all-args constructor, and its @NonNull checks reject a null OpenAPI or JSON function.
 */
package io.github.soldedex.spring.openapi;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.Schema;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Data
@Builder
@AllArgsConstructor
public class OpenApiOptions {

    @NonNull
    private OpenAPI openAPI;
    @NonNull
    private Function<Object, String> jsonFunction;
    private Function<Schema<?>, Object> exampleFunction;
    private Function<Object, Optional<VendorExtension<?>>> codeSampleFunction;
    private VendorExtension<?> logo;
    /**
     * Pairs of status code and message; the message becomes the error's title, detail and response
     * description.
     */
    private List<Map.Entry<Integer, String>> globalErrors;

}
