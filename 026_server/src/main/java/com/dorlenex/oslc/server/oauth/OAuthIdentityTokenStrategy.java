package com.dorlenex.oslc.server.oauth;

import org.eclipse.lyo.server.oauth.core.token.TokenStrategy;

/**
 * Token strategy that also keeps an OAuthIdentity per token, with separate methods for two-legged
 * OAuth request tokens.
 */
@SuppressWarnings("javadoc")
public interface OAuthIdentityTokenStrategy extends TokenStrategy {

	/**
	 * @param tokenId Authorization token identifier.
	 * @return the identity associated with the token
	 */
	OAuthIdentity getOAuthIdentity(String tokenId);

	/**
	 * @param requestTokenId the OAuth request token ID
	 * @param identity the identity to associate with the token
	 */
	void setTwoLeggedOAuthIdentity(String requestTokenId, OAuthIdentity identity);

	/**
	 * @param tokenId the OAuth request token ID
	 * @return the identity associated with the token
	 */
	OAuthIdentity getTwoLeggedOAuthIdentity(String tokenId);

	void removeTwoLeggedOAuthIdentity(String tokenId);

}
