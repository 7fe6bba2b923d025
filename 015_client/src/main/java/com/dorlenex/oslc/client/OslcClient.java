package com.dorlenex.oslc.client;

import java.net.URI;

/**
 * An OSLC client which holds information necessary to perform HTTP transactions (authentication, context, etc.).
 * <p>
 * It serves as a resource builder through the {@link #resource(URI)} method.
 * </p>
 * <p>
 * It must be instantiated from a {@link OslcClientFactory} object.
 * </p>
 * 
 * @see OslcClientFactory
 */
public interface OslcClient {

    /**
     * The factory used to create this client.
     * 
     * @return Factory used to create this client.
     */
    OslcClientFactory getFactory();

    /**
     * Generate a new OSLC resource object bound to this client.
     * 
     * @param uri Resource URI.
     * @return OSLC resource.
     */
    OslcResource resource(URI uri);

    /**
     * Generate a new OSLC resource object bound to this client.
     * 
     * @param uri Resource URI.
     * @return OSLC resource.
     */
    OslcResource resource(String uri);

}
