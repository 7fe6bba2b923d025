package com.dorlenex.oslc.client.requests.cache;

/**
 * Invalidation contract shared by the singleton caches of this package.
 */
public interface ResourceCache<K> {

    /**
     * Invalidate the cache elements associated to a given URI.
     * @param uri the key of the elements to invalidate
     */
    public void invalidate(K uri);
    
    /**
     * Clear cache elements.
     */
    public void invalidateAll();
    
}
