/*
 * Checked exception declared by the deliverable and deliverable configuration stores, carrying a
 * message and optionally its cause.
 */
package com.dorlenex.oslc.server.process.deliverables;

public class DeliverableStoreException extends Exception {

	private static final long serialVersionUID = 8774390831582226385L;

	public DeliverableStoreException(String message) {
		super(message);
	}

	public DeliverableStoreException(String message, Throwable cause) {
		super(message, cause);
	}

}
