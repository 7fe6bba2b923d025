package com.dorlenex.oslc.client;

import java.util.Enumeration;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.auth.Credentials;

/**
 * 
 * A factory to build {@link OslcClient} instances with awareness of elements commonly required by (e.g. authentication
 * and locale information).
 * 
 * @see OslcClient
 * @see OslcResource
 */
public interface OslcClientFactory {

    /**
     * Create a new OSLC client instance.
     * 
     * @return A new OSLC client instance.
     */
    OslcClient create();

    /**
     * Set variable to be applied to any resource of clients produced by this factory.
     * <p>
     * Some attributes used are standard to the building of HTTP clients (see
     * {@link org.apache.http.client.protocol.HttpClientContext}). Others are used internally by the client for
     * specialized purposes.
     * </p>
     * 
     * @param name Attribute identifier.
     * @param value Attribute value.
     * @return This object for chained calls.
     */
    OslcClientFactory attribute(String name, Object value);

    /**
     * Add a global header to apply to the Header of any produced client, hence to any resource it builds. Calling it
     * again with the same header name replaces the previous value.
     * 
     * @param name Header name.
     * @param value Header value.
     * @return This object for chained calls.
     */
    OslcClientFactory header(String name, String value);

    /**
     * Add the locale list to apply to any client built. The coming list is added to the existing one. The list order is
     * preserved.
     * 
     * @param locales 0 or many new locales to add to the builder locale list.
     * @return This object for chained calls.
     */
    OslcClientFactory locale(Locale... locales);

    /**
     * Add the locale list to apply to any client built. The coming list is added to the existing one. The enumeration
     * order is preserved.
     * 
     * @param locales An enumeration of locales to append to the builder locale list.
     * @return This object for chained calls.
     */
    OslcClientFactory locale(Enumeration<Locale> locales);

    /**
     * Define a proxy to be used for the HTTP communications. It propagated to {@link HttpClientBuilder}.
     * <p>
     * Disables any existing route planner or credentials provider and use this proxy. Any other proxy is removed.
     * </p>
     * 
     * @param proxy Proxy to be used for all requests, must not be null.
     */
    OslcClientFactory proxy(HttpHost proxy);

    /**
     * Define credentials for a proxy to be used for the HTTP communications. It is propagated to
     * {@link HttpClientBuilder}. A proxy must be also defined.
     * 
     * @param credentials Credentials to be used to authenticate to a proxy.
     */
    OslcClientFactory proxyCredentials(Credentials credentials);

}
