/*
 * Carries an OAuth authorization URI as a checked OAuth exception, so a handler can hand a
 * redirect target back to its caller.
 */
package com.dorlenex.oslc.server.oauth;

import java.net.URI;

import net.oauth.OAuthException;

public class RedirectOAuthException extends OAuthException {

	private static final long serialVersionUID = -5324518199870371686L;

	private final URI location;
	/**
	 * Set to true by RedirectOAuthHandler.downstreamAuthorize; the one-argument constructor leaves
	 * it false.
	 */
	private final boolean downstream;

	public RedirectOAuthException(URI location) {
		this.location = location;
		this.downstream = false;
	}

	public RedirectOAuthException(URI location, boolean downstream) {
		this.location = location;
		this.downstream = downstream;
	}

	public URI getLocation() {
		return this.location;
	}

	public boolean isDownstream() {
		return this.downstream;
	}

}
