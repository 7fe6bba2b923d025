/*
 * Holds a request's outcome: an entity, its ETag and its response headers. The nested Factory
 * builds instances backed by ResourceResponseImpl. Every create variant ends in the
 * entity-plus-headers one, so the headers come from a ClientResponse, from another
 * ResourceResponse, or from an empty case-insensitive map.
 */
package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.internal.requests.ResourceResponseImpl;
import com.dorlenex.oslc.core.util.MultivaluedMaps;

import jakarta.ws.rs.core.MultivaluedMap;

public interface ResourceResponse<T> {

	T getEntity();

	String getETag();

	MultivaluedMap<String, String> getHeaders();

	static class Factory {

		public static <T> ResourceResponse<T> create(T entity, ClientResponse response) {
			if (response == null) {
				throw new IllegalArgumentException("ClientResponse must not be null");
			}
			return create(entity, response.getHeaders());
		}

		public static <T> ResourceResponse<T> create(T entity, ResourceResponse<?> response) {
			if (response == null) {
				throw new IllegalArgumentException("ResourceResponse must not be null");
			}
			// Only the headers of the other response are reused; its entity is replaced by the
			// given one.
			return create(entity, response.getHeaders());
		}

		public static <T> ResourceResponse<T> create(T entity, MultivaluedMap<String, String> headers) {
			return new ResourceResponseImpl<T>(entity, headers);
		}

		public static <T> ResourceResponse<T> create(T entity) {
			// The map is case-insensitive, so header lookups ignore name casing.
			return create(entity, MultivaluedMaps.createCaseInsensitive());
		}

		private Factory() {
			// prevent instantiation
		}

	}

}
