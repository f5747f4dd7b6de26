/*
 * Tests LoggerFactoryUtils.configureLoggerContext, which applies a Logback XML configuration read
 * from a supplied stream and then runs a callback. A valid configuration sets the logger named
 * configured to DEBUG. Malformed XML raises IllegalArgumentException, yet the callback still runs,
 * as the count rising from 1 to 2 shows.
 */
package io.github.soldedex.spring.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class LoggerFactoryUtilsTest {

  private static ByteArrayInputStream stream(String xml) {
    return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void configuresTheContextAndRunsTheCallback() {
    AtomicInteger calls = new AtomicInteger();
    LoggerFactoryUtils.configureLoggerContext(
        () -> stream("<configuration><logger name=\"configured\" level=\"DEBUG\"/></configuration>"),
        calls::incrementAndGet);

    // The SLF4J logger is cast to Logback's Logger so its configured level can be read.
    assertEquals(Level.DEBUG, ((Logger) LoggerFactory.getLogger("configured")).getLevel());
    assertEquals(1, calls.get());

    assertThrows(IllegalArgumentException.class,
        () -> LoggerFactoryUtils.configureLoggerContext(() -> stream("<configuration"), calls::incrementAndGet));
    assertEquals(2, calls.get());
  }
}
