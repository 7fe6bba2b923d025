package com.dorlenex.oslc.app.jira_cloud.core.util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthServiceProvider;

/**
 * Authorizes an HTTP request for OAuth authentication.
 * <p>
 * This implementation is for 2-legged OAuth, where no token is exchanged, only the secret and consumer key.
 */
public final class OAuthSigner implements RequestAuthorizer {

    private final OAuthAccessor accessor;

    /**
     * Creates a new instance.
     *
     * @param consumerKey    The consumer key
     * @param consumerSecret The consumer secret
     */
    public OAuthSigner(String consumerKey, String consumerSecret) {
        // Create an accessor for two-legged OAuth (no token directly exchanged)
        var provider = new OAuthServiceProvider(null, null, null);
        var consumer = new OAuthConsumer(null, consumerKey, consumerSecret, provider);
        this.accessor = new OAuthAccessor(consumer);
        this.accessor.accessToken = "";
    }

    @Override
    public String authorize(String httpMethod, String url) {
        return authorize(httpMethod, url, Collections.emptyList());
    }

    /**
     * Authorizes the provided HTTP request.
     *
     * @param httpMethod The HTTP request method.
     * @param url        The URL to sign.
     * @param params     Additional parameters.
     * @return The OAuth authorization header value.
     */
    public String authorize(String httpMethod, String url, Collection<? extends Map.Entry<String, String>> params) {
        try {
            var message = new OAuthMessage(httpMethod, url, params);
            // net.oauth's own nonce is System.nanoTime(), which threads signing at the same time can share
            message.addParameter(OAuth.OAUTH_NONCE, UUID.randomUUID().toString());
            message.addRequiredParameters(this.accessor);
            return message.getAuthorizationHeader(null);
        } catch (OAuthException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Failed to sign OAuth request: " + httpMethod + " " + url, e);
        }
    }

}
