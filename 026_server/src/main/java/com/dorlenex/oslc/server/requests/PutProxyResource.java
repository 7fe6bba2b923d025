/*
 * Sends an entity to another application with a PUT through the client that
 * WebAppResourceRequest.call() supplies. The stored ETag goes out as If-Match, so the remote side
 * can refuse the update when the resource has changed since that ETag was read. A 2xx answer is
 * forwarded as it is, any other status is thrown as an exception built from the remote response,
 * and an IOException becomes a logged server error.
 */
package com.dorlenex.oslc.server.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.net.URI;
import java.util.Objects;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import org.slf4j.LoggerFactory;

/**
 * Allows to put a (cross-application) resource to a web application.
 */
public class PutProxyResource<T> extends WebAppResourceRequest<Response> {

	private final URI uri;
	private String eTag;
	private final T entity;
	private final String contentType;
	private final String acceptType;

	/**
	 * Defaults the body's Content-Type to application/rdf+xml and sends no Accept header.
	 */
	public PutProxyResource(HttpServletRequest request, URI uri, String eTag, T entity) {
		this(request, uri, eTag, entity, "application/rdf+xml");
	}

	public PutProxyResource(HttpServletRequest request, URI uri, String eTag, T entity, String contentType) {
		this(request, uri, eTag, entity, contentType, null);
	}

	/**
	 * uri, eTag, entity and contentType are required and checked here; acceptType may be null.
	 */
	public PutProxyResource(HttpServletRequest request, URI uri, String eTag, T entity, String contentType, String acceptType) {
		super(request);
		if (uri == null) {
			throw new IllegalArgumentException("URI must not be null");
		}
		Strings.requireNonEmpty(eTag, "ETag must not be null");
		Objects.requireNonNull(entity, "Entity must not be null");
		Strings.requireNonEmpty(contentType, "Content-Type must not be null");

		this.uri = uri;
		this.eTag = eTag;
		this.entity = entity;
		this.contentType = contentType;
		this.acceptType = acceptType;
	}

	@Override
	protected Response call(OslcClient client) {
		OslcResource resource = client.resource(uri);
		resource.header("OSLC-Core-Version", "2.0");
		// Makes the PUT conditional on the remote resource still matching the ETag given at
		// construction.
		resource.header("If-Match", eTag);
		resource.contentType(contentType);
		// With a null acceptType no Accept header is set, and the remote side picks the response
		// format.
		if (acceptType != null) {
			resource.accept(acceptType);
		}
		ClientResponse clientResponse = resource.put(entity);
		return createResponse(clientResponse);
	}

	/**
	 * Same handling as GetProxyResource: non-2xx statuses are thrown, IOException is logged and
	 * turned into a server error, and consumeContent always runs in finally.
	 */
	private Response createResponse(ClientResponse clientResponse) {
		try {
			// forward response as is, except for error case
			if (!clientResponse.getStatusType().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				throw OslcResponses.from(clientResponse).buildException();
			}

			return OslcResponses.from(clientResponse).build();

		} catch (IOException e) {
			String message = "An error occurred while requesting a resource on the remote application";
			LoggerFactory.getLogger(PutProxyResource.class).error(message, e);
			throw OslcResponses.serverError(message).buildException();
		} finally {
			clientResponse.consumeContent();
		}
	}
}
