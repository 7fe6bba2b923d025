/*
 * Configures the OAuth server for Windchill. The consumer and friend stores are Windchill store
 * classes wrapped by Stores.secure, each with its own key constant. A handler is built per request
 * that points OAuth callbacks at the connector's callback endpoint under the request's context.
 */
package com.dorlenex.oslc.app.wc.server.oauth;

import com.dorlenex.oslc.app.wc.server.oauth.services.WindchillConsumerStore;
import com.dorlenex.oslc.app.wc.server.oauth.services.WindchillFriendStore;
import com.dorlenex.oslc.client.oauth.OAuthHandler;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.oauth.FriendStore;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.RedirectOAuthHandler;
import com.dorlenex.oslc.server.oauth.Stores;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;

class WindchillOAuthServer extends OAuthServer {

    private static final String CONSUMER_ENCRYPT_KEY = "<CONSUMER_ENCRYPT_KEY>";
    private static final String FRIEND_ENCRYPT_KEY = "<FRIEND_ENCRYPT_KEY>";

    WindchillOAuthServer(ServletContext context) {
        super(context);
    }

    @Override
    protected ConsumerStore createConsumerStore(ServletContext context) {
        return Stores.secure(new WindchillConsumerStore(), CONSUMER_ENCRYPT_KEY);
    }

    @Override
    protected FriendStore createFriendStore(ServletContext context) {
        return Stores.secure(new WindchillFriendStore(), FRIEND_ENCRYPT_KEY);
    }

    @Override
    protected OAuthHandler createOAuthHandler(HttpServletRequest request) {
        // The callback is <context>/oslc-connect/oauth/callback; the redirect location comes from
        // the request via RedirectOAuthHandler.
        URI callback = Uris.builder(Uris.getContext(request)).path("/oslc-connect/oauth/callback").build();
        URI redirectLocation = RedirectOAuthHandler.getRedirectLocation(request);
        return new RedirectOAuthHandler(callback, redirectLocation);
    }
}
