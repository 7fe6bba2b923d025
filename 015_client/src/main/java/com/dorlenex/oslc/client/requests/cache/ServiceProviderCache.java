/*
 * Caches, per service provider URI with configuration information removed, the provider's
 * globalConfigurationAware value and its publisher. A miss in either lookup triggers one
 * GetServiceProvider request that fills both through update, which callers can also use to store a
 * provider they already hold. The globalConfigurationAware value goes into one of two caches
 * depending on whether it is "no", and lookups check the modifiable one first. Publishers are
 * stored wrapped in Optional and returned as clones.
 */
package com.dorlenex.oslc.client.requests.cache;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.internal.requests.OslcConfigContext;
import com.dorlenex.oslc.client.requests.GetServiceProvider;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.model.Resources;

import java.net.URI;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Publisher;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceProviderCache implements ResourceCache<URI> {

    private static final String NO = "no"; //$NON-NLS-1$

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceProviderCache.class);
    private static ServiceProviderCache instance;
    private final Cache<URI, String> gcAwareModifiableCache;
    private final Cache<URI, String> gcAwareNonModifiableCache;
    private final Cache<URI, Optional<Publisher>> publisherCache;

    public static synchronized ServiceProviderCache getInstance() {
        if (instance == null) {
            instance = new ServiceProviderCache();
        }
        return instance;
    }

    private ServiceProviderCache() {
        this.gcAwareModifiableCache = Caches.serviceProviderGcAwareModifiable();
        this.gcAwareNonModifiableCache = Caches.serviceProviderGcAwareNonModifiable();
        this.publisherCache = Caches.serviceProviderPublisher();
    }
    
    /**
     * Every public entry point calls this first, so stored and looked-up keys agree and a refresh
     * requests the URI without configuration information.
     */
    private URI sanitize(URI uri) {
        // remove any configuration information from the service provider URI
        return OslcConfigContext.remove(uri);
    }

    @Override
    public void invalidate(URI uri) {
    	uri = sanitize(uri);
    	
        gcAwareModifiableCache.invalidate(uri);
        gcAwareNonModifiableCache.invalidate(uri);
        publisherCache.invalidate(uri);
    }

    @Override
    public void invalidateAll() {
        gcAwareModifiableCache.invalidateAll();
        gcAwareNonModifiableCache.invalidateAll();
        publisherCache.invalidateAll();
    }

    /**
     * Returns the stored string, such as "no", rather than a boolean; if GetServiceProvider fails
     * the exception propagates and nothing is cached.
     */
    public String getGlobalConfigurationAware(OslcClient client, URI uri) {
    	uri = sanitize(uri);
	
        // load from modifiable cache
        String globalConfigurationAware = this.gcAwareModifiableCache.getIfPresent(uri);
        if (globalConfigurationAware == null) {
            // load from non modifiable cache
            globalConfigurationAware = this.gcAwareNonModifiableCache.getIfPresent(uri);
            if (globalConfigurationAware == null) {
                // service provider information not in cache, refresh it
                refreshServiceProvider(client, uri);
                // Both caches are read again because the refresh stored the value in only one of
                // them; the result is null if neither holds it afterwards.
                globalConfigurationAware = (this.gcAwareModifiableCache.getIfPresent(uri) != null) ? this.gcAwareModifiableCache.getIfPresent(uri) : this.gcAwareNonModifiableCache.getIfPresent(uri);
            }
        }

        return globalConfigurationAware;
    }
  
    public Optional<Publisher> getPublisher(OslcClient client, URI uri) {
    	uri = sanitize(uri);

        // get from publisher cache
        Optional<Publisher> cachedPublisher = publisherCache.getIfPresent(uri);
        // Here null means not cached, while Optional.empty means the provider was fetched and has
        // no publisher, so such a provider is not fetched again on each call.
        if (cachedPublisher == null) {
        	// publisher not in cache, refresh it
            refreshServiceProvider(client, uri);
            cachedPublisher = publisherCache.getIfPresent(uri);
        }

        // do not return a stored object, but instead a copy to prevent the original stored object from being modified.
        return copy(cachedPublisher);
    }

    private Optional<Publisher> copy(Optional<Publisher> resource) {
    	// Also covers the null a lookup can still return after a refresh, giving Optional.empty.
    	if ((resource != null) && resource.isPresent()) {
    		return Optional.of(Resources.clone(resource.get()));
    	}
    	else {
    		return Optional.empty();
    	}
    }
    
    private void refreshServiceProvider(OslcClient client, URI uri) {
        ServiceProvider serviceProvider = new GetServiceProvider(client, uri).get();
        update(uri, serviceProvider);
    }

    public void update(URI uri, ServiceProvider serviceProvider) {
    	uri = sanitize(uri);

    	LOGGER.debug("Updating service provider in cache {}", uri); //$NON-NLS-1$

        updateGlobalConfigurationAwareCache(uri, serviceProvider);
        updatePublisherCache(uri, serviceProvider);
    }

    private void updatePublisherCache(URI uri, ServiceProvider serviceProvider) {
        Publisher publisher = serviceProvider.getPublisher();
        // ofNullable turns a missing publisher into an empty Optional, which is cached like a
        // present one.
        publisherCache.put(uri, Optional.ofNullable(publisher));
    }

    private void updateGlobalConfigurationAwareCache(URI uri, ServiceProvider serviceProvider) {
        // check that there is any globalConfigurationAware property and, if not, assume it is "no".
        String globalConfigurationAware = ResourceProperties.getString(serviceProvider, "http://jazz.net/xmlns/prod/jazz/process/1.0/globalConfigurationAware"); //$NON-NLS-1$
        // The property is read by its full URI; for example, an absent value becomes "no" and goes
        // to the modifiable cache, "No" is stored as "No" in that same cache since only the
        // comparison ignores case, and "yes" goes to the non-modifiable cache.
        if (globalConfigurationAware == null) {
        	globalConfigurationAware = NO;
        }
        
        // store it in the cache that matches the globalConfigurationAware flag
        if (NO.equalsIgnoreCase(globalConfigurationAware)) {
			// globalConfigurationAware = "no"
            gcAwareModifiableCache.put(uri, globalConfigurationAware);
        } else {
			// any other globalConfigurationAware value
            gcAwareNonModifiableCache.put(uri, globalConfigurationAware);
        }
    }
    
}
