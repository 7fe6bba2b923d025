// Stand-in for Lyo's jakarta OAuth provider core (org.eclipse.lyo.server.oauth.core.utils.RestException).
package org.eclipse.lyo.server.oauth.core.utils;

/**
 * A failure carrying the HTTP status to answer with.
 */
public class RestException extends Exception {

	private static final long serialVersionUID = 1L;

	private int statusCode;
	private String message;

	public RestException(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	public RestException(Throwable cause) {
		this(cause, 500);
	}

	public RestException(Throwable cause, int statusCode) {
		super(cause);
		this.statusCode = statusCode;
		this.message = cause == null ? null : cause.getMessage();
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
