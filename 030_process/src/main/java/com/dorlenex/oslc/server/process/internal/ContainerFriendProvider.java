/*
 * Wraps another friend provider and hides the friends that the process scheme policies of one
 * container mark as disabled. The policy set is fetched for the container on first need and kept
 * on the instance, so later calls reuse it. Listing copies and filters the delegate's friends, and
 * single lookups turn a disabled friend into empty. Instances come only from of, which rejects a
 * null container or delegate.
 */
package com.dorlenex.oslc.server.process.internal;

import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicies;
import com.dorlenex.oslc.server.process.scheme.model.FriendPolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicySet;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

public class ContainerFriendProvider implements FriendProvider {

	private ProcessSchemePolicySet policies;
	private final FriendProvider delegate;
	private final String container;

	public static ContainerFriendProvider of(String container, FriendProvider delegate) {
		Objects.requireNonNull(container, "container cannot be null");
		Objects.requireNonNull(delegate, "delegate cannot be null");
		return new ContainerFriendProvider(container, delegate);
	}

	private static boolean isFriendDisabled(Friend friend, ProcessSchemePolicySet policies) {
		Optional<FriendPolicy> policy = policies.getFriendPolicy(friend);
		// A friend counts as disabled only when a policy exists for it and its flag is exactly
		// TRUE; a missing policy or a null or false flag keeps it enabled.
		return policy.isPresent() && Boolean.TRUE.equals(policy.get().isFriendDisabled());
	 }

	private ContainerFriendProvider(String container, FriendProvider delegate) {
		this.container = container;
		this.delegate = delegate;
	}

	public FriendProvider getDelegate() {
		return delegate;
	}

	public ProcessSchemePolicySet getProcessSchemePolicySet() {
		if (policies == null) {
			policies = ProcessSchemePolicies.getSchemePolicies(container);
		}
		return policies;
	}

	@Override
	public Collection<Friend> getFriends() {
		Collection<Friend> friends = delegate.getFriends();
		// With no friends the policies are never loaded, and an empty policy set returns the
		// delegate's collection as is without copying.
		if (friends.isEmpty() || getProcessSchemePolicySet().isEmpty()) {
			return friends;
		} else {
			Collection<Friend> enabledFriends = new ArrayList<>(friends);
			// The field is read directly because reaching this branch means
			// getProcessSchemePolicySet() already ran in the condition above and filled it.
			enabledFriends.removeIf(friend -> isFriendDisabled(friend, policies));
			return Collections.unmodifiableCollection(enabledFriends);
		}
	}

	@Override
	public Optional<Friend> getFriend(URI resourceURI) {
		Optional<Friend> delegateFriend = delegate.getFriend(resourceURI);
		// The presence check comes first, so policies are loaded only when the delegate actually
		// found a friend.
		if (delegateFriend.isPresent() && isFriendDisabled(delegateFriend.get(), getProcessSchemePolicySet())) {
			return Optional.empty();
		}
		return delegateFriend;
	}

}
