package com.dorlenex.oslc.app.wc.server.install.version;

import java.io.IOException;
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
        try {
            input.load(Version.class.getResourceAsStream("version.properties"));
            versionValue = input.getProperty(VERSION_KEY);
        } catch (IOException e) {
            LOGGER.error("Failed to read version", e);
        }
        return versionValue;
    }
}
