/*
 * Checked store exception subtype that carries only a message, so callers can catch this case
 * apart from other store failures.
 */
package com.dorlenex.oslc.server.trs.internal.services;

import com.dorlenex.oslc.server.trs.store.TrsStoreException;

public class TrsNotInitializedException extends TrsStoreException {

    private static final long serialVersionUID = 1134249091607268999L;

    public TrsNotInitializedException(String message) {
        super(message);
    }

}
