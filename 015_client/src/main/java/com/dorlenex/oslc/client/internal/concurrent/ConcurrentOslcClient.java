/*
 * Thin client whose resource calls are routed to a per-thread client obtained from the owning
 * ConcurrentOslcClientFactory.
 */
package com.dorlenex.oslc.client.internal.concurrent;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClientFactory;
import com.dorlenex.oslc.client.OslcResource;

import java.net.URI;

/**
 * Implementation of {@link OslcClient} wrapping
 * {@link ConcurrentOslcClientFactory#createDelegateClient()}.
 */
class ConcurrentOslcClient implements OslcClient {

    private final ConcurrentOslcClientFactory factory;

    ConcurrentOslcClient(ConcurrentOslcClientFactory factory) {
        this.factory = factory;
    }

    @Override
    public OslcClientFactory getFactory() {
        return factory;
    }

    @Override
    public OslcResource resource(String uri) {
        // The delegate is looked up on every call, so the resource comes from the calling thread's
        // own client and one instance can be shared across threads.
        return factory.createDelegateClient().resource(uri);
    }

    @Override
    public OslcResource resource(URI uri) {
        return factory.createDelegateClient().resource(uri);
    }

}
