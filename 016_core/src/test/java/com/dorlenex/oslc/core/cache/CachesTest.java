/*
 * Tests the cache factory: a system property that overrides the expiry, compute updating and
 * removing entries, and clustered local caches that share a store through a cluster factory.
 * SharedCacheBuilder plays the cluster factory by keeping one map per title in the static CLUSTER
 * map, so two caches built under one title see each other's writes. The after-each hook resets the
 * cluster factory and the expiry property, because both are process-wide and would otherwise carry
 * into later tests.
 */
package com.dorlenex.oslc.core.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CachesTest {

    /**
     * Stands for a cluster store shared by the instances of a cluster: caches built under one title share their entries.
     */
    private static final Map<String, Map<String, Object>> CLUSTER = new ConcurrentHashMap<>();

    private static class SharedCacheBuilder<V extends Serializable> extends CacheBuilder<String, V> {
        @Override
        @SuppressWarnings("unchecked")
        public Cache<String, V> build(String title) {
            // computeIfAbsent makes a second build under the same title reuse the first map
            // instead of starting an empty one.
            Map<String, Object> store = CLUSTER.computeIfAbsent(title, key -> new ConcurrentHashMap<>());
            return new AbstractCache<String, V>() {
                public V getIfPresent(String key) { return (V) store.get(key); }
                public void put(String key, V value) { store.put(key, value); }
                public void invalidate(String key) { store.remove(key); }
                public void invalidateAll() { store.clear(); }
                // The cast goes through a wildcard because Map<String, Object> cannot be cast
                // straight to Map<String, V>; the result is a view of the live store.
                public Map<String, V> asMap() { return (Map<String, V>) (Map<String, ?>) store; }
                public void cleanUp() { }
            };
        }
    }

    @AfterEach
    void removeClusterFactory() {
        CacheBuilder.setClusterFactory(null);
        System.clearProperty("test.cache.expiry");
    }

    @Test
    void aSystemPropertyOverridesTheExpiryInMilliseconds() {
        // The value "0" replaces the one hour passed below, so an entry expires as soon as it is
        // put and the read finds nothing.
        System.setProperty("test.cache.expiry", "0");
        Cache<String, String> cache = CacheFactory.local(10, 1L, TimeUnit.HOURS, "test.cache.expiry");

        cache.put("key", "value");

        assertNull(cache.getIfPresent("key"));
    }

    @Test
    void computeStoresTheNewValueAndRemovesOnNull() {
        Cache<String, Integer> cache = CacheFactory.local(10, 1L, TimeUnit.HOURS, "test.cache.expiry");

        // The first compute finds no value and stores 1. The second sees 1 and returns 2.
        // Returning null from the third removes the key.
        cache.compute("key", (key, value) -> (value == null) ? 1 : value + 1);
        assertEquals(2, cache.compute("key", (key, value) -> (value == null) ? 1 : value + 1));
        cache.compute("key", (key, value) -> null);

        assertNull(cache.getIfPresent("key"));
    }

    @Test
    void clusteredLocalCachesDropValuesChangedByAnotherInstance() {
        CacheBuilder.setClusterFactory(SharedCacheBuilder::new);
        // Both caches are built under the title "accounts", so the shared builder gives them one
        // store.
        Cache<String, String> instance1 = CacheFactory.clusteredLocal("accounts", 10, 1L, TimeUnit.HOURS, "test.cache.expiry", 0L);
        Cache<String, String> instance2 = CacheFactory.clusteredLocal("accounts", 10, 1L, TimeUnit.HOURS, "test.cache.expiry", 0L);

        instance1.put("key", "v1");
        assertEquals("v1", instance2.get("key", key -> "v1"));
        // instance1 held the key since its put, and instance2 now changes the value. instance1
        // must drop its local copy, while instance2 keeps the computed "v1+v2".
        instance2.compute("key", (key, value) -> value + "+v2");

        assertNull(instance1.getIfPresent("key"));
        assertEquals("v1+v2", instance2.getIfPresent("key"));
    }

}
