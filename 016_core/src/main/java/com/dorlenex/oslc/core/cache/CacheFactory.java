/*
 * Creates caches through CacheBuilder in three kinds: local, cluster, and clustered-local (which
 * takes a threshold). All three pass through configure, which sets write expiry from the given
 * property name, duration and unit. Configure also caps size when a maximum is supplied.
 */
package com.dorlenex.oslc.core.cache;

import java.io.Serializable;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class CacheFactory {

  public static <K, V> Cache<K, V> local(int maximumSize, long duration, TimeUnit timeUnit, String expireProperty) {
    CacheBuilder<K, V> builder = configure(CacheBuilder.local(), expireProperty, duration, timeUnit, Optional.of(maximumSize));
    // A local cache is built under a fixed name, so callers cannot give it one.
    return builder.build("unused-local-cache-name");
  }

  public static <V extends Serializable> Cache<String, V> cluster(String name, long duration, TimeUnit timeUnit, String expireProperty) {
    CacheBuilder<String, V> builder = configure(CacheBuilder.cluster(), expireProperty, duration, timeUnit, Optional.empty());
    return builder.build(name);
  }

  public static <V> Cache<String, V> clusteredLocal(String name, int maximumSize, long duration, TimeUnit timeUnit, String expireProperty, long threshold) {
    CacheBuilder<String, V> builder = configure(CacheBuilder.clusteredLocal(threshold), expireProperty, duration, timeUnit, Optional.of(maximumSize));
    return builder.build(name);
  }

  private static <K, V> CacheBuilder<K, V> configure(CacheBuilder<K, V> builder, String expireProperty, long duration, TimeUnit timeUnit, Optional<Integer> maximumSize) {
    builder.expireAfterWrite(expireProperty, duration, timeUnit);
    // Cluster caches pass an empty Optional, so no maximum size is ever set on them here.
    if (maximumSize.isPresent()) {
      builder.maximumSize(maximumSize.get());
    }
    return builder;
  }

  private CacheFactory() {
    // hidden
  }

}
