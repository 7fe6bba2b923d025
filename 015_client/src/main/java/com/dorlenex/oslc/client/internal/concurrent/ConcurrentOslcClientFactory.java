/*
 * Wraps another client factory so each thread works through its own OslcClient, created lazily by
 * a ThreadLocal on first use. The first thread to ask receives the optional root client; other
 * threads get a new client from the delegate factory. Clients from create() look up the per-thread
 * client on each resource call, and configuration calls are forwarded to the delegate.
 */
package com.dorlenex.oslc.client.internal.concurrent;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClientFactory;
import com.dorlenex.oslc.client.internal.InternalOslcClientFactory;

import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.auth.Credentials;

public class ConcurrentOslcClientFactory implements InternalOslcClientFactory {

    private final OslcClientFactory delegate;
    /**
     * Not final because it is cleared once handed out, so at most one thread ever receives the
     * root client.
     */
    private OslcClient rootClient;

    private final ThreadLocal<OslcClient> clientProvider;

    public ConcurrentOslcClientFactory(OslcClientFactory delegate) {
        this(delegate, null);
    }

    public ConcurrentOslcClientFactory(OslcClient rootClient) {
        // The root client's own factory becomes the delegate, so clients for other threads are
        // created by the same factory as the root.
        this(rootClient.getFactory(), rootClient);
    }

    private ConcurrentOslcClientFactory(OslcClientFactory delegate, OslcClient rootClient) {
        this.delegate = delegate;
        this.rootClient = rootClient;
        this.clientProvider = new ThreadLocal<OslcClient>() {
            @Override
            protected OslcClient initialValue() {
                OslcClient client = removeRootClient();
                if (client != null) {
                    return client;
                }
                return ConcurrentOslcClientFactory.this.delegate.create();
            }

            // Synchronized on this ThreadLocal so two threads initializing at once cannot both
            // take the root client.
            private synchronized OslcClient removeRootClient() {
                OslcClient result = ConcurrentOslcClientFactory.this.rootClient;
                ConcurrentOslcClientFactory.this.rootClient = null;
                return result;
            }
        };
    }

    OslcClient createDelegateClient() {
        return clientProvider.get();
    }

    @Override
    public OslcClient create() {
        return new ConcurrentOslcClient(this);
    }

    @Override
    public OslcClientFactory attribute(String name, Object value) {
        // Returns the delegate's result rather than this factory, so chained settings continue on
        // the delegate.
        return delegate.attribute(name, value);
    }

    @Override
    public OslcClientFactory header(String name, String value) {
        return delegate.header(name, value);
    }

    @Override
    public OslcClientFactory locale(Locale... locales) {
        return delegate.locale(locales);
    }

    @Override
    public OslcClientFactory locale(Enumeration<Locale> locales) {
        return delegate.locale(locales);
    }

    @Override
    public OslcClientFactory proxy(HttpHost proxy) {
        return delegate.proxy(proxy);
    }

    @Override
    public OslcClientFactory proxyCredentials(Credentials credentials) {
        return delegate.proxyCredentials(credentials);
    }

    @Override
    public List<Locale> getLocales() {
        // Requires the delegate to be an InternalOslcClientFactory; any other delegate causes a
        // ClassCastException here.
        return ((InternalOslcClientFactory) delegate).getLocales();
    }
}
