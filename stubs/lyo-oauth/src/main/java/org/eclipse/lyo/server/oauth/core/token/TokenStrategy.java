// Stand-in for Lyo's jakarta OAuth provider core (org.eclipse.lyo.server.oauth.core.token.TokenStrategy).
package org.eclipse.lyo.server.oauth.core.token;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

import net.oauth.OAuthException;
import net.oauth.OAuthMessage;

import org.eclipse.lyo.server.oauth.core.OAuthRequest;

/**
 * Issues and checks the request tokens, verification codes and access tokens of the OAuth 1.0a
 * dance. Token-creating methods put the new token and its secret on the request's accessor.
 */
public interface TokenStrategy {

	void generateRequestToken(OAuthRequest oAuthRequest) throws OAuthException, IOException;

	/**
	 * @return the consumer key the request token was issued to
	 */
	String validateRequestToken(HttpServletRequest httpRequest, OAuthMessage message) throws OAuthException, IOException;

	String getCallback(HttpServletRequest httpRequest, String requestToken) throws OAuthException;

	void markRequestTokenAuthorized(HttpServletRequest httpRequest, String requestToken) throws OAuthException;

	boolean isRequestTokenAuthorized(HttpServletRequest httpRequest, String requestToken) throws OAuthException;

	String generateVerificationCode(HttpServletRequest httpRequest, String requestToken) throws OAuthException;

	void validateVerificationCode(OAuthRequest oAuthRequest) throws OAuthException, IOException;

	void generateAccessToken(OAuthRequest oAuthRequest) throws OAuthException, IOException;

	void validateAccessToken(OAuthRequest oAuthRequest) throws OAuthException, IOException;

	String getTokenSecret(HttpServletRequest httpRequest, String token) throws OAuthException;
}
