/*
 * Runs a callback inside a resource-local JPA transaction, using an EntityManagerFactory that is
 * built on demand without a container. createTemplate wraps factory construction in a supplier, so
 * each runInTransaction call builds a fresh factory, opens one EntityManager, begins, runs the
 * callback, commits and then closes both. The factory builder creates the provider through its
 * no-arg constructor and hands it persistence unit info that lists the managed class names.
 */
package io.github.soldedex.spring.jpa;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.spi.ClassTransformer;
import jakarta.persistence.spi.PersistenceProvider;
import jakarta.persistence.spi.PersistenceUnitInfo;
import jakarta.persistence.spi.PersistenceUnitTransactionType;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.jpa.persistenceunit.MutablePersistenceUnitInfo;

@RequiredArgsConstructor
public class EntityManagerTemplate {

  private static final Logger logger = LoggerFactory.getLogger(EntityManagerTemplate.class);

  /**
   * Called once per runInTransaction; the factory it returns is closed when that call ends, so a
   * factory is never reused across calls.
   */
  private final Supplier<EntityManagerFactory> entityManagerFactory;

  public static PersistenceUnitInfo newMutablePersistenceUnitInfo(
      List<Class<?>> entities, Class<? extends PersistenceProvider> persistenceProvider) {
    // The unit is named "default".
    return newMutablePersistenceUnitInfo("default", entities, persistenceProvider);
  }

  public static EntityManagerTemplate createTemplate(
      Class<? extends PersistenceProvider> persistenceProvider,
      List<Class<?>> managedClasses,
      Properties properties) {
    return new EntityManagerTemplate(
        () -> createEntityManagerFactory(persistenceProvider, managedClasses, properties));
  }

  public static EntityManagerFactory createEntityManagerFactory(
      Class<? extends PersistenceProvider> persistenceProvider,
      List<Class<?>> managedClasses,
      Properties properties) {
    PersistenceProvider provider;
    try {
      // Reflection failures, such as a provider with no no-arg constructor, are rethrown as
      // IllegalArgumentException.
      provider = persistenceProvider.getDeclaredConstructor().newInstance();
    } catch (InstantiationException
        | IllegalAccessException
        | NoSuchMethodException
        | InvocationTargetException e) {
      throw new IllegalArgumentException(e);
    }
    PersistenceUnitInfo info =
        newMutablePersistenceUnitInfo(managedClasses, persistenceProvider);

    return provider.createContainerEntityManagerFactory(info, properties);
  }

  public static PersistenceUnitInfo newMutablePersistenceUnitInfo(
      String name,
      List<Class<?>> entities,
      Class<? extends PersistenceProvider> persistenceProvider) {
    MutablePersistenceUnitInfo info = new MutablePersistenceUnitInfo() {

      @Override
      public @NonNull ClassLoader getNewTempClassLoader() {
        // Temporary classes load through the system class loader, and registered transformers are
        // dropped, so no load-time weaving happens.
        return ClassLoader.getSystemClassLoader();
      }

      @Override
      public void addTransformer(@NonNull ClassTransformer classTransformer) {
        // transformers are ignored
      }
    };
    info.setPersistenceUnitName(name);
    info.setPersistenceProviderClassName(persistenceProvider.getName());
    // RESOURCE_LOCAL makes transactions go through EntityTransaction rather than JTA, which
    // runInTransaction relies on.
    info.setTransactionType(PersistenceUnitTransactionType.RESOURCE_LOCAL);
    for (Class<?> aClass : entities) {
      info.addManagedClassName(aClass.getName());
    }
    return info;
  }

  /**
   * Rollback failures are only logged, so the exception that caused the rollback is the one
   * rethrown.
   */
  private void rollback(EntityTransaction transaction) {
    try {
      transaction.rollback();
    } catch (Exception e) {
      logger.error("Could not rollback the transaction", e);
    }
  }

  public void runInTransaction(Consumer<EntityManager> consumer) {
    try (EntityManagerFactory entityManagerFactory = this.entityManagerFactory.get();
        EntityManager entityManager = entityManagerFactory.createEntityManager()) {
      EntityTransaction transaction = entityManager.getTransaction();
      try {
        // The isActive checks allow for a callback that commits or rolls back by itself;
        // committing an inactive transaction would throw.
        if (!transaction.isActive()) {
          transaction.begin();
        }
        consumer.accept(entityManager);
        if (transaction.isActive()) {
          transaction.commit();
        }
      } catch (RuntimeException e) {
        if (transaction.isActive()) {
          rollback(transaction);
        }
        throw e;
      } catch (Throwable e) {
        if (transaction.isActive()) {
          rollback(transaction);
        }
        throw new RuntimeException(e);
      }
    }
  }
}
