/*
 * Minimal JPA entity, a generated id plus a name, for JPA tests.
 */
package io.github.soldedex.spring.jpa;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

@Entity
public class TestEntity {

  @Id
  @GeneratedValue
  Long id;
  String name;
}
