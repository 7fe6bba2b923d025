/*
 * Persists OAuth friends through JPA, converting between the Friend model and FriendEntity with
 * toOslc and fromOslc. Each public method opens its own EntityManager in try-with-resources, so
 * calls share nothing but the factory. Any RuntimeException is wrapped in a ConsumerStoreException
 * whose message names the friend or identifier. Writes go through Transactions.run, while the read
 * runs without one.
 */
package com.dorlenex.oslc.server.orm.internal.friends;

import com.dorlenex.oslc.server.oauth.FriendStore;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.oslc.server.orm.internal.Transactions;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;

/**
 * A {@link FriendStore} that uses a JPA entity manager factory.
 */
public class OrmFriendStore implements FriendStore {

    /**
     * Dependencies
     */
    private final EntityManagerFactory entityManagerFactory;

    /**
     * Constructor.
     * 
     * @param entityManagerFactory  an entity manager factory. Cannot be null.
     * @throws NullPointerException if entityManagerFactory is null.
     */
    public OrmFriendStore(EntityManagerFactory entityManagerFactory) {
        this.entityManagerFactory = Objects.requireNonNull(entityManagerFactory, "entityManagerFactory must not be null");
    }

    @Override
    @SneakyThrows
    public Collection<Friend> getAllFriends() throws ConsumerStoreException {
        try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
            Stream <FriendEntity> entities = entityManager.createQuery("SELECT f FROM FriendEntity f", FriendEntity.class).getResultStream();
            // toList consumes the stream here, while the entity manager is still open, because the
            // result stream reads from it. A conversion failure, such as a malformed stored root
            // services URI, is also caught and wrapped by this block.
            return entities.map(this::toOslc).toList();
        } catch (RuntimeException e) {
            throw new ConsumerStoreException("Could not get all friends", e);
        }
    }

    @Override
    @SneakyThrows
    public void addFriend(Friend friend) throws ConsumerStoreException {
        // Conversion runs before the try, so a failure here, for example a null root services URI,
        // propagates as is rather than as a ConsumerStoreException.
        FriendEntity friendEntity = fromOslc(friend);
        try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
            // call merge to support both addFriend and updateFriend
            Transactions.run(entityManager, () -> entityManager.merge(friendEntity));
        } catch (RuntimeException e) {
            var message = MessageFormat.format("Could not create friend {0}", friend.getTitle());
            throw new ConsumerStoreException(message, e);
        }
    }

    @Override
    @SneakyThrows
    public void removeFriend(String identifier) throws ConsumerStoreException {
        try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
            // Lookup and removal share one entity manager because remove needs the managed
            // instance that find returned. An unknown identifier makes the call a silent no-op.
            var friend = find(entityManager, identifier);
            if (friend.isPresent()) {
                Transactions.run(entityManager, () -> entityManager.remove(friend.get()));
            }
        } catch (RuntimeException e) {
            var message = MessageFormat.format("Could not delete friend with identifier {0}", identifier);
            throw new ConsumerStoreException(message, e);
        }
    }

    @Override
    @SneakyThrows
    public void updateFriend(Friend friend) throws ConsumerStoreException {
        try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
            // Unlike addFriend, conversion sits inside the try, so conversion failures are wrapped
            // too.
            FriendEntity friendEntity = fromOslc(friend);
            // call merge to support both addFriend and updateFriend
            Transactions.run(entityManager, () -> entityManager.merge(friendEntity));
        } catch (RuntimeException e) {
            var message = MessageFormat.format("Could not update friend {0}", friend.getTitle());
            throw new ConsumerStoreException(message, e);
        }
    }

    private Optional<FriendEntity> find(EntityManager entityManager, String identifier) {
        // EntityManager.find returns null when no row has that primary key, which becomes an empty
        // Optional. A null identifier makes find throw IllegalArgumentException, which the caller
        // wraps.
        return Optional.ofNullable(entityManager.find(FriendEntity.class, identifier));
    }

    private Friend toOslc(FriendEntity entity) {
        var result = new Friend();
        result.setIdentifier(entity.getIdentifier());
        result.setTitle(entity.getTitle());
        // The root services URI is stored as text; URI.create throws IllegalArgumentException if
        // the stored string is not a valid URI.
        result.setRootServices(URI.create(entity.getRootServices()));
        result.setConsumerKey(entity.getConsumerKey());
        result.setConsumerSecret(entity.getConsumerSecret());
        result.setReadOnly(entity.isReadOnly());
        return result;
    }

    private FriendEntity fromOslc(Friend friend) {
        var result = new FriendEntity();
        result.setIdentifier(friend.getIdentifier());
        result.setTitle(friend.getTitle());
        // This is the inverse of toOslc: the URI is written in its string form so it round-trips
        // through URI.create.
        result.setRootServices(friend.getRootServices().toString());
        result.setConsumerKey(friend.getConsumerKey());
        result.setConsumerSecret(friend.getConsumerSecret());
        result.setReadOnly(friend.isReadOnly());
        return result;
    }

}
