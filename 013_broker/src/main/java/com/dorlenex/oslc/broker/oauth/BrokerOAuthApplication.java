/*
 * Connects OAuth handling to the broker: the application name and realm come from the Broker
 * singleton, and the login page URI comes from the subclass through getBrokeredLoginUri. When a
 * request is unauthorized, HTML clients are redirected, either through the broker's login bridge
 * or to the login URI, and all other clients get the inherited response. Logout ends the servlet
 * session, and direct credential login is not supported.
 */
package com.dorlenex.oslc.broker.oauth;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.URIFactory;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.broker.internal.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.oauth.services.AuthorizeAccess;
import com.dorlenex.oslc.server.oauth.AbstractOAuthApplication;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URI;

import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.server.OAuthServlet;

import org.apache.http.auth.Credentials;
import org.eclipse.lyo.server.oauth.core.utils.UnauthorizedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BrokerOAuthApplication extends AbstractOAuthApplication {

  private static final Logger LOGGER = LoggerFactory.getLogger(BrokerOAuthApplication.class);

  @Override
  public String getName() {
    return Broker.getInstance().getApplicationName();
  }

  @Override
  public String getRealm(HttpServletRequest request) {
    return Broker.getInstance().getRealm();
  }

  @Override
  public URI getLoginUri(HttpServletRequest request, URI returnUri) {
    try {
      // A null URL makes the message take its URL from the request itself; the token check below
      // only applies when the request carries an OAuth token.
      OAuthMessage oauthMessage = OAuthServlet.getMessage(request, null);
      if (oauthMessage.getToken() != null) {
        AuthorizeAccess.validateAuthorizationConsumer(oauthMessage, request);
      }
      // sendUnauthorized passes null here, so the login page returns to the exact URI that was
      // refused, query included.
      if (returnUri == null) {
        returnUri = OslcRequests.of(request).getFullUri();
      }
      return getBrokeredLoginUri(request, returnUri);
    } catch (WebApplicationException e) {
      throw e;
    } catch (OAuthException | IOException | RuntimeException e) {
      String message = Messages.getInstance().BrokerOAuthApplication_NO_LOGIN_PAGE;
      OslcError error = OslcErrors.serverError(Errors.BrokerOAuthApplication_NO_LOGIN_PAGE, message).cause(e).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }

  protected abstract URI getBrokeredLoginUri(HttpServletRequest request, URI returnUri);

  @Override
  public Response logout(HttpServletRequest request) {
    // Passing false avoids creating a session only to invalidate it; the response is 200 OK
    // whether or not a session existed.
    HttpSession session = request.getSession(false);
    if (session != null) {
      session.invalidate();
    }
    return Response.ok().build();
  }


  @Override
  public void sendUnauthorized(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    if (isHtmlRequested(request)) {
      if (shouldUseLoginBridge(request)) {
        // instead of going directly to the login page, we pass through a login bridge provided by the broker
        URIFactory uriFactory = Broker.getInstance().getURIFactory();
        URI redirectUri = uriFactory.getLoginBridge(OslcRequests.of(request).getFullUri());
        LOGGER.debug("No HTTP session exists for remotely access {}. Sending redirect to {}", request.getRequestURI(), redirectUri);
        // sendRedirect answers with 302, while the other branch sets a 307 status and Location
        // header by hand.
        response.sendRedirect(redirectUri.toString());
      } else {
        URI loginLocation = getLoginUri(request, null);
        response.setStatus(Response.Status.TEMPORARY_REDIRECT.getStatusCode());
        response.setHeader("Location", loginLocation.toString());
      }
    } else {
      // non-HTML clients get the default unauthorized response
      super.sendUnauthorized(request, response);
    }
  }

  private static boolean isHtmlRequested(HttpServletRequest request) {
    String requestedType = request.getHeader("Accept");
    if (requestedType != null && (requestedType.contains("text/html") || requestedType.contains("*/*"))) {
      return true;
    }
    return false;
  }

  protected boolean shouldUseLoginBridge(HttpServletRequest request) {
    // Example: "/ctx/oauth/approveKey" and "/ctx/delegated-ui/pick" both use the bridge, while
    // "/ctx/oauth/approveKey/x" does not.
    if (request.getRequestURI().endsWith("/oauth/approveKey") || request.getRequestURI().contains("/delegated-ui")) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected OAuthIdentity login(HttpServletRequest request, Credentials credentials) throws UnauthorizedException {
    // Any caller that reaches credential login gets this exception, and the credentials are never
    // examined.
    throw new UnsupportedOperationException("Login is not expected to be necessary");
  }

}
