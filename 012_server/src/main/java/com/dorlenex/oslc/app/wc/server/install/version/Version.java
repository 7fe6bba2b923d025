/*
 * Returns the version value from a version.properties resource stored next to this class, or null
 * when it cannot be read.
 */
package com.dorlenex.oslc.app.wc.server.install.version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the version number from the version.properties resource.
 * 
 */
public class Version {
    private static final Logger LOGGER = LoggerFactory.getLogger(Version.class);
    private static final String VERSION_KEY = "version";

    private Version() {
        // utility
    }

    public static String getVersion() {
        Properties input = new Properties();
        String versionValue = null;
        // The resource name is relative, so it resolves inside this class's package.
        try (InputStream stream = Version.class.getResourceAsStream("version.properties")) {
            if (stream != null) {
                input.load(stream);
                versionValue = input.getProperty(VERSION_KEY);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to read version", e);
        }
        // Null when the resource is absent, lacks the version key, or fails to load.
        return versionValue;
    }
}
