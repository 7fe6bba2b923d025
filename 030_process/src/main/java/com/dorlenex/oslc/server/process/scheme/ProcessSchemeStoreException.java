package com.dorlenex.oslc.server.process.scheme;

/**
 * An exception fired by process scheme store.
 */
public class ProcessSchemeStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception.
	 * 
	 * @param message the message
	 */
	public ProcessSchemeStoreException(String message) {
		super(message);
	}

	/**
	 * Creates an exception.
	 * 
	 * @param message   the message
	 * @param throwable the encapsulated throwable
	 */
	public ProcessSchemeStoreException(String message, Throwable throwable) {
		// Keeps the cause so the underlying store failure appears in the stack trace.
		super(message, throwable);
	}
}
