/*
 * Checks whether a date falls inside a closed date range.
 */
package io.github.soldedex.spring.utils;

import java.time.LocalDate;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class DateUtils {

    public static boolean isWithinRange(@NotNull LocalDate testDate,
                                        @NotNull LocalDate startDate,
                                        @NotNull LocalDate endDate) {
        Objects.requireNonNull(startDate);
        Objects.requireNonNull(endDate);
        Objects.requireNonNull(testDate);
        // Both ends count as inside, because only a date strictly before the start or strictly
        // after the end fails. If start is after end, no date passes.
        return !testDate.isBefore(startDate) && !testDate.isAfter(endDate);
    }
}
