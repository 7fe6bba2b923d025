package com.dorlenex.oslc.app.jira_cloud.core.mapping;

/**
 * Raised when the DC → Cloud mapping payload cannot be obtained from its {@link IdMappingSource}.
 */
public class MappingLoadException extends Exception {

    private static final long serialVersionUID = 1L;

    public MappingLoadException(String message) {
        super(message);
    }

    public MappingLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
