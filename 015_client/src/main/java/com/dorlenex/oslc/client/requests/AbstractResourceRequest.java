package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.ResponseConversionException;
import com.dorlenex.oslc.client.internal.ClientRequestImpl;
import com.dorlenex.oslc.client.internal.ClientResponseImpl;
import com.dorlenex.solstice.core.util.Throwables;

import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.model.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class to execute a request on a resource. 
 *
 * @param <T>		Type of the data that is returned by the call.
 */
public abstract class AbstractResourceRequest<T> implements ResourceRequest<T> {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractResourceRequest.class);
	
	private final OslcClient client;
	private final URI uri;

	/**
	 * Constructor
	 * 
	 * @param client 	an authenticated client to get server content, such as service providers, patterns, etc.
	 * @param uri		the URI of the resource
	 */
	protected AbstractResourceRequest(OslcClient client, URI uri) {
		// Both values are required, so every subclass can rely on a non-null client and URI.
		this.client = Objects.requireNonNull(client, "OslcClient must not be null");
		this.uri = Objects.requireNonNull(uri, "URI must not be null");
	}
	
	/**
	 * Get the client
	 * 
	 * @return the client to use while executing the request
	 */
	protected final OslcClient getClient() {
		return this.client;
	}

	/**
	 * Get the uri
	 * 
	 * @return the URI of the request
	 */
	protected final URI getUri() {
		return this.uri;
	}

	@Override
	public T call() {
		// create the request
		OslcResource resource = getClient().resource(getUri());
		
		// call and get the response
		ClientResponse response = call(resource);
		
		// responses are encapsulated in a try block because depending on the response type,
		// it is going to move onto streams and try to auto close them. This structure allows us to assure
        // that they will be closed by just implementing a single consumeContent() call.
		try {
			// Only the 2xx family reaches createResponse. Every other status, including 3xx, goes
			// to createErrorResponse.
			if (response.getStatusType().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				return createResponse(resource, response);
			}
			return createErrorResponse(resource, response);
		} finally {
			// This runs even when createResponse or createErrorResponse throws, so the response
			// content is released on every path.
			response.consumeContent();
		}
	}
	
	/**
	 * Call the request
	 * 
	 * @param resource the resource to call
	 * @return the response
	 */
	protected abstract ClientResponse call(OslcResource resource);

	/**
	 * Create the response object based on the specified resource and response
	 * 
	 * @param resource	the resource of the data
	 * @param response	the response from call
	 * @return the response
	 */
	protected abstract T createResponse(OslcResource resource, ClientResponse response);
	
	/**
	 * Creates the response object based on the specified response and entity type
	 * 
	 * @param <R>	the type of the entity
	 * @param response	the client response
	 * @param type the type of the entity
	 * @return the response
	 */
	protected <R> ResourceResponse<R> createResourceResponse(ClientResponse response, Class<R> type) {

		R result = null;
		// A null or Void.class type never reads the body. The response is still wrapped, with a
		// null entity.
		if (type != null && !Void.class.equals(type)) {
			result = readEntity(response, type);
			// Null here comes from readEntity (an empty IResource body or an RDF parse failure).
			// It becomes a ResponseConversionException rather than a null entity.
			if (result == null) {
				String message = "Could not get a " + type.getSimpleName() + " from " + getUri();
				throw new ResponseConversionException(message, getUri(), type);
			} else if (result instanceof InputStream is) {
				try {
					// Read the current stream to a byte array
		            @SuppressWarnings("unchecked")
		            var streamCopy = (R)new ByteArrayInputStream(is.readAllBytes());
		            result = streamCopy;
				} catch (IOException e) {
					throw new ClientRuntimeException(e);
				}
			}
		}
		return ResourceResponse.Factory.create(result, response);
	}

	private <R> R readEntity(ClientResponse response, Class<R> type) {
		// Only IResource types short-circuit, and only on the exact header value "0". A missing
		// header still reads the body.
		if (IResource.class.isAssignableFrom(type) && "0".equals(response.getHeaders().getFirst("Content-Length"))) {

			// no content
			LOGGER.debug("Content-length is 0, skip reading the response body.");
			return null;

		} else {

			try {
				return response.getEntity(type);
			} catch (Exception e) {
				// if the content header is not the expected one and if RDF reader has raised an exception,
				// then we return null (there is no IResource or InputStream built from the response).

				Throwable rootCause = Throwables.getRootCause(e);
				// The exception is matched by class name, so no Jena type is referenced here.
				if ("org.apache.jena.riot.RiotException".equals(rootCause.getClass().getName())) {
					LOGGER.debug("The entity found in the body is not the expected Content-Type {} ", response.getHeaders().getFirst("Content-Type"));
					return null; // let ResourceRequest create an error response
				} else {
					// Any other failure propagates unchanged.
					throw e;
				}
			}

		}
	}

	/**
	 * Create the error response object based on the specified resource and response
	 * 
	 * @param resource	the resource of the data
	 * @param response	the response from call
	 * @return the response
	 * @throws ClientWebException
	 */
	protected T createErrorResponse(OslcResource resource, ClientResponse response) {

		ClientRequestImpl request = new ClientRequestImpl();
		request.setURI(getUri());
		// This cast requires the response to be a ClientResponseImpl.
		request.setMethod(((ClientResponseImpl) response).getMethod());

		// The body is copied into memory before throwing, so the exception carries a readable
		// body.
		transferResponseContent(response);
		
		// This method never returns normally.
		throw new ClientWebException(request, response);
	}

	/**
	 * Consume response stream and replace all {@link InputStream} with new one (consumed one cannot be reused by {@link InputStream#reset()}).
	 * 
	 * @param response the response to consume the stream from.
	 */
	private void transferResponseContent(ClientResponse response) {
		try {
			InputStream input = response.getEntity(InputStream.class);
			if (input != null) {
				InputStream streamCopy = new ByteArrayInputStream(input.readAllBytes());
				response.setEntity(streamCopy);
			}
		} catch (ClassCastException e) {
			// do not complain if nothing was found
		} catch (Exception e) {
			// if there was an empty stream, this is not by failing to produce anything that it is going to be reported when returning...
			LOGGER.debug("Failed to transfer the response stream", e);
		}
	}

}
