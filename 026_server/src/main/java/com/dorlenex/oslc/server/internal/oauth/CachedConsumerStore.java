/*
 * Wraps another consumer store with a read-through cache keyed by consumer key. Lookups check the
 * cache first and fill it from the delegate on a miss, while listing and adding go straight to the
 * delegate. Removal and update drop the affected key so the next lookup reloads it.
 */
package com.dorlenex.oslc.server.internal.oauth;

import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;

import java.io.IOException;
import java.util.Collection;

import net.oauth.OAuthException;
import net.oauth.OAuthMessage;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;

public class CachedConsumerStore implements ConsumerStore {

  private final Cache<String, LyoOAuthConsumer> cache = Caches.consumers(CachedConsumerStore.class.getName());
  
  private final ConsumerStore delegate;
  
  public CachedConsumerStore(ConsumerStore delegate) {
    this.delegate = delegate;
  }
  
  @Override
  public LyoOAuthConsumer getConsumer(OAuthMessage requestMessage) throws OAuthException, IOException {
    // A null from the delegate is not cached, so an unknown key is asked of the delegate again on
    // each call. A consumer added later is therefore picked up without touching the cache.
    LyoOAuthConsumer consumer = cache.getIfPresent(requestMessage.getConsumerKey());
    if (consumer == null) {
      consumer = delegate.getConsumer(requestMessage);
      if (consumer != null) {
        cache.put(requestMessage.getConsumerKey(), consumer);
      }
    }
    return consumer;
  }

  @Override
  public LyoOAuthConsumer getConsumer(String consumerKey) throws ConsumerStoreException {
    LyoOAuthConsumer consumer = cache.getIfPresent(consumerKey);
    if (consumer == null) {
      consumer = delegate.getConsumer(consumerKey);
      if (consumer != null) {
        cache.put(consumerKey, consumer);
      }
    }
    return consumer;
  }

  @Override
  public Collection<LyoOAuthConsumer> getAllConsumers() throws ConsumerStoreException {
    return delegate.getAllConsumers();
  }

  @Override
  public LyoOAuthConsumer addConsumer(LyoOAuthConsumer consumer) throws ConsumerStoreException {
    return delegate.addConsumer(consumer);
  }

  @Override
  public LyoOAuthConsumer removeConsumer(String consumerKey) throws ConsumerStoreException {
    // The delegate is changed before the key is invalidated, so if the delegate throws, the cached
    // entry stays.
    LyoOAuthConsumer consumer = delegate.removeConsumer(consumerKey);
    cache.invalidate(consumerKey);
    return consumer;
  }

  @Override
  public LyoOAuthConsumer updateConsumer(LyoOAuthConsumer consumer) throws ConsumerStoreException {
    LyoOAuthConsumer updatedConsumer = delegate.updateConsumer(consumer);
    // The key is invalidated only when the delegate reports an updated consumer.
    if (updatedConsumer != null) {
      cache.invalidate(consumer.getKey());
    }
    return updatedConsumer;
  }

  @Override
  public void closeConsumerStore() {
    delegate.closeConsumerStore();
  }
}
