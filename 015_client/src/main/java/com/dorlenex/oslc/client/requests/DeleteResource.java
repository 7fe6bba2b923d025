package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;

import jakarta.ws.rs.core.MediaType;

import java.net.URI;

/**
 * This class deletes a resource.
 */
public class DeleteResource extends AbstractResourceRequest<ResourceResponse<Void>> {

	private final MediaType acceptType;
	
	/**
	 *  Constructor
	 *  
	 * @param client the client to use to get the content
	 * @param uri the URI of the delete call
	 */
	public DeleteResource(OslcClient client, URI uri) {
		// A null accept type means no Accept header is set in call().
		this(client, uri, null);
	}
	
	/**
	 *  Constructor
	 *  
	 * @param client the client to use to get the content
	 * @param uri the URI of the delete call
	 * @param acceptType the requested content type for the returned resource
	 */
	public DeleteResource(OslcClient client, URI uri, MediaType acceptType) {
		super(client, uri);
		this.acceptType = acceptType;
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		// Every delete sends the OSLC 2.0 core version header.
		resource.header("OSLC-Core-Version", "2.0");
		if (this.acceptType != null) {
			resource.accept(this.acceptType);
		}
		return resource.delete();
	}

	@Override
	protected ResourceResponse<Void> createResponse(OslcResource resource, ClientResponse response) {
		// Void.class means the body is never read, so the entity is null even when the server
		// returns content.
		return createResourceResponse(response, Void.class);
	}
}
