/*
 * Checked exception declared by the deliverable type mapping store's lookup methods, carrying a
 * message and optionally an underlying cause.
 */
package com.dorlenex.oslc.server.process.deliverables;

public class DeliverableTypeMappingStoreException extends Exception {

	private static final long serialVersionUID = 4907500629365034227L;

	public DeliverableTypeMappingStoreException(String message) {
		super(message);
	}

	public DeliverableTypeMappingStoreException(String message, Throwable cause) {
		super(message, cause);
	}

}
