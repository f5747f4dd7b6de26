/*
 * Vendor extension whose value is a nested list of other extensions, returned as a read-only view.
 * replaceProperty removes the first entry with the same non-null name and appends the new one, so
 * a replaced property moves to the end; with a null name nothing is removed.
 */
package io.github.soldedex.spring.openapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ObjectVendorExtension implements VendorExtension<List<VendorExtension<?>>> {

  private final List<VendorExtension<?>> properties = new ArrayList<>();
  private final String name;

  public ObjectVendorExtension(String name) {
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public List<VendorExtension<?>> getValue() {
    return Collections.unmodifiableList(properties);
  }

  public void addProperty(final VendorExtension<?> property) {
    this.properties.add(property);
  }

  public void replaceProperty(VendorExtension<?> property) {
    for (VendorExtension<?> vendorExtension : properties) {
      //noinspection ConstantConditions
      if (Objects.nonNull(property.getName()) && property.getName().equals(vendorExtension.getName())) {
        // Breaking right after the remove stops the for-each iterator from throwing
        // ConcurrentModificationException.
        this.properties.remove(vendorExtension);
        break;
      }
    }

    this.properties.add(property);
  }
}
