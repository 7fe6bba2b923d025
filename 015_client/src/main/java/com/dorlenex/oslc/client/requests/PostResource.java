/*
 * Sends an entity to a URI with an HTTP POST through the given client and wraps the reply as a
 * ResourceResponse. call sets the OSLC version header, the Content-Type and an optional Accept
 * header on the resource, then posts the entity. createResponse passes the reply and the requested
 * result type to the inherited createResourceResponse.
 */
package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;

import jakarta.ws.rs.core.MediaType;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

public class PostResource<T, R> extends AbstractResourceRequest<ResourceResponse<R>> {

	private final T entity;
	private final MediaType contentType;
	private Class<R> resultType;
	private final MediaType acceptType;

	public PostResource(OslcClient client, URI uri, T entity) {
		// Without an explicit content type the entity is sent as RDF/XML.
		this(client, uri, entity, OslcMediaType.APPLICATION_RDF_XML_TYPE);
	}

	public PostResource(OslcClient client, URI uri, T entity, MediaType contentType) {
		// No result type and no Accept type are given here, so call sends no Accept header.
		this(client, uri, entity, contentType, null, null);
	}

	public PostResource(OslcClient client, URI uri, T entity, MediaType contentType, Class<R> resultType, MediaType acceptType) {
		super(client, uri);
		// Entity and content type are checked here, before any request is made, because call uses
		// both without further checks.
		if (entity == null) {
			throw new IllegalArgumentException("Entity must not be null");
		}
		if (contentType == null) {
			throw new IllegalArgumentException("Content-Type must not be null");
		}
		this.entity = entity;
		this.contentType = contentType;
		this.resultType = resultType;
		this.acceptType = acceptType;
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		// OSLC Core 2.0 version header
		resource.header("OSLC-Core-Version", "2.0");

		resource.contentType(contentType);
		// The Accept header is only set when an accept type was supplied.
		if (acceptType != null) {
			resource.accept(acceptType);
		}
		return resource.post(entity);
	}

	@Override
	protected ResourceResponse<R> createResponse(OslcResource resource, ClientResponse response) {
		return createResourceResponse(response, resultType);
	}

}
