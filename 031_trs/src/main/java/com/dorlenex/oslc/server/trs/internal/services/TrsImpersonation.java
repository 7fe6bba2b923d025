/*
 * Runs a callable under a functional user's OAuth identity on the current thread, then restores
 * the thread's earlier identity; TrsCallable narrows Callable's exception to X so callers catch
 * only that type.
 */
package com.dorlenex.oslc.server.trs.internal.services;

import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;

import java.util.concurrent.Callable;

public class TrsImpersonation {

    public interface TrsCallable<V, X extends Exception> extends Callable<V> {
        @Override
        public V call() throws X;
    }

    /**
     * Impersonate the user while running the callable, restoring the previous thread identity afterwards.
     */
    public static final <V, X extends Exception> V call(Person functionalUser, TrsCallable<V, X> callable) throws X {
        // An absent identity is kept as null, so it is restored as null.
        OAuthIdentity previousIdentity = OAuthIdentity.getThreadInstance().orElse(null);
        try {
            OAuthIdentity.setThreadInstance(new OAuthIdentity(functionalUser));
            return callable.call();
        } finally {
            // Runs even when the callable throws.
            OAuthIdentity.setThreadInstance(previousIdentity);
        }
    }

    private TrsImpersonation() {
    }

}
