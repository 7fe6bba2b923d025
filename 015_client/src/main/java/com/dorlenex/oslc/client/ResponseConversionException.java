/*
 * Exception carrying the URI of the resource and the Java type its response content was to be
 * converted to. Both are checked as non-null in the constructor, so neither getter ever returns
 * null.
 */
package com.dorlenex.oslc.client;

import java.net.URI;
import java.util.Objects;

public class ResponseConversionException extends ClientRuntimeException {

	private static final long serialVersionUID = -2839441295462328257L;

	private final URI resource;
	private final Class<?> type;

	public ResponseConversionException(String message, URI resource, Class<?> type) {
		super(message);
		this.resource = Objects.requireNonNull(resource, "Resource must not be null");
		this.type = Objects.requireNonNull(type, "Type must not be null");
	}

	public URI getResource() {
		return resource;
	}

	public Class<?> getType() {
		return type;
	}

}
