package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;

import jakarta.ws.rs.core.MediaType;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

/**
 * This class fetch an oslc4j object of a specified type from an URL.
 *
 * @param <T>		Oslc4j object type returned on call.
 */
public class GetResource<T> extends AbstractResourceRequest<ResourceResponse<T>> {

	private final Class<T> type;
	private MediaType acceptType;

	/**
	 * Constructor
	 * 
	 * @param client the client to get the response
	 * @param uri the URI to get content from
	 * @param type the type of the entity
	 */
	public GetResource(OslcClient client, URI uri, Class<T> type) {
		// Defaults to RDF/XML.
		this(client, uri, type, OslcMediaType.APPLICATION_RDF_XML_TYPE);
	}

	/**
	 * Constructor
	 * 
	 * @param client the client to get the response
	 * @param uri the URI to get content from
	 * @param type the type of the entity
	 * @param acceptType the content to request
	 */
	public GetResource(OslcClient client, URI uri, Class<T> type, MediaType acceptType) {
		super(client, uri);
		// Unlike GetResources, both type and accept type are rejected when null.
		if (type == null) {
			throw new IllegalArgumentException("Type must not be null");
		}
		if (acceptType == null) {
			throw new IllegalArgumentException("AcceptType must not be null");
		}

		this.type = type;
		this.acceptType = acceptType;
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		// Every GET sends the OSLC 2.0 core version header.
		resource.header("OSLC-Core-Version", "2.0");
		resource.accept(this.acceptType);
		return resource.get();
	}
	
	/**
	 * Get entity.
	 * 
	 * @return the entity of the response, without any accompanying response metadata.
	 */
	public T get() {
		// call() throws on non-2xx statuses. For non-Void types a null entity raises a conversion
		// error, so this does not return null.
		return call().getEntity();
	}

	@Override
	protected ResourceResponse<T> createResponse(OslcResource resource, ClientResponse response) {
		return createResourceResponse(response, this.type);
	}
}
