/*
 * Renders the login bridge page with the application name, a login location and the location to
 * continue to. The login location is worked out only when the request has no OAuth identity yet.
 * It then points at the application's login with this page's full URI as the place to come back
 * to, so after logging in the user lands on the bridge again.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.oauth.OAuthApplication;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import net.oauth.OAuthProblemException;

import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowLoginBridgePage implements Callable<Response> {

  private static final Logger LOGGER = LoggerFactory.getLogger(ShowLoginBridgePage.class);

  private final HttpServletRequest request;
  private final URI redirectUrl;

  public ShowLoginBridgePage(HttpServletRequest request, URI redirectUrl) {
    this.redirectUrl = redirectUrl;
    this.request = request;
  }

  @Override
  public Response call() throws IOException {
    try {
      // We may have a local session already!
      String loginLocation = "";
      // With an identity already present, loginLocation stays the empty string and no login URI is
      // computed.
      if (OAuthIdentity.getInstance(request) == null) {
        OAuthApplication application = (OAuthApplication) OAuthConfiguration.getInstance().getApplication();
        // This page's full URI, passed to the application as the return address after login.
        URI mySelfURL = OslcRequests.of(request).getFullUri();
        loginLocation = application.getLoginUri(request, mySelfURL).toString();
      }

      Map<String, String> variables = new HashMap<>();
      variables.put("appName", OAuthConfiguration.getInstance().getApplication().getName());
      variables.put("loginLocation", loginLocation);
      variables.put("redirectLocation", redirectUrl.toString());
      return HtmlRenderer.of("login-bridge.html", variables).call();
    }
    catch (WebApplicationException e) {
      throw e;
    }
    catch (OAuthProblemException | RuntimeException e) {
      LOGGER.error("An error occurred while building the login bridge page", e);
      return TemplateRenderers.errorAlert(e).call();
    }
  }

}
