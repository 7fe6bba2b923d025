package com.dorlenex.oslc.app.jira_cloud.indexer.provider;

/**
 * Unchecked error raised when a data provider fails to read the source system (database, REST or OSLC server).
 */
public class DataProviderException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DataProviderException(String message) {
        super(message);
    }

    public DataProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
