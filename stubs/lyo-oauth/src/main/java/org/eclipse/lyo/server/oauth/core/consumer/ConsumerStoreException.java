// Stand-in for Lyo's jakarta OAuth provider core (org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException).
package org.eclipse.lyo.server.oauth.core.consumer;

import net.oauth.OAuthException;

/**
 * A consumer store could not be read or written.
 */
public class ConsumerStoreException extends OAuthException {

	private static final long serialVersionUID = 1L;

	public ConsumerStoreException() {
		super();
	}

	public ConsumerStoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConsumerStoreException(String message) {
		super(message);
	}

	public ConsumerStoreException(Throwable cause) {
		super(cause);
	}
}
