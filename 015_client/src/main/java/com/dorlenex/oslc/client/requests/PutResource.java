/*
 * Replaces a resource with an HTTP PUT of the given entity and wraps the reply as a
 * ResourceResponse. call sets the OSLC version header, an If-Match header when an ETag is known,
 * the Content-Type and an optional Accept header, then puts the entity. createResponse passes the
 * reply and the requested result type to the inherited createResourceResponse.
 */
package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.MediaType;

import java.net.URI;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

public class PutResource<T, R> extends AbstractResourceRequest<ResourceResponse<R>> {

	private String eTag;
	private final T entity;
	private final MediaType contentType;
	private Class<R> resultType;
	private final MediaType acceptType;

	public PutResource(OslcClient client, URI uri, String eTag, T entity) {
		this(client, uri, eTag, entity, OslcMediaType.APPLICATION_RDF_XML_TYPE);
	}

	public PutResource(OslcClient client, URI uri, String eTag, T entity, MediaType contentType) {
		this(client, uri, eTag, entity, contentType, null, null);
	}

	public PutResource(OslcClient client, URI uri, String eTag, T entity, MediaType contentType, Class<R> resultType, MediaType acceptType) {
		super(client, uri);
		// The ETag is optional: a null or empty value only means no If-Match header is sent.
		this.eTag = eTag;
		// A missing entity or content type fails here with NullPointerException, unlike
		// PostResource, which throws IllegalArgumentException.
		this.entity = Objects.requireNonNull(entity, "Entity must not be null");
		this.contentType = Objects.requireNonNull(contentType, "Content-Type must not be null");
		this.resultType = resultType;
		this.acceptType = acceptType;
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		// OSLC Core 2.0 version header
		resource.header("OSLC-Core-Version", "2.0");

		// With a non-empty ETag the PUT is conditional on the server's current version still
		// matching it. A null or empty ETag sends no If-Match header, so the PUT is unconditional.
		if (Strings.nonEmpty(eTag)) {
			resource.header("If-Match", eTag);
		}
		resource.contentType(contentType);
		if (acceptType != null) {
			resource.accept(acceptType);
		}
		return resource.put(entity);
	}

	@Override
	protected ResourceResponse<R> createResponse(OslcResource resource, ClientResponse response) {
		return createResourceResponse(response, resultType);
	}

}
