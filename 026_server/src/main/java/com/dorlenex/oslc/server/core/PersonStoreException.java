/*
 * Checked exception that the person lookups of PersonStore declare, holding a message and,
 * optionally, the underlying cause.
 */
package com.dorlenex.oslc.server.core;

public class PersonStoreException extends Exception {

	private static final long serialVersionUID = 2587919989340125962L;

	public PersonStoreException(String message) {
		super(message);
	}

	public PersonStoreException(String message, Throwable cause) {
		super(message, cause);
	}

}
