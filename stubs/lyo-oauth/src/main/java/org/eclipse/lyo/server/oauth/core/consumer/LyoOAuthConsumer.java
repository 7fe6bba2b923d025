// Stand-in for Lyo's jakarta OAuth provider core (org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer).
package org.eclipse.lyo.server.oauth.core.consumer;

import net.oauth.OAuthConsumer;

/**
 * A registered OAuth consumer: net.oauth's consumer (key and secret) with a display name, the
 * provisional flag of a consumer that asked for a key and awaits approval, the trusted flag that
 * allows two-legged access, and the OAuth version it speaks.
 */
public class LyoOAuthConsumer extends OAuthConsumer {

	private static final long serialVersionUID = 1L;

	public enum OAuthVersion {
		OAUTH_1_0, OAUTH_1_0A
	}

	private String name;
	private boolean provisional;
	private boolean trusted;
	private OAuthVersion oauthVersion = OAuthVersion.OAUTH_1_0A;

	public LyoOAuthConsumer(String consumerKey, String consumerSecret) {
		super(null, consumerKey, consumerSecret, null);
	}

	public String getKey() {
		return consumerKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isProvisional() {
		return provisional;
	}

	public void setProvisional(boolean provisional) {
		this.provisional = provisional;
	}

	public boolean isTrusted() {
		return trusted;
	}

	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

	public OAuthVersion getOAuthVersion() {
		return oauthVersion;
	}

	public void setOAuthVersion(OAuthVersion oauthVersion) {
		this.oauthVersion = oauthVersion;
	}
}
