package com.dorlenex.oslc.server.oauth;

import com.dorlenex.oslc.server.internal.oauth.SecuredConsumerStore;
import com.dorlenex.oslc.server.internal.oauth.SecuredFriendStore;

import java.util.Objects;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;

/**
 * Helper class to wrap a {@link ConsumerStore} or a {@link FriendStore} into a store with encryption and decryption.
 */
public class Stores {

  /**
   * Holds only static factory methods, so it is never instantiated.
   */
  private Stores() {
  }

  /**
   * Wraps a {@link ConsumerStore} delegate into an encrypted store with secret keys.
   * 
   * @param store  The consumer store used to delegate operations to.
   * @param key The encryption key used to secure OAuth secrets from the store (for example, the consumer secret).
   * @return An instance of the {@link ConsumerStore} that stores secrets in an encrypted way using {@code key}.
   */
  public static ConsumerStore secure(ConsumerStore store, String key) {
    // Nulls are rejected here, when the wrapper is wired up, rather than later on the first store
    // operation that needs the store or the key.
    Objects.requireNonNull(store, "The store cannot be null");
    Objects.requireNonNull(key, "The encryption key cannot be null");
    return new SecuredConsumerStore(store, key);
  }

  /**
   * Wraps a {@link FriendStore} delegate into an encrypted store with secret keys.
   * 
   * @param store  The friend store used to delegate operations to.
   * @param key The encryption key used to secure OAuth secrets from the store (for example, the consumer secret).
   * @return An instance of the {@link FriendStore} that stores secrets in an encrypted way using {@code key}.
   */
  public static FriendStore secure(FriendStore store, String key) {
    // Same null checks as the consumer overload, applied to the friend store and its key.
    Objects.requireNonNull(store, "The store cannot be null");
    Objects.requireNonNull(key, "The encryption key cannot be null");
    return new SecuredFriendStore(store, key);
  }

}
