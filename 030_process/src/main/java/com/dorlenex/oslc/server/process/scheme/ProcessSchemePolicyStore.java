package com.dorlenex.oslc.server.process.scheme;

import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.scheme.model.NativeLinkType;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Represents a policy store for process scheme. */
public abstract class ProcessSchemePolicyStore {

  /**
   * A key names one of four levels: the scheme (all fields null), a friend, a friend's resource
   * type, or a resource type's link type.
   */
  public static final class PolicyKey {

    private static final String MISSING_FRIEND_MSG = "Friend must not be null";

    public static PolicyKey forScheme() {
      return new PolicyKey(null, null, null);
    }

    public static PolicyKey forFriend(Friend friend) {
      Objects.requireNonNull(friend, MISSING_FRIEND_MSG);
      return new PolicyKey(friend.getIdentifier(), null, null);
    }

    public static PolicyKey forResourceType(Friend friend, URI resourceType) {
      Objects.requireNonNull(friend, MISSING_FRIEND_MSG);
      Objects.requireNonNull(resourceType, "Resource type must not be null");
      return new PolicyKey(friend.getIdentifier(), resourceType, null);
    }

    public static PolicyKey forLinkType(Friend friend, URI resourceType, URI linkType) {
      Objects.requireNonNull(friend, MISSING_FRIEND_MSG);
      Objects.requireNonNull(resourceType, "Resource type must not be null");
      Objects.requireNonNull(linkType, "Link type must not be null");
      return new PolicyKey(friend.getIdentifier(), resourceType, linkType);
    }

    private final String friendIdentifier;
    private final URI resourceType;
    private final URI linkType;

    /**
     * Unlike the factories, this constructor checks nothing. It can build combinations the
     * factories never produce, such as a link type without a resource type.
     */
    public PolicyKey(String friendIdentifier, URI resourceType, URI linkType) {
      this.friendIdentifier = friendIdentifier;
      this.resourceType = resourceType;
      this.linkType = linkType;
    }

    public String getFriendIdentifier() {
      return friendIdentifier;
    }

    public URI getResourceType() {
      return resourceType;
    }

    public URI getLinkType() {
      return linkType;
    }

    /**
     * Only the friend identifier decides this; the resource and link types are not consulted.
     */
    boolean isSchemeKey() {
      return Strings.isEmpty(friendIdentifier);
    }

    /**
     * This hashes the same three fields that equals compares, so keys built by the factories or by
     * the constructor can be used as map keys.
     */
    @Override
    public int hashCode() {
      return Objects.hash(friendIdentifier, linkType, resourceType);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof PolicyKey)) {
        return false;
      }
      final PolicyKey other = (PolicyKey) obj;
      return Objects.equals(friendIdentifier, other.friendIdentifier) && //
          Objects.equals(linkType, other.linkType) && //
          Objects.equals(resourceType, other.resourceType);
    }
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(ProcessSchemePolicyStore.class);

  /**
   * This is guarded by the class lock through the synchronized getInstance and setInstance.
   */
  private static ProcessSchemePolicyStore instance;

  /**
   * Returns the policy store to use for this OSLC application. Never returns null.
   * 
   * @return The policy store to use for this OSLC application.
   */
  public synchronized static ProcessSchemePolicyStore getInstance() {
    // Until setInstance receives a non-null store, every call ends in a server error rather than
    // returning null.
    if (instance == null) {
      final String message = "OSLC application is not properly initialized. Please contact your administrator."; // NON-NLS-1$
      final OslcError error = OslcErrors.serverError(Errors.ProcessSchemePolicyStore_NO_INSTANCE_AVAILABLE, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
    return instance;
  }

  /**
   * Registers the policy store to use for this OSLC application.
   * 
   * @param schemePolicyStore The policy store to use for this OSLC application.
   */
  public synchronized static void setInstance(ProcessSchemePolicyStore schemePolicyStore) {
    // Passing null here makes getInstance fail again.
    instance = schemePolicyStore;
  }

  /**
   * Returns the possible link types for the storage process. Default is an empty collection.
   * 
   * @return The link type collection (never <code>null</code>, but can be empty).
   */
  public Collection<NativeLinkType> getNativeLinkTypes() throws ProcessSchemeStoreException {
    // Subclasses override this to expose native link types; callers must accept an empty result.
    return Collections.emptyList();
  }

  /**
   * Obtains the capability/policy association for the given process scheme.
   * 
   * @param schemeUuid The process scheme UUID.
   * @return a mapping from policy keys to capability associated to each policy key. Never null.
   * @throws ProcessSchemeStoreException when a problem occurs in the storage layer.
   */
  public abstract Map<PolicyKey, String> getPolicies(String schemeUuid) throws ProcessSchemeStoreException;

  /**
   * Updates capability/policy association for the given scheme.
   * 
   * @param schemeUuid The process scheme UUID.
   * @param deletePolicies A set of keys for which the association must be deleted. Never null.
   * @param updatePolicies The associations to create. Never null.
   * @throws ProcessSchemeStoreException when a problem occurs in the storage layer.
   */
  public abstract void updatePolicies(String schemeUuid, Collection<PolicyKey> deletePolicies, Map<PolicyKey, String> updatePolicies) throws ProcessSchemeStoreException;

  /**
   * Removes all policies for the given process scheme.
   * 
   * @param schemeUuid the process scheme Uuid.
   * @throws ProcessSchemeStoreException when a storage error occurs.
   */
  public abstract void removePolicies(String schemeUuid) throws ProcessSchemeStoreException;
}
