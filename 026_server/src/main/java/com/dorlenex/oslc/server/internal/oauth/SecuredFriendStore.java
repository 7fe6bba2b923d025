/*
 * Wraps another friend store so that consumer secrets are encrypted with the security key before
 * they are written and decrypted after they are read. Adding and updating encrypt the given Friend
 * in place and then hand it to the wrapped store. Reads from the wrapped store decrypt each
 * returned Friend in place. Removal passes straight through because it never touches a secret. An
 * IOException from the cipher becomes a ConsumerStoreException that names the consumer key.
 */
package com.dorlenex.oslc.server.internal.oauth;

import com.dorlenex.oslc.server.oauth.FriendStore;
import com.dorlenex.oslc.server.oauth.model.Friend;

import java.io.IOException;
import java.util.Collection;
import java.util.Optional;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;

/**
 * This class wraps a {@link FriendStore} to manage secured Friend store
 */
public class SecuredFriendStore implements FriendStore {

	private final FriendStore store;
	/**
	 * Must be the same key for every read and write, because secrets written under one key can
	 * only be decrypted with that same key.
	 */
	private final String securityKey;

	public SecuredFriendStore(FriendStore store, String securityKey) {
		this.store = store;
		this.securityKey = securityKey;
	}

	@Override
	public void removeFriend(String identifier) throws ConsumerStoreException {
		// this operation does not handle Friend secret. Let's call the delegate store.
		store.removeFriend(identifier);
	}

	@Override
	public Collection<Friend> getAllFriends() throws ConsumerStoreException {
		// decipher all secrets of all friends
		Collection<Friend> securedFriends = store.getAllFriends();
		// Each Friend returned by the wrapped store is changed in place. If one decryption fails,
		// the exception escapes and the collection is never returned.
		for (Friend friend : securedFriends) {
			decipher(friend);
		}
		return securedFriends;
	}

	@Override
	public Optional<Friend> getFriend(String identifier) throws ConsumerStoreException {
		// decipher the secret
		Optional<Friend> friend = store.getFriend(identifier);
		if (friend.isPresent()) {
			decipher(friend.get());
		}
		return friend;
	}

	@Override
	public void updateFriend(Friend friend) throws ConsumerStoreException {
		// encrypt secret
		encrypt(friend);
		// After encrypt, the caller's own Friend object holds the ciphertext, so reusing it after
		// this call sees the encrypted secret rather than the plain one.
		store.updateFriend(friend);
	}

	@Override
	public void addFriend(Friend friend) throws ConsumerStoreException {
		// encrypt secret
		encrypt(friend);
		store.addFriend(friend);
	}

	private void encrypt(Friend friend) throws ConsumerStoreException {
		try {
			// Replaces the plain secret with the output of Secrets.encrypt under securityKey;
			// decipher reverses this with Secrets.decrypt under the same key.
			friend.setConsumerSecret(Secrets.encrypt(friend.getConsumerSecret(), securityKey));
		} catch (IOException e) {
			throw new ConsumerStoreException("Unable to encrypt Friend " + friend.getConsumerKey(), e);
		}
	}

	private void decipher(Friend friend) throws ConsumerStoreException {
		try {
			friend.setConsumerSecret(Secrets.decrypt(friend.getConsumerSecret(), securityKey));
		} catch (IOException e) {
			throw new ConsumerStoreException("Unable to decipher Friend " + friend.getConsumerKey(), e);
		}
	}

}
