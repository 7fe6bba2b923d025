/*
 * Loads the RDF model of the resource at a URI and hands it, with the URI and client, to the
 * shared ResourceDescriptorCache, returning whatever descriptor its update produces.
 */
package com.dorlenex.oslc.core.process.requests;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.ResourceRequest;
import com.dorlenex.oslc.core.process.internal.requests.GetResourceModel;
import com.dorlenex.oslc.core.process.internal.requests.ResourceDescriptorCache;
import com.dorlenex.oslc.core.process.model.ResourceDescriptor;
import com.dorlenex.oslc.core.rdf.Model;

import java.net.URI;
import java.util.Objects;

public class GetResourceDescriptor implements ResourceRequest<ResourceDescriptor> {

	private final OslcClient client;
	private final URI uri;

	public GetResourceDescriptor(OslcClient client, URI uri) {
		this.client = Objects.requireNonNull(client, "client must not be null");
		this.uri = Objects.requireNonNull(uri, "uri must not be null");
	}

	@Override
	public ResourceDescriptor call() {
		Model resourceModel = new GetResourceModel(client, uri).get();
		// The model is always fetched first, so the cache's update receives fresh data on every
		// call rather than being consulted before the fetch.
		return ResourceDescriptorCache.getInstance().update(uri, resourceModel, client);
	}
}
