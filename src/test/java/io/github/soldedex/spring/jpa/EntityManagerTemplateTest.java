/*
 * Tests EntityManagerTemplate against an in-memory H2 database through Hibernate. A transaction
 * whose body returns normally commits, and one that throws rolls back and rethrows that same
 * exception. A provider class without a no-arg constructor is refused with
 * IllegalArgumentException.
 */
package io.github.soldedex.spring.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.hibernate.jpa.HibernatePersistenceProvider;
import org.junit.jupiter.api.Test;

class EntityManagerTemplateTest {

  /**
   * Its only constructor takes an argument, which is the case createEntityManagerFactory must
   * refuse.
   */
  static class ProviderWithArgument extends HibernatePersistenceProvider {
    ProviderWithArgument(String name) {
    }
  }

  private static final Properties PROPERTIES = new Properties();

  static {
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
    // rows committed earlier are still there for the final query.
    PROPERTIES.put("jakarta.persistence.jdbc.url", "jdbc:h2:mem:template;DB_CLOSE_DELAY=-1");
    // update makes Hibernate create the TestEntity table when the factory starts.
    PROPERTIES.put("hibernate.hbm2ddl.auto", "update");
  }

  private static TestEntity entity(String name) {
    TestEntity entity = new TestEntity();
    entity.name = name;
    return entity;
  }

  @Test
  void commitsOnSuccessAndRollsBackOnFailure() {
    EntityManagerTemplate template = EntityManagerTemplate.createTemplate(
        HibernatePersistenceProvider.class, List.of(TestEntity.class), PROPERTIES);
    template.runInTransaction(em -> {
      em.persist(entity("a"));
      em.persist(entity("b"));
    });
    RuntimeException failure = new IllegalStateException("failed");
    // assertSame shows the original exception is rethrown unwrapped.
    assertSame(failure, assertThrows(IllegalStateException.class, () -> template.runInTransaction(em -> {
      em.persist(entity("c"));
      // flush sends the insert of c to the database before the throw, so its absence later proves
      // a rollback, not just an unwritten row.
      em.flush();
      throw failure;
    })));

    List<String> names = new ArrayList<>();
    template.runInTransaction(em -> names.addAll(
        em.createQuery("select e.name from TestEntity e order by e.name", String.class).getResultList()));
    assertEquals(List.of("a", "b"), names);
  }

  @Test
  void refusesAProviderWithoutNoArgConstructor() {
    assertThrows(IllegalArgumentException.class, () -> EntityManagerTemplate.createEntityManagerFactory(
        ProviderWithArgument.class, List.of(TestEntity.class), PROPERTIES));
  }
}
