/*
 * Checks that JpaUtils.getJpaEntityClasses returns exactly the package's entity classes: only
 * TestEntity, not the test classes beside it.
 */
package io.github.soldedex.spring.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.soldedex.spring.jpa.TestEntity;

import java.util.List;

import org.junit.jupiter.api.Test;

class JpaUtilsTest {

  @Test
  void findsOnlyTheEntitiesOfThePackage() {
    assertEquals(List.of(TestEntity.class), JpaUtils.getJpaEntityClasses("io.github.soldedex.spring.jpa"));
  }
}
