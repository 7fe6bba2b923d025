/*
 * Configures the generic OAuth server for the broker by passing a per-request handler factory. For
 * each request, the factory builds a RedirectOAuthHandler from the broker's fixed OAuth callback
 * URI and the redirect location read from that request.
 */
package com.dorlenex.oslc.broker.oauth;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.client.oauth.OAuthHandler;
import com.dorlenex.oslc.server.oauth.FriendStore;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.RedirectOAuthHandler;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;

public class BrokerOAuthServer extends OAuthServer {

  private static OAuthHandler newOAuthHandler(HttpServletRequest request) {
    URI callback = Broker.getInstance().getURIFactory().getOAuthCallback();
    URI redirectLocation = RedirectOAuthHandler.getRedirectLocation(request);
    return new RedirectOAuthHandler(callback, redirectLocation);
  }

  public BrokerOAuthServer(FriendStore friendStore, ConsumerStore consumerStore, BrokerOAuthApplication application) {
    // The method reference defers handler creation until a request exists, because the redirect
    // location depends on it.
    super(friendStore, consumerStore, application, BrokerOAuthServer::newOAuthHandler);
  }

}
