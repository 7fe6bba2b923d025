/*
 * Holds a fixed set of Friends and returns them as a read-only view.
 */
package com.dorlenex.oslc.client.internal.oauth;

import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.FriendProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class FriendProviderImpl implements FriendProvider {

	private final Collection<Friend> friends;
	
	/**
	 * Constructor
	 * @param friends The Friends managed by this provider
	 */
	public FriendProviderImpl(Collection<? extends Friend> friends) {
		// Copying means later changes to the caller's collection do not reach this provider; a
		// null collection throws NullPointerException.
		this.friends = new ArrayList<>(friends);
	}

	@Override
	public Collection<Friend> getFriends() {
		return Collections.unmodifiableCollection(friends);
	}
}
