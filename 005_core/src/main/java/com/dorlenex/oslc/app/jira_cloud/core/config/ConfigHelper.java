package com.dorlenex.oslc.app.jira_cloud.core.config;

import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

/**
 * Utilities for loading and validating property-file-based configuration.
 *
 * @see AbstractRestConfig
 * @see RestConfig
 * @see CloudConfig
 * @see DbConfig
 */
public final class ConfigHelper {

    private ConfigHelper() {}

    /**
     * Loads a {@link Properties} from a file on disk.
     * @throws ConfigException (unchecked) if unreadable
     */
    public static Properties loadPropertiesFrom(Path file) {
        Objects.requireNonNull(file, "file cannot be null");
        Properties properties = new Properties();
        // Properties.load(InputStream) decodes as ISO 8859-1. The stream is closed even when
        // loading fails.
        try (InputStream is = Files.newInputStream(file)) {
            properties.load(is);
            return properties;
        } catch (IOException e) {
            // Every IOException, including a missing file, is wrapped so callers handle a single
            // unchecked type.
            throw new ConfigException("Cannot read config at " + file, e);
        }
    }

    /**
     * Loads a {@link Properties} from a class-path resource.
     * @throws ConfigException (unchecked) if unreadable
     */
    static Properties loadPropertiesFrom(URL resource) {
        Objects.requireNonNull(resource, "resource cannot be null");
        Properties properties = new Properties();
        try (InputStream is = resource.openStream()) {
            properties.load(is);
            return properties;
        } catch (IOException e) {
            throw new ConfigException("Cannot read classpath resource " + resource, e);
        }
    }

    /**
     * Returns the trimmed value for {@code key}, or {@link Optional#empty()} if absent or blank.
     */
    public static Optional<String> optional(Properties p, String key) {
        // The value is trimmed before the emptiness filter, so "   " counts as absent and " 42 "
        // yields "42".
        return Optional.ofNullable(p.getProperty(key))
                       .map(String::trim)
                       .filter(Strings::nonEmpty);
    }

    /**
     * Returns the value for {@code key}.
     * @throws ConfigException if absent or blank
     */
    public static String require(Properties p, String key) {
        // A missing key and a whitespace-only value both throw, and the message names the key.
        return optional(p, key).orElseThrow(() -> new ConfigException("Missing required property: " + key));
    }

    /**
     * Strips a trailing slash.
     */
    public static String trimTrailingSlash(String s) {
        // Removes at most one slash: "a//" becomes "a/". Empty input is returned as is.
        return Strings.isEmpty(s) ? s : s.replaceAll("/$", "");
    }
}
