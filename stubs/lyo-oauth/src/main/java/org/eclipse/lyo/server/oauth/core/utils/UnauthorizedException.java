// Stand-in for Lyo's jakarta OAuth provider core (org.eclipse.lyo.server.oauth.core.utils.UnauthorizedException).
package org.eclipse.lyo.server.oauth.core.utils;

/**
 * Authentication is missing or refused (HTTP 401).
 */
public class UnauthorizedException extends RestException {

	private static final long serialVersionUID = 1L;

	private static final int UNAUTHORIZED = 401;

	public UnauthorizedException() {
		super(UNAUTHORIZED, "Unauthorized");
	}

	public UnauthorizedException(String message) {
		super(UNAUTHORIZED, message);
	}

	public UnauthorizedException(Throwable cause) {
		super(cause, UNAUTHORIZED);
	}
}
