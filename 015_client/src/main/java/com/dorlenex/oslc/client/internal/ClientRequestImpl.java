/*
 * Mutable holder of a request's method, URI, headers and entity, filled through its setters and
 * read through the ClientRequest getters; the method, URI and entity stay null until set.
 */
package com.dorlenex.oslc.client.internal;

import com.dorlenex.oslc.client.ClientRequest;
import com.dorlenex.oslc.core.util.MultivaluedMaps;

import jakarta.ws.rs.core.MultivaluedMap;

import java.net.URI;

/**
 * The request information carried by client exceptions.
 */
public class ClientRequestImpl implements ClientRequest {

	/**
	 * Case-insensitive, so "Content-Type" and "content-type" are one key; getHeaders returns this
	 * same map, so headers are added through it.
	 */
	private final MultivaluedMap<String, String> headers = MultivaluedMaps.createCaseInsensitive();
	private String method;
	private URI uri;
	private Object entity;

	@Override
	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public URI getURI() {
		return uri;
	}

	public void setURI(URI uri) {
		this.uri = uri;
	}

	@Override
	public MultivaluedMap<String, String> getHeaders() {
		return headers;
	}

	@Override
	public Object getEntity() {
		return entity;
	}

	public void setEntity(Object entity) {
		this.entity = entity;
	}

}
