/*
 * Enriches an OpenAPI model in place. It visits each DELETE, GET, HEAD, OPTIONS, PATCH, POST and
 * PUT operation on every path, fills JSON request and response examples from a schema-to-example
 * function, and builds a HAR request from the operation. That request goes to a code-sample
 * function, whose result is attached to the operation as a vendor extension, and a problem-detail
 * response is appended for each configured global error. After the path walk, it registers
 * ProblemDetailMixin and Violation schemas with examples under components, and the global error
 * responses reference these by $ref.
 */
package io.github.soldedex.spring.openapi;

import io.github.soldedex.har.HarHeader;
import io.github.soldedex.har.HarPostData;
import io.github.soldedex.har.HarPostData.HarPostDataBuilder;
import io.github.soldedex.har.HarRequest;
import io.github.soldedex.har.HarRequest.HarRequestBuilder;
import io.github.soldedex.httpsnippet.generators.HttpSnippetCodeGenerator;
import io.github.soldedex.httpsnippet.http.HttpVersion;
import io.github.soldedex.httpsnippet.models.HttpSnippet;
import io.github.soldedex.spring.problem.ProblemDetailMixin;
import io.github.soldedex.spring.violation.Violation;
import io.swagger.v3.core.converter.ModelConverters;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;
import io.swagger.v3.oas.models.servers.Server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class OpenApiCustomizerUtils {

    /**
     * Turns each snippet the HttpSnippet generator makes for the request into a CodeSample: the
     * lower-cased display name becomes the label, the language title becomes lang and the
     * generated code becomes source. Any generation exception is rethrown wrapped in
     * IllegalArgumentException. No snippets gives empty, so no empty extension gets attached.
     */
    public static Optional<VendorExtension<?>> generateCodeSamples(HarRequest harRequest) {
        List<CodeSample> codeSamples = new ArrayList<>();

        try {
            for (HttpSnippet snippet : new HttpSnippetCodeGenerator().snippets(harRequest)) {
                codeSamples.add(CodeSample.builder()
                    .label(snippet.getDisplayName().toLowerCase())
                    .lang(snippet.getLanguage().getTitle())
                    .source(snippet.getCode())
                    .build());
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
        if (codeSamples.isEmpty()) return Optional.empty();
        return Optional.of(new CodeSamples(codeSamples));
    }

    /**
     * Keys each non-null operation by its upper-case HTTP method. TRACE is not collected, so trace
     * operations get no examples or samples. As a HashMap, it yields operations in no fixed order.
     */
    private static Map<String, Operation> getOperationsAsMap(PathItem pathItem) {
        Map<String, Operation> operations = new HashMap<>();

        Operation currentOperation = pathItem.getDelete();
        if (currentOperation != null) operations.put("DELETE", currentOperation);

        currentOperation = pathItem.getGet();
        if (currentOperation != null) operations.put("GET", currentOperation);

        currentOperation = pathItem.getHead();
        if (currentOperation != null) operations.put("HEAD", currentOperation);

        currentOperation = pathItem.getOptions();
        if (currentOperation != null) operations.put("OPTIONS", currentOperation);

        currentOperation = pathItem.getPatch();
        if (currentOperation != null) operations.put("PATCH", currentOperation);

        currentOperation = pathItem.getPost();
        if (currentOperation != null) operations.put("POST", currentOperation);

        currentOperation = pathItem.getPut();
        if (currentOperation != null) operations.put("PUT", currentOperation);

        return operations;
    }

    /**
     * A missing request body yields empty, which the HAR builder later replaces with an empty map.
     */
    private static Optional<Object> setContent(Function<Schema<?>, Object> exampleFunction, RequestBody requestBody) {
        Objects.requireNonNull(exampleFunction);
        if (requestBody != null) {
            return setContent(exampleFunction, requestBody.getContent());
        }
        return Optional.empty();
    }

    /**
     * Only the application/json media type is touched; other media types, and JSON entries without
     * a schema, stay unchanged and give empty. The example is written onto the media type and also
     * returned, so the caller can reuse the same object.
     */
    private static Optional<Object> setContent(Function<Schema<?>, Object> exampleFunction, Content content) {
        Objects.requireNonNull(exampleFunction);
        if (content != null) {
            MediaType jsonMediaType = content.get("application/json");
            if (jsonMediaType != null) {
                Schema schema = jsonMediaType.getSchema();
                if (schema != null) {
                    Object example = exampleFunction.apply(schema);
                    jsonMediaType.example(example);
                    return Optional.of(example);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Each option except the logo must be set, or requireNonNull throws before anything is
     * changed. Paths, components and at least one server must also be present, since they are
     * dereferenced without checks.
     */
    public static void customize(OpenApiOptions openApiOptions) {
        OpenAPI openApi = Objects.requireNonNull(openApiOptions.getOpenAPI());
        Function<Object, String> jsonFun = Objects.requireNonNull(openApiOptions.getJsonFunction());
        Function<Schema<?>, Object> exampleFunction = Objects.requireNonNull(openApiOptions.getExampleFunction());
        Function<Object, Optional<VendorExtension<?>>> codeSampleFunction = Objects.requireNonNull(openApiOptions.getCodeSampleFunction());
        List<Entry<Integer, String>> globalErrors = Objects.requireNonNull(openApiOptions.getGlobalErrors());

        Info info = openApi.getInfo();

        if (info != null) {
            // The logo extension is added only when the document has an Info block.
            VendorExtension<?> logo = openApiOptions.getLogo();
            if (logo != null) {
                info.addExtension(logo.getName(), logo.getValue());
            }
        }
        for (Entry<String, PathItem> pathEntry : openApi.getPaths().entrySet()) {
            PathItem pathItem = pathEntry.getValue();
            for (Entry<String, Operation> operationEntry : getOperationsAsMap(pathItem).entrySet()) {

                Operation operation = operationEntry.getValue();
                if (operation != null) {

                    // This must run before the HAR request is built, because the example written
                    // onto the request body is the same object serialized as the HAR body.
                    Optional<Object> content = setContent(exampleFunction, operation.getRequestBody());
                    HarRequestBuilder builder = getHarRequestBuilder(pathEntry, operationEntry, operation, jsonFun, content.orElse(null), openApi);

                    // The function gets a fully built HarRequest; an empty result leaves the
                    // operation without the extension.
                    Optional<VendorExtension<?>> samples = codeSampleFunction.apply(builder.build());
                    if (samples.isPresent()) {
                        VendorExtension<?> result = samples.get();
                        operation.addExtension(result.getName(), result.getValue());
                    }

                    ApiResponses responses = operation.getResponses();
                    if (responses != null) {
                        for (Entry<String, ApiResponse> responseEntry : responses.entrySet()) {
                            // Each response's JSON content gets its own example; responses without
                            // content are passed over inside setContent.
                            setContent(exampleFunction, responseEntry.getValue().getContent());
                        }
                        // Global errors are added only to operations that already declare
                        // responses. Because the status code is the response key, a matching
                        // existing response is replaced. For example, entry (404, "Not found")
                        // yields response "404" whose description, title and detail are all "Not
                        // found".
                        for (Entry<Integer, String> errorEntry : globalErrors) {
                            ProblemDetailMixin problemDetail = new ProblemDetailMixin();
                            problemDetail.setStatus(errorEntry.getKey());
                            problemDetail.setTitle(errorEntry.getValue());
                            problemDetail.setDetail(errorEntry.getValue());

                            String code = Integer.toString(errorEntry.getKey());
                            responses.addApiResponse(code, new ApiResponse().description(errorEntry.getValue())
                                .content(new Content().addMediaType("application/json", new MediaType()
                                    .addExamples("Default", new Example().value(problemDetail))
                                    .schema(new Schema().$ref("#/components/schemas/" + ProblemDetailMixin.class.getSimpleName())))));
                        }
                    }
                }
            }
        }
        // Shared sample: status 400 with one violation on field "name". It is the example for the
        // ProblemDetailMixin schema, and its single violation is the example for the Violation
        // schema.
        ProblemDetailMixin problemDetail = new ProblemDetailMixin();
        problemDetail.setStatus(400);
        problemDetail.setTitle("Bad request");
        problemDetail.setDetail("Invalid argument passed");
        problemDetail.setErrors(Collections.singletonList(new Violation("name", "Invalid argument")));
        // Takes the first schema read for each class and attaches the example. The
        // ProblemDetailMixin key matches the $ref used by the global error responses above.
        openApi.getComponents()
            .addSchemas(
                ProblemDetailMixin.class.getSimpleName(),
                ModelConverters.getInstance().read(ProblemDetailMixin.class).values().iterator().next()
                    .example(problemDetail)
            )
            .addSchemas(
                Violation.class.getSimpleName(),
                ModelConverters.getInstance().read(Violation.class).values().iterator().next()
                    .example(Objects.requireNonNull(problemDetail.getErrors()).get(0))
            );
    }

    /**
     * Header parameters become HAR headers whose value is the schema default, or the literal
     * "Default" when there is none. Path and query parameters are not substituted into the URL.
     */
    private static HarRequestBuilder getHarRequestBuilder(
        Entry<String, PathItem> pathEntry,
        Entry<String, Operation> operationEntry,
        Operation operation,
        Function<Object, String> jsonFun,
        Object content,
        OpenAPI openApi
    ) {
        List<HarHeader> headers = new ArrayList<>();
        // An operation with no parameter list is treated as having none.
        List<Parameter> parameters = ObjectUtils.defaultIfNull(operation.getParameters(), Collections.emptyList());
        for (Parameter parameter : parameters) {
            if ("header".equalsIgnoreCase(parameter.getIn())) {
                Schema<?> schema = parameter.getSchema();
                if (schema != null && schema.getDefault() != null) {
                    headers.add(HarHeader.builder().name(parameter.getName()).value(schema.getDefault().toString()).build());
                } else {
                    headers.add(HarHeader.builder().name(parameter.getName()).value("Default").build());
                }
            }
        }

        // A missing example is serialized as an empty map, so the JSON function never receives
        // null.
        String body = jsonFun.apply(ObjectUtils.defaultIfNull(content, Collections.emptyMap()));

        HarPostDataBuilder postData = HarPostData.builder().mimeType("application/json").text(body);
        HarRequestBuilder builder = HarRequest.builder()
            .method(operationEntry.getKey().toUpperCase(Locale.ROOT))
            .url(openApi.getServers().get(0).getUrl() + pathEntry.getKey())
            .headers(headers)
            .httpVersion(HttpVersion.HTTP_1_1.toString());
        // Only these methods carry the JSON body; GET, HEAD and OPTIONS requests get no postData
        // even when an example was produced.
        if (StringUtils.equalsAnyIgnoreCase(operationEntry.getKey(), "POST", "PATCH", "PUT", "DELETE")) {
            builder.postData(postData.build());
        }
        return builder;
    }
}
