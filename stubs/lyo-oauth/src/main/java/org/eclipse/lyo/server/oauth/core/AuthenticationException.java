// Stand-in for Lyo's jakarta OAuth provider core (org.eclipse.lyo.server.oauth.core.AuthenticationException).
package org.eclipse.lyo.server.oauth.core;

/**
 * Thrown by {@link Application#login} when the credentials are refused.
 */
public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthenticationException() {
		super();
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(Throwable cause) {
		super(cause);
	}
}
