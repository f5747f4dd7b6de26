/*
 * Tests four small helpers: configuration layering in EnvironmentUtils, the Base64 UUID round
 * trip, inclusive date ranges, and sampling without replacement.
 */
package io.github.soldedex.spring.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.core.env.Environment;

class UtilsTest {

  @Test
  void environmentReadsFilesEarlierFirst() {
    // For a key that appears in both files, the file named first wins, so shared is "first".
    Environment environment = EnvironmentUtils.createEnvironment("first.properties", "second.properties");

    assertEquals("1", environment.getProperty("only.first"));
    assertEquals("2", environment.getProperty("only.second"));
    assertEquals("first", environment.getProperty("shared"));
  }

  @Test
  void uuidRoundTripsThroughBase64() {
    UUID uuid = UUID.randomUUID();
    String base64 = UUIDUtils.uuidToBase64(uuid);

    // 16 UUID bytes make 6 Base64 groups of 4 characters, that is 24 characters, the last one
    // padded.
    assertEquals(24, base64.length());
    assertEquals(uuid, UUIDUtils.uuidFromBase64(base64));
    // 20 Base64 characters hold fewer than 16 bytes, so they cannot form a UUID and are refused.
    assertThrows(IllegalArgumentException.class, () -> UUIDUtils.uuidFromBase64("AAAAAAAAAAAAAAAAAA=="));
  }

  @Test
  void dateRangeIncludesBothBounds() {
    LocalDate start = LocalDate.of(2024, 1, 1);
    LocalDate end = LocalDate.of(2024, 1, 31);

    // Both bounds count as inside; one day beyond either bound is outside.
    assertTrue(DateUtils.isWithinRange(start, start, end));
    assertTrue(DateUtils.isWithinRange(end, start, end));
    assertFalse(DateUtils.isWithinRange(end.plusDays(1), start, end));
    assertFalse(DateUtils.isWithinRange(start.minusDays(1), start, end));
  }

  @Test
  void randomElementsPicksDistinctElementsAndLeavesTheInput() {
    List<Integer> input = new ArrayList<>(List.of(1, 2, 3, 4, 5));

    List<Integer> picked = RandomCollectionUtils.randomElements(input, 3);
    // The three picks must be distinct and all taken from the input.
    assertEquals(3, new HashSet<>(picked).size());
    assertTrue(input.containsAll(picked));
    // Asking for 9 of 5 elements returns all five without an error.
    assertEquals(new HashSet<>(input), new HashSet<>(RandomCollectionUtils.randomElements(input, 9)));
    // An empty input or a count of zero gives an empty list.
    assertEquals(List.of(), RandomCollectionUtils.randomElements(List.of(), 2));
    assertEquals(List.of(), RandomCollectionUtils.randomElements(input, 0));
    // The input keeps its contents and order after both calls.
    assertEquals(List.of(1, 2, 3, 4, 5), input);
  }
}
