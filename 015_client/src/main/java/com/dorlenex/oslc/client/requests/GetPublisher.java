package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.cache.PublisherCache;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.Publisher;

/**
 * This class fetch an oslc4j {@link Publisher} from an URL.
 */
public class GetPublisher extends GetResource<Publisher> {

	/**
	 * Constructor
	 * 
	 * @param uri	a URI to get the publisher from
	 */
	public GetPublisher(URI uri) {
		// The publisher is fetched without credentials.
		this(OslcClients.unauthenticated().create(), uri);
	}

	/**
	 * Constructor
	 * 
	 * @param client a client	
	 * @param uri	a URI to get the publisher from
	 */
	public GetPublisher(OslcClient client, URI uri) {
		super(client, uri, Publisher.class);
	}

	@Override
	protected ResourceResponse<Publisher> createResponse(OslcResource resource, ClientResponse response) {
		ResourceResponse<Publisher> result = super.createResponse(resource, response);
		// This is reached only on 2xx, so error responses never touch the cache. The key is the
		// request URI, not the publisher's own URI.
		PublisherCache.getInstance().update(getUri(), result.getEntity());
		return result;
	}
}
