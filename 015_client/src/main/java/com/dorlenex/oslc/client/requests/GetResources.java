package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.ResponseConversionException;

import jakarta.ws.rs.core.MediaType;

import java.net.URI;
import java.util.Collection;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

/**
 * This class fetches a collection of resources of a given type.
 */
public class GetResources<T> extends AbstractResourceRequest<ResourceResponse<Collection<T>>> {

	private final Class<T> entityType;
	private final MediaType acceptType;

	/**
	 * Constructor
	 * 
	 * Issues a GET request for some IResources.
	 * By default the resources will be fetched in RDF format.
	 * 
	 * @param client the client instance to use for building the request
	 * @param uri the target URL to GET
	 * @param entityType the type of resource to fetch
	 */
	public GetResources(OslcClient client, URI uri, Class<T> entityType) {
		// Defaults to RDF/XML.
		this(client, uri, entityType, OslcMediaType.APPLICATION_RDF_XML_TYPE);
	}

	/**
	 * Constructor
	 * 
	 * @param client the client to get the response
	 * @param uri the URI to get content from
	 * @param entityType the type of resource to fetch
	 * @param acceptType the content to request
	 */
	public GetResources(OslcClient client, URI uri, Class<T> entityType, MediaType acceptType) {
		super(client, uri);
		// Neither value is checked here. acceptType is passed to the request as given.
		this.entityType = entityType;
		this.acceptType = acceptType;
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		// Every GET sends the OSLC 2.0 core version header.
		resource.header("OSLC-Core-Version", "2.0");
		resource.accept(this.acceptType);
		return resource.get();
	}

	@Override
	protected ResourceResponse<Collection<T>> createResponse(OslcResource resource, ClientResponse response) {
		// Only a null collection is an error. An empty collection is a valid result, unlike
		// GetResourceShape and GetServiceProviderCatalog.
		Collection<T> result = response.getEntities(this.entityType);
		if (result == null) {
			String message = "Could not get a " + this.entityType.getSimpleName() + " from " + getUri();
			throw new ResponseConversionException(message, getUri(), this.entityType);
		}
		return ResourceResponse.Factory.create(result, response);
	}
	
	/**
	 * Get collection.
	 * 
	 * @return the collection of resources stripped from any response metadata.
	 */
	public Collection<T> get() {
		// call() throws on non-2xx statuses, so this returns only a converted collection.
		return call().getEntity();
	}

}
