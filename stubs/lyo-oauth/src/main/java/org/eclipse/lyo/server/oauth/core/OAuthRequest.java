// Stand-in for Lyo's jakarta OAuth provider core (org.eclipse.lyo.server.oauth.core.OAuthRequest).
package org.eclipse.lyo.server.oauth.core;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.net.URISyntaxException;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.server.OAuthServlet;

import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;

/**
 * An incoming OAuth request: its message, the registered consumer named by its consumer key and an
 * accessor holding that consumer's secret and, when the request carries a token, the token and its
 * secret as the configured token strategy knows them.
 */
public class OAuthRequest {

	private HttpServletRequest httpRequest;
	private final OAuthMessage message;
	private final OAuthAccessor accessor;
	private final LyoOAuthConsumer consumer;

	/**
	 * @param requestURL the URL the consumer signed, or null for the URL of the request itself
	 * @throws OAuthProblemException {@code consumer_key_unknown} when no consumer has the key
	 */
	public OAuthRequest(HttpServletRequest request, String requestURL) throws OAuthException, IOException {
		this.httpRequest = request;
		this.message = OAuthServlet.getMessage(request, requestURL);

		OAuthConfiguration config = OAuthConfiguration.getInstance();
		this.consumer = config.getConsumerStore().getConsumer(message);
		if (consumer == null) {
			throw new OAuthProblemException(OAuth.Problems.CONSUMER_KEY_UNKNOWN);
		}

		this.accessor = new OAuthAccessor(consumer);
		String token = message.getToken();
		if (token != null && !token.isEmpty()) {
			accessor.requestToken = token;
			accessor.accessToken = token;
			accessor.tokenSecret = config.getTokenStrategy().getTokenSecret(request, token);
		}
	}

	public OAuthRequest(HttpServletRequest request) throws OAuthException, IOException {
		this(request, null);
	}

	public HttpServletRequest getHttpRequest() {
		return httpRequest;
	}

	public void setHttpRequest(HttpServletRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	public OAuthMessage getMessage() {
		return message;
	}

	public OAuthAccessor getAccessor() {
		return accessor;
	}

	public LyoOAuthConsumer getConsumer() {
		return consumer;
	}

	/**
	 * Checks the version, timestamp, nonce and signature of the message with the configured
	 * validator.
	 */
	public void validate() throws OAuthException, IOException, ServletException {
		try {
			OAuthConfiguration.getInstance().getValidator().validateMessage(message, accessor);
		} catch (URISyntaxException e) {
			throw new ServletException(e);
		}
	}
}
