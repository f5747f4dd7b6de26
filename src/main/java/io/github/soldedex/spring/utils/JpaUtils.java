/*
 * Finds JPA entity classes by scanning the given packages with ClassGraph for types annotated with
 * @Entity and loading each one.
 */
package io.github.soldedex.spring.utils;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import jakarta.persistence.Entity;

import java.util.ArrayList;
import java.util.List;

public class JpaUtils {
    public static List<Class<?>> getJpaEntityClasses(String... packageNames) {
        List<Class<?>> classList = new ArrayList<>();
        try (ScanResult scanResult = new ClassGraph().acceptPackages(packageNames).enableAllInfo().scan()) {
            for (ClassInfo classInfo : scanResult
                    .getClassesWithAnnotation(Entity.class)) {
                try {
                    // Class.forName loads and initializes each class. A class that cannot be
                    // loaded aborts the whole call with an IllegalArgumentException.
                    classList.add(Class.forName(classInfo.getName()));
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return classList;
    }
}
