/*
 * Fetches a Configuration resource from a given URI, using the OSLC client that the
 * WebAppResourceRequest base supplies for the incoming request.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.GetResource;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;

public class GetRemoteConfiguration extends WebAppResourceRequest<Configuration> {

	private final URI uri;

	public GetRemoteConfiguration(HttpServletRequest request, URI uri) {
		super(request);
		this.uri = uri;
	}

	@Override
	protected Configuration call(OslcClient client) {
		// The GET response is deserialised into a Configuration, and the resulting object is
		// returned by call.
		GetResource<Configuration> clientRequest = new GetResource<>(client, uri, Configuration.class);
		return clientRequest.get();
	}
}
