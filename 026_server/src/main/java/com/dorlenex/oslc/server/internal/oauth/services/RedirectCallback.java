/*
 * Finishes an OAuth authorization by storing the verifier under its id in OAuthStore. It then
 * either sends the browser on to a caller-supplied location or renders the callback page with
 * localized wait and close texts. The verifier is stored before the branch, so both outcomes
 * record it.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.client.oauth.OAuthStore;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import jakarta.servlet.ServletException;
import jakarta.ws.rs.core.Response;

public class RedirectCallback implements Callable<Response> {

  private final String verifierId;
  private final String verifier;

  /**
   * Not final, because call overwrites it with its decoded form.
   */
  private String redirect;

  public RedirectCallback(String verifierId, String verifier, String redirect) {
    this.verifierId = verifierId;
    this.verifier = verifier;
    this.redirect = redirect;
  }

  @Override
  public Response call() throws IOException, ServletException {

    OAuthStore.setVerifier(verifierId, verifier);

    //If we have a redirect header element we will simply redirect the browser and let it manage the user experience.
    if (Strings.nonEmpty(redirect)) {
      // The redirect arrives URL-encoded; for example "%2Fapp%3Fx%3D1" becomes "/app?x=1" before
      // it is parsed as a URI.
      redirect = URLDecoder.decode(redirect, StandardCharsets.UTF_8.name());
      // The reply is a 307, which keeps the browser's request method when it follows the Location
      // header.
      return Response.temporaryRedirect(URI.create(redirect)).build();
    }

    // With no redirect, the page gets its three localized texts as template variables keyed by the
    // names it expects.
    Messages messages = Messages.getInstance();
    Map<String, String> variables = new HashMap<>();
    variables.put("OAUTH_CALLBACK_WAIT_LOADING", messages.OslcOAuthService_OAUTH_CALLBACK_WAIT_LOADING);
    variables.put("OAUTH_CALLBACK_CLOSE_REQUESTED", messages.OslcOAuthService_OAUTH_CALLBACK_CLOSE_REQUESTED);
    variables.put("OAUTH_CALLBACK_CLOSE_ERROR", messages.OslcOAuthService_OAUTH_CALLBACK_CLOSE_ERROR);
    return HtmlRenderer.of("callback.html", variables).call();
  }

}
