/*
 * Marks a TRS store failure caused by corruption. As a subclass of TrsStoreException, it is caught
 * by any handler for that type.
 */
package com.dorlenex.oslc.server.trs.store;

/**
 * Exception thrown a Trs store is corrupted.
 */
public class TrsStoreCorruptedException extends TrsStoreException {

    private static final long serialVersionUID = 1L;

    public TrsStoreCorruptedException(String message) {
        super(message);
    }

    public TrsStoreCorruptedException(String message, Throwable cause) {
        super(message, cause);
    }
}
