/*
 * Serves the OAuth authorize step: it checks the request token and the consumer it was issued to,
 * then renders the "authorize.html" approval page for the user. call() takes one of two paths. If
 * the configured application already reports the request as authenticated, it goes straight to
 * authorizeAuthenticated. Otherwise it first validates the consumer, runs
 * OAuthUtils.checkAuthentication, and renders the page only when that check returns 200 OK.
 * authorizeAuthenticated validates the consumer again and picks the callback URL by the consumer's
 * OAuth version. validateAuthorizationConsumer turns each rejection into an OslcError exception.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.internal.security.XSRFPrevent;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.server.OAuthServlet;

import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizeAccess implements Callable<Response> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthorizeAccess.class);

    private final HttpServletRequest httpRequest;
    /**
     * Used only for the authentication check in call(); the rendered page is returned as a
     * Response, not written here.
     */
    private final HttpServletResponse httpResponse;

    public AuthorizeAccess(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
        this.httpRequest = httpRequest;
        this.httpResponse = httpResponse;
    }

    @Override
    public Response call() throws IOException, ServletException {
        try {
            OAuthConfiguration config = OAuthConfiguration.getInstance();
            if (config.getApplication().isAuthenticated(httpRequest)) { // has servlet authenticate the request
                OAuthMessage message = OAuthServlet.getMessage(httpRequest, null);
                return authorizeAuthenticated(message);
            }

            OAuthMessage oauthMessage = OAuthServlet.getMessage(httpRequest, null);
            // The token and consumer are checked before the authentication check, so a missing,
            // unknown or provisional-consumer token fails with its own error instead of going
            // through authentication first.
            validateAuthorizationConsumer(oauthMessage, httpRequest);

            Response response = OAuthUtils.checkAuthentication(httpRequest, httpResponse);
            // Any status other than 200 from the authentication check is handed back unchanged, so
            // the approval page is built only for an authenticated user; the consumer is then
            // validated a second time inside authorizeAuthenticated.
            if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                return response;
            }
            return authorizeAuthenticated(oauthMessage);
        } catch (WebApplicationException e) {
            // bubble up web application errors
            throw e;
        } catch (OAuthException | RuntimeException e) {
            // WebApplicationException is caught first because it is itself a RuntimeException;
            // without that clause, errors already built downstream would be wrapped here as a
            // generic server error with this message and the original as cause.
            String message = Messages.getInstance().OslcOAuthService_ERROR_AUTHORIZING;
            OslcError error = OslcErrors.serverError(Errors.OslcOAuthService_ERROR_AUTHORIZING, message)
                    .cause(e)
                    .build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Validation must run before getCallbackLocation, because the consumer's OAuth version read
     * there and in callbackConfirmed is only known after validateAuthorizationConsumer has
     * returned.
     */
    private Response authorizeAuthenticated(OAuthMessage message) throws IOException, OAuthException {
        LyoOAuthConsumer consumer = validateAuthorizationConsumer(message, httpRequest);
        String formPostLocation = httpRequest.getRequestURL().toString().replace("/authorize", "/internal/approveToken");

        URI callback = getCallbackLocation(message, consumer);
        // Only a 1.0a consumer shows the callback description; for any other version
        // callbackConfirmedStyle below hides it.
        boolean callbackConfirmed = consumer.getOAuthVersion() == LyoOAuthConsumer.OAuthVersion.OAUTH_1_0A;
        // Both names are HTML-escaped because they are bound into the translated description text,
        // which is inserted into the page as is.
        String applicationNameEscaped = HtmlRenderer.escapeHtml(OAuthConfiguration.getInstance().getApplication().getName());
        String consumerNameEscaped = HtmlRenderer.escapeHtml(consumer.getName());

        Map<String, String> variables = new HashMap<>();
        Messages messages = Messages.getInstance();
        // These values are escaped only for backslash and double quote, so they can sit inside a
        // double-quoted string; they are not HTML-escaped.
        variables.put("xsrfPrevent", HtmlRenderer.escapeJsQuotes(XSRFPrevent.getToken()));
        variables.put("requestToken", HtmlRenderer.escapeJsQuotes(message.getToken()));
        variables.put("formPostLocation", HtmlRenderer.escapeJsQuotes(formPostLocation));
        variables.put("AUTHORIZE_TITLE", messages.OslcOAuthService_AUTHORIZE_TITLE);
        variables.put("AUTHORIZE_DESCRIPTION", NLS.bind(messages.OslcOAuthService_AUTHORIZE_DESCRIPTION, new Object[] { consumerNameEscaped, applicationNameEscaped }));
        variables.put("consumerTrusted", Boolean.toString(consumer.isTrusted()));
        // A trusted consumer gets "true" and the hiding style, an untrusted one "false" and an
        // empty style.
        variables.put("consumerTrustedStyle", consumer.isTrusted() ? "style='display: none;'" : "");
        // A null callback becomes an empty string because HtmlRenderer substitutes values with
        // String.replace, which throws on a null replacement.
        variables.put("callback", callback == null ? "" : HtmlRenderer.escapeJsQuotes(callback.toString()));
        variables.put("callbackConfirmedStyle", callbackConfirmed ? "" : "style='display: none;'");
        variables.put("AUTHORIZE_CALLBACK_DESCRIPTION", messages.OslcOAuthService_AUTHORIZE_CALLBACK_DESCRIPTION);
        variables.put("AUTHORIZE_OK_BUTTON", messages.OslcOAuthService_AUTHORIZE_OK_BUTTON);
        variables.put("AUTHORIZE_CANCEL_BUTTON", messages.OslcOAuthService_AUTHORIZE_CANCEL_BUTTON);
        variables.put("LOGIN_MESSAGE_AUTHORIZED", messages.OslcOAuthService_LOGIN_MESSAGE_AUTHORIZED);
        variables.put("LOGIN_MESSAGE_DENIED", messages.OslcOAuthService_LOGIN_MESSAGE_DENIED);
        return HtmlRenderer.of("authorize.html", variables).call();
    }

    /**
     * Checks that the request token of the message was issued to a known, approved consumer, and
     * computes the OAuth version the consumer speaks.
     *
     * @return the consumer the request token was issued to
     */
    public static LyoOAuthConsumer validateAuthorizationConsumer(OAuthMessage oauthMessage, HttpServletRequest httpRequest) throws OAuthException, IOException {
        OAuthConfiguration config = OAuthConfiguration.getInstance();

        // An absent or empty token is rejected as unauthorized before the token strategy is
        // consulted.
        if (Strings.isEmpty(oauthMessage.getToken())) {
            LOGGER.warn("Rejected request for missing OAuth request token");
            Messages messages = Messages.getInstance();
            String message = messages.OslcOAuthService_ERROR_MISSING_REQUEST_TOKEN;
            String description = messages.OslcOAuthService_ERROR_MISSING_REQUEST_TOKEN_DESCRIPTION;
            OslcError error = OslcErrors.unauthorized(Errors.OslcOAuthService_ERROR_MISSING_REQUEST_TOKEN, message)
                    .description(description)
                    .build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        String consumerKey;
        try {
            // The token strategy maps the request token to the key of the consumer it was issued
            // to.
            consumerKey = config.getTokenStrategy().validateRequestToken(httpRequest, oauthMessage);
        } catch (WebApplicationException e) {
            // bubble up web application errors
            throw e;
        } catch (OAuthProblemException e) {
            // An OAuthProblemException means the strategy refused the token, so it is reported as
            // unauthorized with a description.
            Messages messages = Messages.getInstance();
            String message = messages.OslcOAuthService_ERROR_UNKNOWN_REQUEST_TOKEN;
            String description = messages.OslcOAuthService_ERROR_UNKNOWN_REQUEST_TOKEN_DESCRIPTION;
            OslcError error = OslcErrors.unauthorized(Errors.OslcOAuthService_ERROR_UNKNOWN_REQUEST_TOKEN, message)
                    .description(description)
                    .cause(e)
                    .build();
            throw OslcResponses.of(error, LOGGER).buildException();
        } catch (OAuthException | RuntimeException e) {
            // Any other failure becomes a server error with its own error code but the same
            // unknown-token message text.
            String message = Messages.getInstance().OslcOAuthService_ERROR_UNKNOWN_REQUEST_TOKEN;
            OslcError error = OslcErrors.serverError(Errors.OslcOAuthService_ERROR_VALIDATING_REQUEST_TOKEN, message)
                    .cause(e)
                    .build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        // A missing consumer and a provisional one are both rejected as unauthorized, with
        // messages naming the application and the consumer key.
        LyoOAuthConsumer consumer = OAuthConfiguration.getInstance().getConsumerStore().getConsumer(consumerKey);
        if (consumer == null) {
            LOGGER.warn("Rejected request for unknown consumer: {}", consumerKey);
            String application = OAuthConfiguration.getInstance().getApplication().getName();
            Messages messages = Messages.getInstance();
            String message = NLS.bind(messages.OslcOAuthService_ERROR_UNKNOWN_CONSUMER, new Object[] { application, consumerKey });
            OslcError error = OslcErrors.unauthorized(Errors.OslcOAuthService_ERROR_UNKOWN_CONSUMER, message)
                    .build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        if (consumer.isProvisional()) {
            LOGGER.warn("Rejected request for provisional consumer: {}", consumerKey);
            String application = OAuthConfiguration.getInstance().getApplication().getName();
            String userMessage = NLS.bind(Messages.getInstance().OslcOAuthService_ERROR_PROVISIONAL_CONSUMER, new Object[] { application, consumerKey });
            OslcError error = OslcErrors.unauthorized(Errors.OslcOAuthService_ERROR_PROVISIONAL_CONSUMER, userMessage)
                    .build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        // Callers read consumer.getOAuthVersion() after this returns, so this call has to stay
        // ahead of the return.
        OAuthUtils.computeOAuthVersion(httpRequest, config, oauthMessage, consumer);
        return consumer;
    }

    private URI getCallbackLocation(OAuthMessage message, LyoOAuthConsumer consumer) throws IOException, OAuthException {
        // Only OAUTH_1_0 takes the 1.0 path; every other value, including an unset one, takes the
        // 1.0a path.
        if (consumer.getOAuthVersion() == LyoOAuthConsumer.OAuthVersion.OAUTH_1_0) {
            return getOAuth10CallbackLocation(message);
        } else {
            return getOAuth10aCallbackLocation(message);
        }
    }

    private URI getOAuth10CallbackLocation(OAuthMessage message) throws IOException, OAuthException {
        if (!OAuthConfiguration.getInstance().isV1_0Allowed()) {
            // This OAuthProblemException is an OAuthException, so call() reports it as a server
            // error.
            throw new OAuthProblemException("version_rejected");
        }
        String callback = message.getParameter("oauth_callback");
        if (callback == null) {
            return null;
        }
        return UriBuilder.fromUri(callback)
                .queryParam("oauth_token", message.getToken())
                .build();
    }

    private URI getOAuth10aCallbackLocation(OAuthMessage message) throws IOException, OAuthException {
        String requestToken = message.getToken();
        // For 1.0a the token strategy supplies the callback stored for this request token; a
        // verifier is generated only when a callback exists, and both are appended as oauth_token
        // and oauth_verifier.
        String callback = OAuthConfiguration.getInstance().getTokenStrategy().getCallback(httpRequest, requestToken);
        if (callback == null) {
            return null;
        }
        String verificationCode = OAuthConfiguration.getInstance().getTokenStrategy().generateVerificationCode(httpRequest, requestToken);
        return UriBuilder.fromUri(callback)
                .queryParam("oauth_token", requestToken)
                .queryParam("oauth_verifier", verificationCode)
                .build();
    }
}
