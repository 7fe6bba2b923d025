/*
 * Checked exception holding a message and, optionally, an underlying cause, so callers must catch
 * or declare it.
 */
package com.dorlenex.oslc.server.core;

public class FriendRehostingException extends Exception {
	private static final long serialVersionUID = 1L;

	public FriendRehostingException(String message) {
		super(message);
	}

	public FriendRehostingException(String message, Throwable cause) {
		super(message, cause);
	}
}
