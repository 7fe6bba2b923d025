/*
 * Holds the stored policy values of one process scheme, keyed by PolicyKey, and decodes them on
 * demand into scheme, friend, resource type and link type policy objects. Writes go through a
 * PolicyStoreUpdater: callers queue policies, fillPolicyUpdate diffs each one against the loaded
 * map, and update() sends that diff to the store. Listeners are registered statically and receive
 * each change set on a new thread. They are cleared when DisposeManager disposes. updateTo
 * replaces the whole map and scheme identifier and raises an event only when project areas are
 * given.
 */
package com.dorlenex.oslc.server.process.scheme.model;

import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.core.util.Threads;
import com.dorlenex.oslc.server.core.DisposeManager;
import com.dorlenex.oslc.server.process.internal.scheme.PolicyValueHandler;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicyValue;
import com.dorlenex.oslc.server.process.scheme.InvalidProcessSchemePolicyException;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyChangeSet;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyStore.PolicyKey;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStoreException;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages all process scheme policies and refresh its store when required.
 */
public class ProcessSchemePolicySet {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProcessSchemePolicySet.class);

	/**
	 * @return the process scheme policies for the specified identifier
	 * @throws ProcessSchemeStoreException if the policies cannot be read from the store
	 */
	public static ProcessSchemePolicySet fromStore(String schemeIdentifier, ProcessSchemePolicyStore store) throws ProcessSchemeStoreException {
		Objects.requireNonNull(schemeIdentifier, "Scheme identifier must not be null");
		Objects.requireNonNull(store, "Store must not be null");
		final Map<PolicyKey, String> storedPolicies = store.getPolicies(schemeIdentifier);
		return new ProcessSchemePolicySet(schemeIdentifier, store, storedPolicies);
	}
	
	/**
	 * This listener list is shared by every instance. Registration, removal and notification all
	 * synchronize on the list itself.
	 */
	private static final List<Consumer<ProcessSchemePolicyChangeSet>> PROCESS_SCHEME_POLICY_CHANGE_ACTIONS = new ArrayList<>();
	
	static {
		synchronized(PROCESS_SCHEME_POLICY_CHANGE_ACTIONS) {
			// Registers the list's clear with DisposeManager, so all listeners are dropped when it
			// disposes.
			DisposeManager.getInstance().add(PROCESS_SCHEME_POLICY_CHANGE_ACTIONS::clear);
		}
	}

	public static void onProcessSchemePolicyChangeSet(Consumer<ProcessSchemePolicyChangeSet> action) {
		synchronized(PROCESS_SCHEME_POLICY_CHANGE_ACTIONS) {
			PROCESS_SCHEME_POLICY_CHANGE_ACTIONS.add(action);
		}
	}
	
	public static void offProcessSchemePolicyChangeSet(Consumer<ProcessSchemePolicyChangeSet> action) {
		synchronized(PROCESS_SCHEME_POLICY_CHANGE_ACTIONS) {
			PROCESS_SCHEME_POLICY_CHANGE_ACTIONS.remove(action);
		}
	}

	/**
	 * When listeners exist, each call starts one new thread. That thread runs all listeners in
	 * registration order while holding the list lock, so concurrent on/off calls wait until the
	 * run ends. A RuntimeException from one listener is logged and the remaining listeners still
	 * run.
	 */
	private static void trigger(ProcessSchemePolicyChangeSet changes) {
		if (!PROCESS_SCHEME_POLICY_CHANGE_ACTIONS.isEmpty())
			Threads.getThreadFactory().newThread(() -> {
				synchronized (PROCESS_SCHEME_POLICY_CHANGE_ACTIONS) {
					PROCESS_SCHEME_POLICY_CHANGE_ACTIONS.forEach(consumer -> {
						try {
							consumer.accept(changes);
						} catch (final RuntimeException e) {
							LOGGER.error("ProcessSchemePolicyChangeSet consumer failed", e);
						}
					});
				}
			}).start();
	}

	/**
	 * These labels build the null-check messages, for example "Friend must not be null".
	 */
	private static final String FRIEND = "Friend";

	private static final String LINK_TYPE = "Link Type";

	private static final String RESOURCE_TYPE = "Resource Type";
	private static final String FRIEND_POLICY = "Friend Policy";
	private static final String LINK_TYPE_POLICY = "Link Type Policy";
	private static final String RESOURCE_TYPE_POLICY = "Resource Type Policy";
	private static final String SCHEME_POLICY = "Scheme Policy";
	private String schemeIdentifier;

	private final ProcessSchemePolicyStore store;

	/**
	 * Maps each policy key to its encoded value string. Only updateTo reassigns it; update()
	 * writes to the store without touching it.
	 */
	private Map<PolicyKey, String> storedPolicies;

	/**
	 * Each set has a single updater, whose pending changes accumulate across calls until update()
	 * clears them.
	 */
	private final PolicyStoreUpdater storeUpdater;

	private ProcessSchemePolicySet(String schemeIdentifier, ProcessSchemePolicyStore store, Map<PolicyKey, String> storedPolicies) {
		this.schemeIdentifier = schemeIdentifier;
		this.store = store;
		this.storedPolicies = storedPolicies;
		this.storeUpdater = new PolicyStoreUpdater();
	}

	public boolean isEmpty() {
		return storedPolicies.isEmpty();
	}

	private Optional<String> getPolicyValue(PolicyKey policyKey) {
		return Optional.ofNullable(this.storedPolicies.get(policyKey));
	}

	/**
	 * Every call decodes a fresh policy object from the stored string; the result is empty when no
	 * value exists under the scheme key. The other getters follow the same pattern with their own
	 * keys.
	 */
	public Optional<ProcessSchemePolicy> getSchemePolicy() {
		final PolicyKey policyKey = PolicyKey.forScheme();
		return getPolicyValue(policyKey).map(value -> {
			final ProcessSchemePolicy policy = new ProcessSchemePolicy();
			ProcessSchemePolicyValue.of(value).applyOn(policy);
			return policy;
		});
	}

	public Optional<FriendPolicy> getFriendPolicy(Friend friend) {
		requireNonNull(friend, FRIEND);
		final PolicyKey policyKey = PolicyKey.forFriend(friend);
		return getPolicyValue(policyKey).map(value -> {
			final FriendPolicy policy = new FriendPolicy();
			ProcessSchemePolicyValue.of(value).applyOn(policy);
			return policy;
		});
	}

	public Optional<ResourceTypePolicy> getResourceTypePolicy(Friend friend, URI resourceType) {
		requireNonNull(friend, FRIEND);
		requireNonNull(resourceType, RESOURCE_TYPE);
		final PolicyKey policyKey = PolicyKey.forResourceType(friend, resourceType);
		return getPolicyValue(policyKey).map(value -> {
			final ResourceTypePolicy policy = new ResourceTypePolicy();
			ProcessSchemePolicyValue.of(value).applyOn(policy);
			return policy;
		});
	}

	public Optional<LinkTypePolicy> getLinkTypePolicy(Friend friend, URI resourceType, URI linkType) {
		requireNonNull(friend, FRIEND);
		requireNonNull(resourceType, RESOURCE_TYPE);
		requireNonNull(linkType, LINK_TYPE);
		final PolicyKey policyKey = PolicyKey.forLinkType(friend, resourceType, linkType);
		return getPolicyValue(policyKey).map(value -> {
			final LinkTypePolicy policy = new LinkTypePolicy();
			ProcessSchemePolicyValue.of(value).applyOn(policy);
			return policy;
		});
	}

	public PolicyStoreUpdater storeUpdater() {
		return this.storeUpdater;
	}

	public void updateTo(String newSchemeId, Map<PolicyKey, String> newPolicies, List<String> projectAreas) {
		// A new updater is used, so its pending maps start empty and do not mix with changes
		// queued on storeUpdater().
		new PolicyStoreUpdater().updateTo(newSchemeId, newPolicies, projectAreas);
	}

	private static void requireNonNull(Object object, String name) {
		Objects.requireNonNull(object, name + " must not be null");
	}

	public class PolicyStoreUpdater {

		/**
		 * Removals keep the old value: only the keys go to the store, but the values are passed to
		 * listeners in the change set.
		 */
		private final Map<PolicyKey, String> policiesToRemove = new HashMap<>();

		private final Map<PolicyKey, String> policiesToAdd = new HashMap<>();

		private PolicyStoreUpdater() {
		}

		public PolicyStoreUpdater schemePolicy(ProcessSchemePolicy policy) throws InvalidProcessSchemePolicyException {
			PolicyValueHandler.requireNonNull(policy, SCHEME_POLICY);
			PolicyKey policyKey = PolicyKey.forScheme();
			ProcessSchemePolicyValue policyValue = ProcessSchemePolicyValue.of(policy);
			fillPolicyUpdate(policyKey, policyValue);
			return this;
		}

		public PolicyStoreUpdater friendPolicy(FriendPolicy policy) throws InvalidProcessSchemePolicyException {
			PolicyValueHandler.requireNonNull(policy, FRIEND_POLICY);
			PolicyKey policyKey = PolicyKey.forFriend(policy.getFriend());
			ProcessSchemePolicyValue policyValue = ProcessSchemePolicyValue.of(policy);
			fillPolicyUpdate(policyKey, policyValue);
			return this;
		}

		public PolicyStoreUpdater resourceTypePolicy(Friend friend, ResourceTypePolicy policy)
				throws InvalidProcessSchemePolicyException {
			PolicyValueHandler.requireNonNull(friend, FRIEND);
			PolicyValueHandler.requireNonNull(policy, RESOURCE_TYPE_POLICY);
			PolicyKey policyKey = PolicyKey.forResourceType(friend,
					policy.getResourceType().getValue());
			ProcessSchemePolicyValue policyValue = ProcessSchemePolicyValue.of(policy);
			fillPolicyUpdate(policyKey, policyValue);
			return this;
		}

		public PolicyStoreUpdater linkTypePolicy(Friend friend, URI resourceType, LinkTypePolicy policy)
				throws InvalidProcessSchemePolicyException {
			PolicyValueHandler.requireNonNull(friend, FRIEND);
			PolicyValueHandler.requireNonNull(resourceType, RESOURCE_TYPE);
			PolicyValueHandler.requireNonNull(policy, LINK_TYPE_POLICY);
			PolicyKey policyKey = PolicyKey.forLinkType(friend, resourceType,
					policy.getLinkType().getValue());
			ProcessSchemePolicyValue policyValue = ProcessSchemePolicyValue.of(policy);
			fillPolicyUpdate(policyKey, policyValue);
			return this;
		}
		
		/**
		 * Compares the encoded value with the loaded map. An empty value queues removal of an
		 * existing key and does nothing for an absent one. A new key is queued for addition. A
		 * changed value is queued for both removal and addition, so stored {K:"a"} with "b" gives
		 * remove K→"a" and add K→"b". An equal value queues nothing.
		 */
		private void fillPolicyUpdate(PolicyKey policyKey, ProcessSchemePolicyValue policyValue) {
			String value = policyValue.getValue();
			if (Strings.isEmpty(value)) {
				if (storedPolicies.containsKey(policyKey))
					policiesToRemove.put(policyKey, storedPolicies.get(policyKey));
			} else if (!storedPolicies.containsKey(policyKey)) {
				policiesToAdd.put(policyKey, value);
			} else if (!value.equals(storedPolicies.get(policyKey)) ) {
				policiesToRemove.put(policyKey, storedPolicies.get(policyKey));
				policiesToAdd.put(policyKey, value);
			}
		}

		/**
		 * Writes only when something is pending, and notifies listeners only if the scheme has
		 * project areas; the same identifier is passed as both old and new. The pending maps are
		 * cleared even when nothing was written. If updatePolicies throws, the clears are skipped
		 * and the queue survives.
		 */
		public void update() throws ProcessSchemeStoreException {
			if (!policiesToRemove.isEmpty() || !policiesToAdd.isEmpty()) {
				store.updatePolicies(schemeIdentifier, policiesToRemove.keySet(), policiesToAdd);
				final Collection<String> projectAreas = ProcessSchemeStore.getInstance().getSchemeProjectAreas(schemeIdentifier);
				if (!projectAreas.isEmpty())
					trigger(ProcessSchemePolicyChangeSet.of(schemeIdentifier, schemeIdentifier, policiesToRemove, policiesToAdd, projectAreas));
			}
			policiesToRemove.clear();
			policiesToAdd.clear();
		}

		/**
		 * Builds the full diff between the loaded map and newPolicies. Stored {A:"1",B:"2"} and
		 * new {A:"1",B:"3",C:"4"} give remove B→"2" and add B→"3", C→"4", while A is unchanged.
		 * The copy lets matched keys be removed so only new-only keys remain to add, and it leaves
		 * the caller's map untouched.
		 */
		private void updateTo(String newSchemeId, Map<PolicyKey, String> newPolicies, List<String> projectAreas) {
			if (!projectAreas.isEmpty()) {
				Map<PolicyKey, String> newPoliciesCopy = new HashMap<>(newPolicies);
				storedPolicies.forEach((policyKey, oldValue) -> {
					if (newPoliciesCopy.containsKey(policyKey)) {
						String newValue = newPoliciesCopy.remove(policyKey);
						if (!Objects.equals(oldValue, newValue)) {
							policiesToAdd.put(policyKey, newValue);
							policiesToRemove.put(policyKey, oldValue);
						}
					} else {
						policiesToRemove.put(policyKey, oldValue);
					}
				});
				newPoliciesCopy.forEach(policiesToAdd::put);
				if (!(policiesToRemove.isEmpty() && policiesToAdd.isEmpty()))
					trigger(ProcessSchemePolicyChangeSet.of(schemeIdentifier, newSchemeId, policiesToRemove, policiesToAdd, projectAreas));
			}
			// This runs after the event fires, so the change set carries the old identifier and
			// the new one. The caller's map itself becomes the loaded map, even when projectAreas
			// is empty.
			storedPolicies = newPolicies;
			schemeIdentifier = newSchemeId;
		}
	}

}
