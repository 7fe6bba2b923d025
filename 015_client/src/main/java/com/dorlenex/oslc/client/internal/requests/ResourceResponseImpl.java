package com.dorlenex.oslc.client.internal.requests;

import com.dorlenex.oslc.client.requests.ResourceResponse;

import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MultivaluedMap;

/**
 * Represent a typed response for a RDF resource requests (GET, POST, PUT).
 * 
 * @param <T> the entity type
 */
public class ResourceResponseImpl<T> implements ResourceResponse<T> {

	private final T entity;
	private final MultivaluedMap<String, String> headers;

	/**
	 * Entity and headers are kept as given, without copies. toString requires a non-null entity.
	 */
	public ResourceResponseImpl(T entity, MultivaluedMap<String, String> headers) {
		this.entity = entity;
		this.headers = headers;
	}

	@Override
	public T getEntity() {
		return this.entity;
	}

	@Override
	public String getETag() {
		// Returns the first ETag value only, or null when the header is absent.
		return this.headers.getFirst(HttpHeaders.ETAG);
	}

	@Override
	public MultivaluedMap<String, String> getHeaders() {
		return this.headers;
	}

	@Override
	public String toString() {
		return this.entity.toString();
	}
}
