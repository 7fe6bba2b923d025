/*
 * Checked base exception for TRS store operations, carrying a message and optionally the
 * underlying cause.
 */
package com.dorlenex.oslc.server.trs.store;

/**
 * Basic TRS Implementation Services exception.
 */
public class TrsStoreException extends Exception {

    private static final long serialVersionUID = 1L;

    public TrsStoreException(String message) {
        super(message);
    }

    public TrsStoreException(String message, Throwable cause) {
        super(message, cause);
    }

}
