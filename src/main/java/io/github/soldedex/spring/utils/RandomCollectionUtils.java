/*
 * Returns a random sample of up to n elements without changing the input list.
 */
package io.github.soldedex.spring.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RandomCollectionUtils {

    public static <T> List<T> randomElements(List<T> elements, int n) {
        if (elements == null || elements.isEmpty() || n == 0) {
            return Collections.emptyList();
        }
        ArrayList<T> copy = new ArrayList<>(elements);
        Collections.shuffle(copy);
        // The result is a view of the shuffled copy. A negative n makes subList throw.
        return copy.subList(0, Math.min(n, copy.size()));
    }
}
