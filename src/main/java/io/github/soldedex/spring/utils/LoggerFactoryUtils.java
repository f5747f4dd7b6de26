/*
 * Reconfigures Logback at runtime from a configuration stream, then runs a callback. The
 * one-argument form passes a no-op callback to the two-argument form, which does the work.
 */
package io.github.soldedex.spring.utils;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

public class LoggerFactoryUtils {

    public static void configureLoggerContext(@NotNull Supplier<InputStream> streamSupplier) {
        Objects.requireNonNull(streamSupplier);
        configureLoggerContext(streamSupplier, () -> {
        });
    }

    public static void configureLoggerContext(@NotNull Supplier<InputStream> streamSupplier,
                                              @NotNull Runnable runnable) {
        Objects.requireNonNull(streamSupplier);
        Objects.requireNonNull(runnable);
        ILoggerFactory loggerFactory = LoggerFactory.getILoggerFactory();
        // Acts only when SLF4J is bound to Logback. Otherwise nothing happens: the stream supplier
        // is not called and the callback does not run.
        if (loggerFactory instanceof LoggerContext loggerContext) {
            // reset clears the current configuration, so the stream replaces it rather than adding
            // to it.
            loggerContext.reset();
            JoranConfigurator configurator = new JoranConfigurator();
            try (InputStream stream = streamSupplier.get()) {
                configurator.setContext(loggerContext);
                configurator.doConfigure(stream);
            } catch (IOException | JoranException e) {
                throw new IllegalArgumentException(e);
            } finally {
                // The callback runs after the stream is closed, whether or not configuration
                // failed, and before any exception propagates.
                runnable.run();
            }
        }
    }


}
