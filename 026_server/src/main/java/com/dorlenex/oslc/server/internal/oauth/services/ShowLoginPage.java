/*
 * Builds the login page that either connects an OAuth consumer or shows a plain welcome login,
 * depending on whether the request carries an oauth_token parameter. call reads the request URL,
 * the optional callback and token parameters, picks the matching message texts, collects them into
 * a variable map and renders the "login.html" template through HtmlRenderer. With a token, the
 * configured token strategy validates it and yields a consumer key, whose consumer name goes into
 * the description. WebApplicationException passes through unchanged, while OAuthException and
 * other runtime failures are logged and rendered as an error alert page instead of the form.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.internal.security.XSRFPrevent;
import com.dorlenex.solstice.core.util.NLS;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.server.OAuthServlet;

import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowLoginPage implements Callable<Response> {

	/**
	 * Presence of this parameter, not its value, selects the connect variant of the page; its
	 * value is also echoed into the form as requestToken.
	 */
	public static final String PARAMETER_LOGIN_TOKEN = "oauth_token";
	public static final String PARAMETER_LOGIN_CALLBACK = "callback";

	private static final Logger LOGGER = LoggerFactory.getLogger(ShowLoginPage.class);

	private final HttpServletRequest httpRequest;

	public ShowLoginPage(HttpServletRequest request) {
		httpRequest = request;
	}

	@Override
	public Response call() throws IOException, ServletException {
		try {
			OAuthConfiguration oauthConf = OAuthConfiguration.getInstance();
			Messages messages = Messages.getInstance();

			// getRequestURL leaves out the query string, so the form posts back to this same path
			// and the token and callback travel as separate template variables.
			String formPostLocation = this.httpRequest.getRequestURL().toString();
			Optional<String> callback = RequestParameters.of(this.httpRequest).getString(PARAMETER_LOGIN_CALLBACK);

			// Escaped once here and reused in both branches, because the bound title and
			// description go into the template map without further escaping.
			String applicationNameEscaped = HtmlRenderer.escapeHtml(oauthConf.getApplication().getName());
			Optional<String> requestToken = RequestParameters.of(this.httpRequest).getString(PARAMETER_LOGIN_TOKEN);

			// with a request token, the login connects a consumer; without, it is a plain welcome login
			String title;
			String description;
			String okButtonLabel;
			String cancelButtonStyle;
			if (requestToken.isPresent()) {
				// build message with service provider and consumer names
				OAuthMessage reqMessage = OAuthServlet.getMessage(this.httpRequest, null);
				// If the strategy rejects the token with an OAuthException, the catch at the end
				// renders an error page rather than the login form.
				String consumerKey = oauthConf.getTokenStrategy().validateRequestToken(this.httpRequest, reqMessage);
				LyoOAuthConsumer consumer = OAuthConfiguration.getInstance().getConsumerStore().getConsumer(consumerKey);
				title = NLS.bind(messages.OslcOAuthService_LOGIN_CONNECT_TITLE, applicationNameEscaped);
				// The consumer name is escaped like the application name before being bound, since
				// the description is inserted into the page unchanged.
				description = NLS.bind(messages.OslcOAuthService_LOGIN_CONNECT_DESCRIPTION, HtmlRenderer.escapeHtml(consumer.getName()), applicationNameEscaped);
				okButtonLabel = messages.OslcOAuthService_LOGIN_CONNECT_OK_BUTTON;
				// An empty style attribute leaves the cancel button visible so the user can refuse
				// the connection.
				cancelButtonStyle = ""; // display cancel button
			}

			else {
				title = NLS.bind(messages.OslcOAuthService_LOGIN_WELCOME_TITLE, applicationNameEscaped);
				description = messages.OslcOAuthService_LOGIN_WELCOME_DESCRIPTION;
				okButtonLabel = messages.OslcOAuthService_LOGIN_WELCOME_OK_BUTTON;
				cancelButtonStyle = "style='display: none;'"; // hide cancel button
			}

			Map<String, String> variables = new HashMap<>();
			// Values taken from the request or the XSRF token pass through escapeJsQuotes, whereas
			// message texts are inserted as they are; an absent token or callback becomes an empty
			// string.
			variables.put("xsrfPrevent", HtmlRenderer.escapeJsQuotes(XSRFPrevent.getToken()));
			variables.put("formPostLocation", HtmlRenderer.escapeJsQuotes(formPostLocation));
			variables.put("requestToken", HtmlRenderer.escapeJsQuotes(requestToken.orElse("")));
			variables.put("callback", HtmlRenderer.escapeJsQuotes(callback.orElse("")));
			variables.put("title", title);
			variables.put("description", description);
			variables.put("LOGIN_USER_NAME_LABEL", messages.OslcOAuthService_LOGIN_USER_NAME_LABEL);
			variables.put("LOGIN_PASSWORD_LABEL", messages.OslcOAuthService_LOGIN_PASSWORD_LABEL);
			variables.put("okButtonLabel", okButtonLabel);
			variables.put("LOGIN_CONNECT_CANCEL_BUTTON", messages.OslcOAuthService_LOGIN_CONNECT_CANCEL_BUTTON);
			variables.put("cancelButtonStyle", cancelButtonStyle);
			variables.put("LOGIN_MESSAGE_AUTHORIZED", messages.OslcOAuthService_LOGIN_MESSAGE_AUTHORIZED);
			variables.put("LOGIN_MESSAGE_DENIED", messages.OslcOAuthService_LOGIN_MESSAGE_DENIED);

			// request to display login page
			return HtmlRenderer.of("login.html", variables).call();
		} catch (WebApplicationException ex) {
			// rethrow as-is
			throw ex;
		} catch (OAuthException | RuntimeException ex) {
			// log and render an error page
			LOGGER.error("An error occurred while building the login page", ex);
			// Only OAuthException and runtime exceptions reach here; IOException and
			// ServletException from the renderer propagate to the caller.
			return TemplateRenderers.errorAlert(ex).call();
		}
	}

}
