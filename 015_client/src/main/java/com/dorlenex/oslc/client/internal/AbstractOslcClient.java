/*
 * Base client that builds its HttpClient once, from its factory, when it is constructed. For every
 * resource it hands out, the subclass creates the resource and then the factory's default
 * attributes, locales and headers are applied to it.
 */
package com.dorlenex.oslc.client.internal;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClientFactory;
import com.dorlenex.oslc.client.OslcResource;

import java.net.URI;

import org.apache.http.client.HttpClient;

public abstract class AbstractOslcClient implements OslcClient {

	private final AbstractOslcClientFactory factory;
	private final HttpClient httpClient;

	protected AbstractOslcClient(AbstractOslcClientFactory factory) {
		this.factory = factory;
		this.httpClient = factory.createHttpClient();
	}

	@Override
	public final OslcClientFactory getFactory() {
		return this.factory;
	}

	final HttpClient getHttpClient() {
		return this.httpClient;
	}

	@Override
	public final OslcResource resource(URI uri) {
		// Defaults are applied after createResource returns, so a subclass's resource starts bare
		// and then receives the factory settings.
		OslcResource resource = createResource(uri);
		factory.fillDefaults(resource);
		return resource;
	}

	@Override
	public final OslcResource resource(String uri) {
		return resource(URI.create(uri));
	}

	protected abstract OslcResource createResource(URI uri);

}
