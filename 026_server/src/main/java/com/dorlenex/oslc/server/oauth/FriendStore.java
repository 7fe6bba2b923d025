package com.dorlenex.oslc.server.oauth;

import com.dorlenex.oslc.server.oauth.model.Friend;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;

/**
 * Store registered service consumers.
 * There is one {@link Friend} entry for each consumer.
 */
public interface FriendStore {

	/**
	 * Get the friend that has the given identifier.
	 * @param identifier the friend identifier
	 * @return the friend or an empty Optional, never null
	 * @throws ConsumerStoreException in case of technical issue (access to underlying storage, connection, etc.)
	 * @throws NullPointerException if identifier is null
	 */
	default Optional<Friend> getFriend(String identifier) throws ConsumerStoreException {
		Objects.requireNonNull(identifier, "Identifier must not be null");
		// simple implementation based on getAllFriends()
		for (Friend friend : getAllFriends()) {
			// Linear scan returning the first match, so duplicate identifiers hide all but the
			// first. Every friend needs a non-null identifier, or this throws
			// NullPointerException.
			if (friend.getIdentifier().equals(identifier)) {
				return Optional.of(friend);
			}
		}
		return Optional.empty();
	}

	/**
	 * Add a friend.
	 * @param friend the friend to add
	 * @throws ConsumerStoreException in case of technical issue (access to underlying storage, connection, etc.)
	 */
	void addFriend(Friend friend) throws ConsumerStoreException;

	/**
	 * Remove a friend.
	 * @param friendId the identifier of the friend to remove
	 * @throws ConsumerStoreException in case of technical issue (access to underlying storage, connection, etc.)
	 */
	void removeFriend(String friendId) throws ConsumerStoreException;

	/**
	 * Update an existing friend.
	 * @param friend the friend to update
	 * @throws ConsumerStoreException in case of technical issue (access to underlying storage, connection, etc.)
	 */
	void updateFriend(Friend friend) throws ConsumerStoreException;

	/**
	 * Get the collection of all the registered friends.
	 * @throws ConsumerStoreException in case of technical issue (access to underlying storage, connection, etc.)
	 */
	Collection<Friend> getAllFriends() throws ConsumerStoreException;

}
