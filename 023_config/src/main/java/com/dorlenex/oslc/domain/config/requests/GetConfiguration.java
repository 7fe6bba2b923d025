package com.dorlenex.oslc.domain.config.requests;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.GetResource;
import com.dorlenex.oslc.domain.config.model.Configuration;

import java.net.URI;

/**
 * This class fetches an OSLC {@link Configuration} (a global or local configuration, a stream or a
 * baseline) from its URI, as RDF/XML. {@link #get()} gives the configuration alone, {@link #call()}
 * the configuration with the response headers (its ETag for a later update).
 */
public class GetConfiguration extends GetResource<Configuration> {

	/**
	 * Constructor
	 *
	 * @param client the client to use to get the content
	 * @param uri the URI of the configuration
	 */
	public GetConfiguration(OslcClient client, URI uri) {
		super(client, uri, Configuration.class);
	}
}
