package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.ResponseConversionException;
import com.dorlenex.oslc.client.requests.cache.RootServicesCache;
import com.dorlenex.oslc.core.internal.provider.jena.RootServicesSerializer;
import com.dorlenex.oslc.core.model.RootServices;

import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

/**
 * This class fetches the root services of an OSLC server
 * 
 * @param <T>		Oslc4j RootServices specialization returned by this request.
 */
public class GetRootServices<T extends RootServices> extends AbstractResourceRequest<T> {

	private final Class<T> type;

	/**
	 * Constructor
	 * 
	 * @param uri	the uri to access the root services
	 * @param type	type.
	 */
	public GetRootServices(URI uri, Class<T> type) {
		// The root services are always fetched without credentials.
		super(OslcClients.unauthenticated().create(), uri);
		this.type = Objects.requireNonNull(type, "Type must not be null");
	}
	
	/**
	 * Constructor
	 * 
	 * @param client a client, the root services are not authenticated but the response may use the client
	 * @param uri	the uri to access the root services
	 * @param type	type.
	 */
	public GetRootServices(OslcClient client, URI uri, Class<T> type) {
		super(client, uri);
		
		this.type = Objects.requireNonNull(type, "Type must not be null");
	}
	
	@Override
	protected ClientResponse call(OslcResource resource) {
		resource.header("OSLC-Core-Version", "2.0");
		// Plain XML is requested, not an RDF media type.
		resource.accept("application/xml");
		return resource.get();
	}
	
	@Override
	protected T createResponse(OslcResource resource, ClientResponse response) {
		// call() only routes 2xx responses here, so in practice the Content-Type check decides.
		if (Response.Status.Family.SUCCESSFUL.equals(response.getStatusType().getFamily())) {
			String contentType = response.getHeaders().getFirst("Content-Type");
			// Any type containing "xml" in any case passes, for example "application/rdf+xml" or
			// "text/xml". A missing header fails.
			if (contentType != null && contentType.toLowerCase().contains("xml")) {
				return getRootServices(response, this.type);
			}
		}
		String message = "This URL is not a root services location: " + getUri();
		// The reported type is RootServices, whatever T is.
		throw new ResponseConversionException(message, getUri(), RootServices.class);
	}

	private T getRootServices(ClientResponse response, Class<T> type) {
		// read the XML content
		String content = response.getEntity(String.class);
		// Reading the body as a String consumes it. The rewritten content is therefore set back as
		// a fresh UTF-8 stream before the RDF parse.
		content = RootServicesSerializer.addRootServicesTypeToContent(content);
		// update the response with new content
		response.setEntity(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
		// parse the RDF content
		T resource = response.getEntity(type);
		if (resource != null) {
			// Types are cleared after parsing. Only a non-null result is cached, and a null result
			// is returned as is, without a conversion error.
			resource.setTypes(new ArrayList<>()); // cleanup internal type set to RootServices (Lyo keeps the given collection)
			RootServicesCache.getInstance().update(getUri(), resource);
		}
		return resource;
	}

}
