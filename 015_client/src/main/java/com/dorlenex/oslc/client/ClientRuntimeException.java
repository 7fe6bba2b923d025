package com.dorlenex.oslc.client;

/**
 * Signals that a request of the OSLC client could not be performed or that its response could not be used. It is the
 * base of the exceptions thrown by the client.
 */
public class ClientRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 4786263153720183498L;

	public ClientRuntimeException(String message) {
		super(message);
	}

	public ClientRuntimeException(Throwable cause) {
		super(cause);
	}

	public ClientRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
