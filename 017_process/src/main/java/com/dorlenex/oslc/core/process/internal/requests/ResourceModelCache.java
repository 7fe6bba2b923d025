package com.dorlenex.oslc.core.process.internal.requests;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.cache.ResourceCache;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.internal.model.ResourceFinder;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Statement;
import com.dorlenex.oslc.domain.config.ConfigContext;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.AnyResource;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache of resource models for resources for which we need only the types or the service provider information.
 */
public class ResourceModelCache implements ResourceCache<URI> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ResourceModelCache.class);
	
	private static ResourceModelCache instance;
	
	public static synchronized ResourceModelCache getInstance() {
		if (instance == null) {
			instance = new ResourceModelCache();
		}
		return instance;
	}
	
	private final Cache<URI, IExtendedResource> cache;

	private ResourceModelCache() {
		this.cache = Caches.resourceModel();
	}

	/**
	 * Every lookup, update and invalidation must build its key here so they all hit the same
	 * entry.
	 */
	private URI getCacheKey(URI uri) {
		return ConfigContext.empty().apply(uri);
	}
	
	/**
	 * Removes an entry from the cache.
	 * 
	 * @param url the url to be removed
	 */
	@Override
	public void invalidate(URI url) {
		// Normalised the same way as update, so a URL carrying a configuration context still
		// removes the entry.
		URI key = getCacheKey(url);
		cache.invalidate(key);
	}
	
	/**
	 * Invalidates the whole cache.
	 */
	public void invalidateAll() {
		cache.invalidateAll();
	}
	
	/**
	 * Only the service provider and rdf:type values are kept, not the full model.
	 */
	void update(URI uri, Model model) {
		LOGGER.debug("Updating resource in cache {}", uri);
		URI key = getCacheKey(uri);
		cache.put(key, getResource(uri, model));
	}

	/**
	 * Gets the service provider of a resource.
	 * 
	 * @param client the client used to retrieve the resource if not cached
	 * @param url    the URL of the resource
	 * @return the service provider URI, if any
	 */
	public Optional<URI> getServiceProvider(OslcClient client, URI url) {
		IExtendedResource resource = getResource(client, url);
		return Optional.ofNullable(ResourceProperties.getURI(resource, "http://open-services.net/ns/core#serviceProvider"));
	}

	/**
	 * Gets the types of a resource.
	 * 
	 * @param client the client used to retrieve the resource if not cached
	 * @param url    the URL of the resource
	 * @return all URIs related to property rdf:type
	 */
	public Collection<URI> getTypes(OslcClient client, URI url) {
		IExtendedResource resource = getResource(client, url);
		// A resource without types yields an empty list rather than null.
		if (resource.getTypes() == null) {
			return Collections.emptyList();
		}
		// Read-only view, so callers cannot change the cached types.
		return Collections.unmodifiableCollection(resource.getTypes());
	}

	private IExtendedResource getResource(
			OslcClient client, 
			URI url) {
		URI key = getCacheKey(url);
		IExtendedResource resource = cache.getIfPresent(key);
		if (resource != null) {
			return resource;
		}
		// The fetch uses the URL as given, while the entry is stored under the normalised key.
		Model model = new GetResourceModel(client, url).get();
		update(url, model);
		IExtendedResource cached = cache.getIfPresent(key);
		return cached != null ? cached : getResource(url, model);
	}

	private IExtendedResource getResource(
			URI uri,
			Model model) {
		// Only oslc:serviceProvider and rdf:type statements are copied. Other properties are
		// dropped.
		IExtendedResource resource = new AnyResource();
		Iterator<Statement> iterator = ResourceFinder.getResource(uri, model).listProperties();
		while (iterator.hasNext()) {
			Statement statement = iterator.next();
			if ("http://open-services.net/ns/core#serviceProvider".equals(statement.getPredicate().getURI())) {
				ResourceProperties.setURI(resource, "http://open-services.net/ns/core#serviceProvider", URI.create(statement.getResource().getURI()));
			} else if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#type".equals(statement.getPredicate().getURI())) {
				resource.addType(URI.create(statement.getResource().getURI()));
			}
		}
		return resource;
	}
}
