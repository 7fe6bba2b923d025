/*
 * Fetches a resource from another application with a GET sent through the OslcClient that
 * WebAppResourceRequest.call() supplies, and forwards a successful answer as it is. A status
 * outside the 2xx family becomes a thrown exception built from the remote response, and an
 * IOException becomes a logged server error.
 */
package com.dorlenex.oslc.server.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.server.OslcResponses;

import java.io.IOException;
import java.net.URI;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import org.slf4j.LoggerFactory;

/**
 * Allows to get a (cross-application) resource from a web application.
 */
public class GetProxyResource extends WebAppResourceRequest<Response> {

	private final URI uri;
	private final String acceptType;

	/**
	 * Without an explicit type, the Accept header asks for application/rdf+xml.
	 */
	public GetProxyResource(HttpServletRequest request, URI uri) {
		this(request, uri, "application/rdf+xml");
	}

	public GetProxyResource(HttpServletRequest request, URI uri, String acceptType) {
		super(request);
		if (uri == null) {
			throw new IllegalArgumentException("URI must not be null");
		}
		if (acceptType == null) {
			throw new IllegalArgumentException("AcceptType must not be null");
		}
		this.uri = uri;
		this.acceptType = acceptType;
	}

	@Override
	protected Response call(OslcClient client) {
		OslcResource resource = client.resource(uri);
		// Every request sent from here declares OSLC Core version 2.0.
		resource.header("OSLC-Core-Version", "2.0");
		resource.accept(acceptType);
		ClientResponse clientResponse = resource.get();
		return createResponse(clientResponse);
	}

	/**
	 * consumeContent runs in the finally block on the success path, on the error path and on the
	 * IOException path, so the client response is released however the method exits.
	 */
	private Response createResponse(ClientResponse clientResponse) {
		try {
			// forward response as is, except for error case
			if (!clientResponse.getStatusType().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				// For example, a remote 404 is not SUCCESSFUL, so an exception built from that
				// remote response is thrown instead of a normal response.
				throw OslcResponses.from(clientResponse).buildException();
			}

			return OslcResponses.from(clientResponse).build();

		} catch (IOException e) {
			String message = "An error occurred while requesting a resource on the remote application";
			LoggerFactory.getLogger(GetProxyResource.class).error(message, e);
			throw OslcResponses.serverError(message).buildException();
		} finally {
			clientResponse.consumeContent();
		}
	}
}
