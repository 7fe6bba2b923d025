package com.dorlenex.oslc.client;

import com.dorlenex.solstice.core.util.Strings;

/**
 * An exception thrown when the response of an HTTP request is invalid.
 * <p>
 * Exception message format is: HTTP status code and, if present, status message.
 * </p>
 * 
 * @see ClientResponse
 */
public class ClientWebException extends ClientRuntimeException {

	/**
	 * Transient: request and response are not serialized with the exception and read back as null
	 * after deserialization.
	 */
	private final transient ClientRequest request;
	private final transient ClientResponse response;

	/**
	 * The message is built from the response before fields are set, so a null response fails here.
	 */
	public ClientWebException(ClientRequest request, ClientResponse response) {
		super(createMessage(response));
		this.request = request;
		this.response = response;
	}

	/**
	 * Example: code 404 with message "Not Found" gives "HTTP 404 Not Found"; an empty message
	 * gives "HTTP 404".
	 */
	private static String createMessage(ClientResponse response) {
		String status = "HTTP " + response.getStatusCode();
		String message = response.getMessage();
		if (Strings.isEmpty(message)) {
			return status;
		} else {
			return status + " " + message;
		}
	}

	public ClientRequest getRequest() {
		return request;
	}

	public ClientResponse getResponse() {
		return response;
	}

}
