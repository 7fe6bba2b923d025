package com.dorlenex.oslc.client;

import jakarta.ws.rs.core.MultivaluedMap;

import java.net.URI;

/**
 * The information composing an HTTP request and contained in a {@link ClientWebException}.
 * 
 * @see ClientWebException#getRequest()
 */
public interface ClientRequest {

	/**
	 * HTTP method name of the request, as handed to the client.
	 */
	String getMethod();

	/**
	 * The request URI as provided to the client and before any redirections.
	 * 
	 * @return Initial request URI.
	 */
	URI getURI();

	/**
	 * Request headers; one name may carry several values.
	 */
	MultivaluedMap<String, String> getHeaders();

	Object getEntity();

}
