package com.dorlenex.oslc.core.process.internal.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.ResponseConversionException;
import com.dorlenex.oslc.client.requests.GetResource;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.provider.jena.JenaIO;
import com.dorlenex.oslc.core.rdf.Model;

import jakarta.ws.rs.core.Response;

import java.io.InputStream;
import java.net.URI;
import java.util.Optional;

/**
 * Request to retrieve a resource as a RDF model from a remote server.
 * <p>
 * If the server responds with a successful status, the retrieved model is added to the {@link ResourceModelCache}.
 */
public class GetResourceModel extends GetResource<Model> {

	public GetResourceModel(OslcClient client, URI uri) {
		super(client, uri, Model.class);
	}
	
	/**
	 * Performs this request reading the model of the resource
	 *
	 * @return a response with the resource
	 */
	@Override
	public ResourceResponse<Model> call() {
		// create the resource contract for the request URI
		OslcResource resource = getClient().resource(getUri());

		ClientResponse response = call(resource);
		try {
			// Only a 2xx response is parsed and cached. Any other status returns an error response
			// and leaves the cache unchanged.
			if (response.getStatusType().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				Model model = JenaIO.read(response.getEntity(InputStream.class), Optional.empty());
				// add to cache to save further requests
				ResourceModelCache.getInstance().update(getUri(), model);
				return createResourceResponse(response, model);
			}
			else {
				return createErrorResponse(resource, response);
			}
		}
		finally {
			// The content is consumed on every path, after the entity has been read into the
			// model, so the connection is released even when parsing throws.
			response.consumeContent();
		}
	}

	private ResourceResponse<Model> createResourceResponse(ClientResponse response, Model model) {
		// A successful status with no parsable model becomes a ResponseConversionException rather
		// than an empty response.
		if (model == null) {
			String message = "Could not get a model from " + getUri();
			throw new ResponseConversionException(message, getUri(), Model.class);
		}
		return ResourceResponse.Factory.create(model, response);
	}

}
