/*
 * Decorates a consumer store so that secrets are kept encrypted in it: add and update hand the
 * store an encrypted copy, and every read hands back a deciphered copy. Both directions go through
 * Secrets with the same security key and build a fresh LyoOAuthConsumer, so the caller's object is
 * left as it was.
 */
package com.dorlenex.oslc.server.internal.oauth;

import com.dorlenex.oslc.server.oauth.FunctionalUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import net.oauth.OAuthException;
import net.oauth.OAuthMessage;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;

/**
 * Consumer store that keeps the consumer secrets encrypted within the underlying store.
 * Secrets are encrypted with the security key when consumers are added or updated,
 * and deciphered on the fly when consumers are read.
 */
public class SecuredConsumerStore implements ConsumerStore {

  // the store itself, storing and securing secrets
  private final ConsumerStore store;

  // the secret key used to cipher and decipher secrets
  private final String securityKey;

  /** @param securityKey Non-null secret, used to cipher and decipher the secrets */
  public SecuredConsumerStore(ConsumerStore store, String securityKey) {
    this.store = store;
    this.securityKey = securityKey;
  }

  @Override
  public Collection<LyoOAuthConsumer> getAllConsumers() throws ConsumerStoreException {
    // obtain the list of consumers with encrypted secrets
    Collection<LyoOAuthConsumer> securedList = this.store.getAllConsumers();
    // A single consumer that fails to decrypt aborts the whole listing with a
    // ConsumerStoreException, and no partial list is returned.
    Collection<LyoOAuthConsumer> decryptedList = new ArrayList<>();
    try {
      for (LyoOAuthConsumer secured : securedList) {
        LyoOAuthConsumer consumer = getDeciphered(secured);
        // add the consumer with decrypted secret to the list
        decryptedList.add(consumer);
      }
    } catch (IOException e) {
      throw new ConsumerStoreException("Unable to decrypt Consumer", e);
    }
    return decryptedList; // each consumer of this list has its secret deciphered
  }

  @Override
  public LyoOAuthConsumer getConsumer(OAuthMessage requestMessage) throws OAuthException {
    try {
      // The lookup sits inside the try, so an IOException from the store itself is reported as the
      // same OAuthException as a decryption failure.
      LyoOAuthConsumer secured = this.store.getConsumer(requestMessage);
      return getDeciphered(secured);
    } catch (IOException e) {
      throw new OAuthException("Unable to decrypt Consumer", e);
    }
  }

  @Override
  public LyoOAuthConsumer getConsumer(String consumerKey) throws ConsumerStoreException {
    // A null from the store passes through getDeciphered as null.
    LyoOAuthConsumer secured = this.store.getConsumer(consumerKey);
    try {
      return getDeciphered(secured);
    } catch (IOException e) {
      throw new ConsumerStoreException("Unable to decrypt Consumer", e);
    }
  }

  @Override
  public LyoOAuthConsumer addConsumer(LyoOAuthConsumer consumer) throws ConsumerStoreException {
    try {
      LyoOAuthConsumer encrypted = getEncrypted(consumer);
      // The store receives the encrypted copy, and its return value is passed on unchanged.
      return this.store.addConsumer(encrypted);
    } catch (IOException e) {
      throw new ConsumerStoreException("Failed to encrypt consumer secret, Consumer creation aborted", e);
    }
  }

  @Override
  public LyoOAuthConsumer removeConsumer(String consumer) throws ConsumerStoreException {
    // Nothing is deciphered here: the consumer comes back as the store holds it, with its secret
    // in stored form.
    return this.store.removeConsumer(consumer);
  }

  @Override
  public LyoOAuthConsumer updateConsumer(LyoOAuthConsumer consumer) throws ConsumerStoreException {
    try {
      LyoOAuthConsumer encrypted = getEncrypted(consumer);
      return this.store.updateConsumer(encrypted);
    } catch (IOException e) {
      throw new ConsumerStoreException("Failed to encrypt consumer secret, Consumer updating aborted", e);
    }
  }

  @Override
  public void closeConsumerStore() {
    this.store.closeConsumerStore();
  }

  /**
   * Must copy the same fields as getDeciphered: name, provisional and trusted flags, OAuth
   * version, functional user and read-only flag. A field added to only one side would be lost on a
   * store round trip.
   */
  private LyoOAuthConsumer getEncrypted(LyoOAuthConsumer consumer) throws IOException {
    LyoOAuthConsumer encrypted = new LyoOAuthConsumer(consumer.getKey(), Secrets.encrypt(consumer.consumerSecret, this.securityKey));
    encrypted.setName(consumer.getName());
    encrypted.setProvisional(consumer.isProvisional());
    encrypted.setTrusted(consumer.isTrusted());
    encrypted.setOAuthVersion(consumer.getOAuthVersion());
    FunctionalUser.set(encrypted, FunctionalUser.of(consumer));
    copyReadOnlyInto(consumer, encrypted);
    return encrypted;
  }

  private LyoOAuthConsumer getDeciphered(LyoOAuthConsumer consumer) throws IOException {
    if (consumer == null) {
      return null;
    }
    // Deciphering relies on securityKey being the same key that was used when the secret was
    // stored.
    LyoOAuthConsumer deciphered = new LyoOAuthConsumer(consumer.getKey(), Secrets.decrypt(consumer.consumerSecret, this.securityKey));
    deciphered.setName(consumer.getName());
    deciphered.setProvisional(consumer.isProvisional());
    deciphered.setTrusted(consumer.isTrusted());
    deciphered.setOAuthVersion(consumer.getOAuthVersion());
    FunctionalUser.set(deciphered, FunctionalUser.of(consumer));
    copyReadOnlyInto(consumer, deciphered);
    return deciphered;
  }

  private void copyReadOnlyInto(LyoOAuthConsumer consumer, LyoOAuthConsumer copy) {
    // Only a true readOnly property is copied; false or absent leaves the copy without the
    // property.
    if (Boolean.TRUE.equals(consumer.getProperty("http://open-services.net/ns/core#readOnly"))) {
      copy.setProperty("http://open-services.net/ns/core#readOnly", true);
    }
  }
}
