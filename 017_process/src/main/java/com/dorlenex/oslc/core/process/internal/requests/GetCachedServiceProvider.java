package com.dorlenex.oslc.core.process.internal.requests;

import com.dorlenex.oslc.app.jazz.model.JazzProcess;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.ResourceRequest;
import com.dorlenex.oslc.client.requests.cache.PublisherCache;
import com.dorlenex.oslc.client.requests.cache.ServiceProviderCache;

import java.net.URI;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Publisher;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This returns a minimal ServiceProvider holding only its about URI, publisher and GC awareness,
 * built from caches rather than a full service provider document.
 */
public class GetCachedServiceProvider implements ResourceRequest<ServiceProvider> {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetCachedServiceProvider.class);

	private final OslcClient client;
	private final URI uri;

	/**
	 * Construct a new instance of the request.
	 *
	 * @param client the OslcClient to use for this request.
	 * @param uri    the URI of the service provider for which this request will fetch the information
	 */
	public GetCachedServiceProvider(OslcClient client, URI uri) {
		this.client = client;
		this.uri = uri;
	}

	/**
	 * Performs this request by fetching the publisher and the global configuration awareness of the service provider of the uri
	 * <p>
	 * Global configuration awareness is obtained from some extended OSLC properties
	 * 
	 * @return a service provider holding the publisher and the global configuration awareness
	 */
	@Override
	public ServiceProvider call() {
		ServiceProvider provider = new ServiceProvider();
		LOGGER.debug("Fetching service provider publisher and GC awareness at {}", uri);
		
		ServiceProviderCache cache = ServiceProviderCache.getInstance();

		// supports global configurations
		String gcAwareness = cache.getGlobalConfigurationAware(client, uri);
		// The awareness string from the cache is stored on the provider, where
		// GlobalConfigurationAware.forLinkingArtifactOf later reads it.
		JazzProcess.setGlobalConfigurationAware(provider, gcAwareness);
		LOGGER.debug("GC awareness = {}", gcAwareness);

		// publisher
		Optional<Publisher> embeddedPublisher = cache.getPublisher(client, uri);
		// With no publisher, the provider is still returned, just without one.
		if (!embeddedPublisher.isPresent()) {
			LOGGER.debug("No publisher was found on service provider");
		}
		else {
			Publisher publisher = embeddedPublisher.get();
			// A null identifier means the embedded publisher is only a reference by URI, so the
			// full publisher is fetched through PublisherCache.
			if (publisher.getIdentifier() == null) {
				LOGGER.debug("No inline publisher was found on service provider, fetching it at {}", publisher.getAbout());
				publisher = PublisherCache.getInstance().getPublisher(publisher.getAbout());
			}
			LOGGER.debug("Publisher ID = {}, Label = {}", publisher.getIdentifier(), publisher.getLabel());
			provider.setPublisher(publisher);
		}
		
		// The about URI is always the requested URI, whatever the caches returned.
		provider.setAbout(uri);
		return provider;
	}

}
