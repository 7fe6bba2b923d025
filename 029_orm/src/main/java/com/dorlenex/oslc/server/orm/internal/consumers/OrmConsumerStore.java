/*
 * Stores OAuth consumers for the Lyo OAuth layer in a database through JPA. Each public method
 * opens its own entity manager from the factory, closes it when done, and turns any
 * RuntimeException into a ConsumerStoreException whose message carries the key or name. Writes
 * convert the library consumer to a ConsumerEntity with fromOslc and merge it through
 * Transactions.run. Reads look rows up by primary key and convert them back with toOslc, so the
 * readOnly property and the functional user travel between the two forms.
 */
package com.dorlenex.oslc.server.orm.internal.consumers;

import com.dorlenex.oslc.server.oauth.FunctionalUser;
import com.dorlenex.oslc.server.orm.internal.Transactions;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import net.oauth.OAuthException;
import net.oauth.OAuthMessage;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;

public class OrmConsumerStore implements ConsumerStore {

  private final EntityManagerFactory entityManagerFactory;

  public OrmConsumerStore(EntityManagerFactory entityManagerFactory) {
    this.entityManagerFactory =
        Objects.requireNonNull(entityManagerFactory, "entityManagerFactory must not be null");
  }

  @Override
  public LyoOAuthConsumer getConsumer(OAuthMessage requestMessage) throws OAuthException, IOException {
    // Only the consumer key of the request is used; the lookup and its error wrapping are those of
    // the key-based overload.
    return getConsumer(requestMessage.getConsumerKey());
  }

  @Override
  public Collection<LyoOAuthConsumer> getAllConsumers() throws ConsumerStoreException {
    try {
      try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
        final Collection<LyoOAuthConsumer> consumers = new ArrayList<>();
        final Stream<ConsumerEntity> entities =
            entityManager.createQuery("SELECT c FROM ConsumerEntity c", ConsumerEntity.class).getResultStream();
        // The stream is drained into the list inside the try, before the entity manager that backs
        // it is closed.
        entities.map(this::toOslc).forEach(consumers::add);
        return consumers;
      }
    } catch (RuntimeException e) {
      throw new ConsumerStoreException("Could not get all consumers", e);
    }
  }

  @Override
  public LyoOAuthConsumer getConsumer(String consumerKey) throws ConsumerStoreException {
    try {
      try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
        return getConsumer(entityManager, consumerKey);
      }
    } catch (RuntimeException e) {
      final String message = MessageFormat.format("Could not get consumer with key {0}", consumerKey);
      throw new ConsumerStoreException(message, e);
    }
  }

  @Override
  public LyoOAuthConsumer addConsumer(LyoOAuthConsumer consumer) throws ConsumerStoreException {
    try {
      try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
        final ConsumerEntity consumerEntity = fromOslc(consumer);
        // merge inserts a new row or overwrites the row with the same key, so adding an existing
        // key replaces it rather than failing.
        Transactions.run(entityManager, () -> entityManager.merge(consumerEntity));
        // Reads the consumer back by key through the same entity manager, so the caller gets the
        // stored form, for example with readOnly reduced to true or false.
        return getConsumer(entityManager, consumer.getKey());
      }
    } catch (RuntimeException e) {
      final String message = MessageFormat.format("Could not create consumer {0}", consumer.getName());
      throw new ConsumerStoreException(message, e);
    }
  }

  @Override
  public LyoOAuthConsumer removeConsumer(String consumerKey) throws ConsumerStoreException {
    try {
      try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
        // A missing key is not an error: the method returns null and runs no transaction.
        Optional<ConsumerEntity> found = find(entityManager, consumerKey);
        if (found.isPresent()) {
          Transactions.run(entityManager, () -> entityManager.remove(found.get()));
          // The removed entity is still held in memory, so it can be converted after the delete
          // and returned to the caller.
          return toOslc(found.get());
        } else {
          return null;
        }
      }
    } catch (RuntimeException e) {
      final String message = MessageFormat.format("Could not delete consumer with key {0}", consumerKey);
      throw new ConsumerStoreException(message, e);
    }
  }

  @Override
  public LyoOAuthConsumer updateConsumer(LyoOAuthConsumer consumer) throws ConsumerStoreException {
    try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
      final ConsumerEntity consumerEntity = fromOslc(consumer);
      // Same merge as addConsumer, so an unknown key creates a new row instead of failing.
      Transactions.run(entityManager, () -> entityManager.merge(consumerEntity));
      return getConsumer(entityManager, consumer.getKey());
    } catch (RuntimeException e) {
      final String message = MessageFormat.format("Could not update consumer {0}", consumer.getName());
      throw new ConsumerStoreException(message, e);
    }
  }

  @Override
  public void closeConsumerStore() {
    // NB: we don't need to close anything (connections are managed individually)
  }

  private Optional<ConsumerEntity> find(EntityManager entityManager, String consumerKey) {
    return Optional.ofNullable(entityManager.find(ConsumerEntity.class, consumerKey));
  }

  private LyoOAuthConsumer getConsumer(EntityManager entityManager, String consumerKey) {
    // Maps an absent row to null, so the public lookups return null for an unknown key rather than
    // throwing.
    return find(entityManager, consumerKey).map(this::toOslc).orElse(null);
  }

  private LyoOAuthConsumer toOslc(ConsumerEntity consumerEntity) {
    final var consumer = new LyoOAuthConsumer(consumerEntity.getConsumerKey(), consumerEntity.getConsumerSecret());
    consumer.setName(consumerEntity.getName());
    // A null column reads as false, so a row with provisional or trusted unset behaves as false.
    consumer.setProvisional(Boolean.TRUE.equals(consumerEntity.isProvisional()));
    consumer.setTrusted(Boolean.TRUE.equals(consumerEntity.isTrusted()));
    // Passes readOnly through as stored, null included; fromOslc later writes false for anything
    // that is not Boolean true.
    consumer.setProperty("http://open-services.net/ns/core#readOnly", consumerEntity.isReadOnly());
    // No functional user is attached when the column is null.
    if (consumerEntity.getFunctionalUser() != null) {
      final FunctionalUser functionalUser = new FunctionalUser(consumerEntity.getFunctionalUser());
      FunctionalUser.set(consumer, Optional.of(functionalUser));
    }
    return consumer;
  }

  private ConsumerEntity fromOslc(LyoOAuthConsumer consumer) {
    final var consumerEntity = new ConsumerEntity();
    consumerEntity.setName(consumer.getName());
    consumerEntity.setConsumerKey(consumer.getKey());
    consumerEntity.setConsumerSecret(consumer.consumerSecret);
    consumerEntity.setProvisional(consumer.isProvisional());
    consumerEntity.setTrusted(consumer.isTrusted());
    // Example: a property of Boolean.TRUE stores true, while null, Boolean.FALSE or the string
    // "true" all store false.
    consumerEntity.setReadOnly(isReadOnly(consumer));
    final Optional<FunctionalUser> functionalUser = FunctionalUser.of(consumer);
    if (functionalUser.isPresent()) {
      // Only the identifier is stored; without a functional user the column stays null.
      consumerEntity.setFunctionalUser(functionalUser.get().getIdentifier());
    }
    return consumerEntity;
  }

  private boolean isReadOnly(LyoOAuthConsumer consumer) {
    final Object readOnlyProperty = consumer.getProperty("http://open-services.net/ns/core#readOnly");
    if (readOnlyProperty instanceof Boolean) {
      final boolean readOnly = (Boolean) readOnlyProperty;
      if (readOnly) {
        return true;
      }
    }
    return false;
  }
}
