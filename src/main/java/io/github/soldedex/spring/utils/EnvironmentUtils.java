/*
 * Builds a Spring environment whose properties come from the named classpath property files,
 * placed behind the standard system-property and environment-variable sources.
 */
package io.github.soldedex.spring.utils;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.env.Environment;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public class EnvironmentUtils {

    public static Environment createEnvironment(String... propertyFileNames) {

        StandardEnvironment env = new StandardEnvironment();
        for (String propertyFileName : propertyFileNames) {
            Properties properties;
            try {
                // Merges every classpath resource with this name. Read failures surface as
                // IllegalArgumentException.
                properties = PropertiesLoaderUtils.loadAllProperties(propertyFileName);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            PropertiesPropertySource propertiesPropertySource = new PropertiesPropertySource(propertyFileName, properties);
            // addLast gives each file lower precedence than the standard sources and than the
            // files listed before it, so the first file wins a duplicate key.
            env.getPropertySources().addLast(propertiesPropertySource);
        }
        return env;
    }


}
