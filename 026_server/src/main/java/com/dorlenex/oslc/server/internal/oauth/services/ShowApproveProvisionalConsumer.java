/*
 * Renders the page an administrator uses to approve a provisional OAuth consumer. An empty key
 * gives an error alert at once. Non-admin sessions must be authenticated and then pass the
 * administrator check. Next the consumer is looked up by key: an unknown key shows an error, a
 * provisional one shows the approval form, and an approved one shows an info notice.
 * WebApplicationException passes through to JAX-RS, while other OAuth and runtime failures are
 * logged and shown as an error alert.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.internal.security.XSRFPrevent;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import net.oauth.OAuthException;

import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowApproveProvisionalConsumer implements Callable<Response> {

  private static final Logger LOGGER = LoggerFactory.getLogger(ShowApproveProvisionalConsumer.class);

  private final HttpServletRequest httpRequest;
  private final HttpServletResponse httpResponse;
  private final String key;

  public ShowApproveProvisionalConsumer(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String key) {
    this.httpRequest = httpRequest;
    this.httpResponse = httpResponse;
    this.key = key;
  }

  @Override
  public Response call() throws IOException, ServletException {

    if (Strings.isEmpty(key)) {
      String message = "Required consumer key parameter was missing on the request.";
      return TemplateRenderers.errorAlert("Consumer Key Missing", message).call();
    }

    try {

      // Admin sessions skip both checks below.
      if (!OAuthConfiguration.getInstance().getApplication().isAdminSession(httpRequest)) {

        if (!OAuthConfiguration.getInstance().getApplication().isAuthenticated(httpRequest)) {
          // Lets the application write its unauthorized reply. Any status other than 200 is
          // returned as is, which stops the page from rendering for a user who is not logged in.
          Response checkResponse = OAuthUtils.checkAuthentication(httpRequest, httpResponse);
          if (checkResponse.getStatus() != Response.Status.OK.getStatusCode()) {
            //User isn't authenticated
            return checkResponse;
          }
        }

        // Runs for every non-admin session, including one already authenticated. Being logged in
        // is not enough to approve consumers.
        OAuthServer.getInstance().validateAdministratorAccess(httpRequest);
      }

      Messages messages = Messages.getInstance();

      LyoOAuthConsumer consumer = OAuthConfiguration.getInstance().getConsumerStore().getConsumer(key);
      if (consumer == null) {
        // The key comes from the request, so it is HTML-escaped before it is put into the message.
        String message = NLS.bind(messages.OslcOAuthService_ERROR_UNKNOWN_PROVISIONAL_CONSUMER, HtmlRenderer.escapeHtml(key));
        return TemplateRenderers.errorAlert(messages.OslcOAuthService_OAUTH_GENERIC_ERROR_TITLE, message).call();
      }

      if (consumer.isProvisional()) {

        Map<String, String> variables = new HashMap<>();

        // getRequestURL omits the query string, so the form posts back to this resource's path
        // without the original parameters.
        String formPostLocation = httpRequest.getRequestURL().toString();
        // The XSRF token and the post URL go through escapeJsQuotes. The consumer's name and key
        // go through escapeHtml, since the requester chose them.
        variables.put("xsrfPrevent", HtmlRenderer.escapeJsQuotes(XSRFPrevent.getToken()));
        variables.put("formPostLocation", HtmlRenderer.escapeJsQuotes(formPostLocation));

        variables.put("consumerName", HtmlRenderer.escapeHtml(consumer.getName()));
        variables.put("consumerKey", HtmlRenderer.escapeHtml(consumer.consumerKey));
        variables.put("trusted", consumer.isTrusted() ? messages.OslcOAuthService_APPROVE_CONSUMER_LABEL_REQUESTED_TRUSTED : messages.OslcOAuthService_APPROVE_CONSUMER_LABEL_REQUESTED_UNTRUSTED);
        // Pre-ticks the trust checkbox only when the consumer asked to be trusted, so the
        // administrator confirms or clears the requested level.
        variables.put("trustedChecked", consumer.isTrusted() ? "checked='checked'" : "");

        variables.put("APPROVE_CONSUMER_TITLE", messages.OslcOAuthService_APPROVE_CONSUMER_TITLE);
        variables.put("APPROVE_CONSUMER_HEADING", messages.OslcOAuthService_APPROVE_CONSUMER_HEADING);
        variables.put("APPROVE_CONSUMER_DESCRIPTION", messages.OslcOAuthService_APPROVE_CONSUMER_DESCRIPTION);

        variables.put("APPROVE_CONSUMER_LABEL_NAME", messages.OslcOAuthService_APPROVE_CONSUMER_LABEL_NAME);
        variables.put("APPROVE_CONSUMER_LABEL_KEY", messages.OslcOAuthService_APPROVE_CONSUMER_LABEL_KEY);
        variables.put("APPROVE_CONSUMER_LABEL_REQUESTED_AS", messages.OslcOAuthService_APPROVE_CONSUMER_LABEL_REQUESTED_AS);
        variables.put("APPROVE_CONSUMER_LABEL_TRUSTED", messages.OslcOAuthService_APPROVE_CONSUMER_LABEL_TRUSTED);
        variables.put("APPROVE_CONSUMER_OK_BUTTON", messages.OslcOAuthService_APPROVE_CONSUMER_OK_BUTTON);
        variables.put("APPROVE_CONSUMER_CANCEL_BUTTON", messages.OslcOAuthService_APPROVE_CONSUMER_CANCEL_BUTTON);
        variables.put("APPROVE_CONSUMER_MESSAGE_APPROVED", messages.OslcOAuthService_APPROVE_CONSUMER_MESSAGE_APPROVED);
        variables.put("APPROVE_CONSUMER_MESSAGE_REJECTED", messages.OslcOAuthService_APPROVE_CONSUMER_MESSAGE_REJECTED);

        return HtmlRenderer.of("consumer-approval.html", variables).call();
      }
      else {
        String message = NLS.bind(messages.OslcOAuthService_CONSUMER_ALREADY_APPROVED_MESSAGE, HtmlRenderer.escapeHtml(key));
        return TemplateRenderers.infoAlert(messages.OslcOAuthService_CONSUMER_ALREADY_APPROVED_TITLE, message).call();
      }
    }
    catch (WebApplicationException e) {
      // Rethrown so the status already set, such as one from the administrator check, reaches the
      // client instead of being turned into an alert page.
      throw e;
    }
    catch (OAuthException | RuntimeException e) {
      LOGGER.error("An error occurred while validating the OAuth consumer key: {}", key, e);
      return TemplateRenderers.errorAlert(e).call();
    }
  }

}
