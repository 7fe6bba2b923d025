package com.dorlenex.oslc.client.oauth;

import com.dorlenex.oslc.core.model.RootServices;

import java.net.URI;

import net.oauth.OAuthException;

/**
 *
 * A handler class for the OAuth user authorization request
 *
 */
public interface OAuthHandler {

    /**
     * Create a callback URL
     * @param rootServices the root services of the service provider being authorized
     * @param verifierId a unique identifier verifying the identity of the application. The caller of the service provider must return
     * the identifier as part of the callback URL.
     * @return the callback URL that will be invoked by the service provider, or null if no callback is required
     */
    public URI createCallback(RootServices rootServices, String verifierId);

    /**
     * Notify the user to authorize the application by providing the authorization URL.
     *
     * @param rootServices the root services of the service provider being authorized.
     * @param authorizationUrl the URL of the authorization page
     *
     */
    public void authorize(RootServices rootServices, URI authorizationUrl) throws OAuthException;

    /**
     * Present a downstream authorization URL to the user to be redirected in first
     *
     * @param downstreamAuthURI the URI which is part of a header (see OAuthHeaders.WWW_AUTHENTICATE_DOWNSTREAM)
     */
    public void downstreamAuthorize(URI downstreamAuthURI) throws OAuthException;

}
