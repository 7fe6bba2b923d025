package com.dorlenex.oslc.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Signals that a server refused the authentication of a request (invalid credentials, rejected token, expired
 * session...).
 * <p>
 * It is not a {@link ClientWebException}: callers catch authentication failures apart from other HTTP errors.
 * </p>
 */
public class ClientAuthenticationException extends ClientRuntimeException {

	private static final long serialVersionUID = -3407541837262427915L;

	/**
	 * Body of the refusing response, read when the exception is created since the response content can be read only
	 * once.
	 */
	private final String responseBody;

	public ClientAuthenticationException(String message) {
		super(message);
		this.responseBody = null;
	}

	public ClientAuthenticationException(String message, ClientResponse response) {
		super(message);
		this.responseBody = (response == null) ? null : readBody(response);
	}

	/**
	 * The body of the response that refused the authentication, if any was received and still readable.
	 *
	 * @return the response body, empty when there is none.
	 */
	public Optional<String> getResponseBody() {
		return Optional.ofNullable(responseBody).filter(body -> !body.isEmpty());
	}

	/**
	 * Reads the response content and sets it back on the response so that it stays readable. A consumed content or an
	 * entity that is not text gives no body.
	 */
	private static String readBody(ClientResponse response) {
		try {
			InputStream content = response.getEntity(InputStream.class);
			if (content == null) {
				return null;
			}
			byte[] bytes = content.readAllBytes();
			response.setEntity(new ByteArrayInputStream(bytes));
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (ClassCastException e) {
			// entity already converted to another type
			try {
				return response.getEntity(String.class);
			} catch (RuntimeException e2) {
				return null;
			}
		} catch (IOException | RuntimeException e) {
			// content already consumed
			return null;
		}
	}

}
