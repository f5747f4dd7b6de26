/*
 * Name and value pair that is added to the model through addExtension.
 */
package io.github.soldedex.spring.openapi;

public interface VendorExtension<T> {
    String getName();

    T getValue();
}
