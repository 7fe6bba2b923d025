// Stand-in for Lyo's jakarta OAuth provider core (org.eclipse.lyo.server.oauth.core.OAuthConfiguration).
package org.eclipse.lyo.server.oauth.core;

import net.oauth.OAuth;
import net.oauth.OAuthProblemException;
import net.oauth.OAuthValidator;
import net.oauth.SimpleOAuthValidator;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.eclipse.lyo.server.oauth.core.token.TokenStrategy;

/**
 * The provider-wide OAuth settings: the message validator (net.oauth's {@link SimpleOAuthValidator}
 * unless replaced), the token strategy, the consumer store and the hosting application.
 */
public class OAuthConfiguration {

	private static final OAuthConfiguration INSTANCE = new OAuthConfiguration();

	public static OAuthConfiguration getInstance() {
		return INSTANCE;
	}

	private volatile OAuthValidator validator = new SimpleOAuthValidator();
	private volatile TokenStrategy tokenStrategy;
	private volatile ConsumerStore consumerStore;
	private volatile Application application;
	private volatile boolean v1_0Allowed = true;
	private volatile String servletUri = "/oauth";

	private OAuthConfiguration() {
	}

	public OAuthValidator getValidator() {
		return validator;
	}

	public void setValidator(OAuthValidator validator) {
		this.validator = validator;
	}

	public TokenStrategy getTokenStrategy() {
		return tokenStrategy;
	}

	public void setTokenStrategy(TokenStrategy tokenStrategy) {
		this.tokenStrategy = tokenStrategy;
	}

	public ConsumerStore getConsumerStore() {
		return consumerStore;
	}

	/**
	 * Replaces the consumer store; the previous one, if any and if other, is closed.
	 */
	public void setConsumerStore(ConsumerStore consumerStore) throws ConsumerStoreException {
		ConsumerStore previous = this.consumerStore;
		this.consumerStore = consumerStore;
		if (previous != null && previous != consumerStore) {
			previous.closeConsumerStore();
		}
	}

	/**
	 * @throws OAuthProblemException ({@code app_not_configured}, HTTP 503) while no application is set
	 */
	public Application getApplication() throws OAuthProblemException {
		Application current = application;
		if (current == null) {
			OAuthProblemException e = new OAuthProblemException("app_not_configured");
			e.setParameter(OAuth.Problems.OAUTH_PROBLEM_ADVICE, "No OAuth application is configured");
			e.setParameter(OAuthProblemException.HTTP_STATUS_CODE, 503);
			throw e;
		}
		return current;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	/**
	 * Whether consumers may use OAuth 1.0 (no callback confirmed with the request token, no
	 * verifier with the access token) rather than 1.0a. Allowed by default.
	 */
	public boolean isV1_0Allowed() {
		return v1_0Allowed;
	}

	public void setV1_0Allowed(boolean v1_0Allowed) {
		this.v1_0Allowed = v1_0Allowed;
	}

	public String getServletUri() {
		return servletUri;
	}

	public void setServletUri(String servletUri) {
		this.servletUri = servletUri;
	}
}
