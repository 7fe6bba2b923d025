package com.dorlenex.oslc.app.jira_cloud.core.config;

/**
 * Unchecked error raised when a configuration file cannot be read or holds a missing or invalid value.
 * The commands report it as a usage or configuration error.
 */
public class ConfigException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
