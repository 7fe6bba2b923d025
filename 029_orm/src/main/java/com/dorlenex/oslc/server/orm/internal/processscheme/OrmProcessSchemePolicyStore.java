/*
 * Stores process scheme policies as ProcessSchemePolicyEntity rows through JPA: one row per
 * scheme, optional friend id, optional resource type and optional link type, holding a string
 * value. Each public method opens its own EntityManager, closed by try-with-resources, and wraps
 * any RuntimeException in a ProcessSchemeStoreException naming the scheme. Reads map each row back
 * to a PolicyKey. updatePolicies removes and then adds within a single Transactions.run call, and
 * removePolicies deletes every row of one scheme.
 */
package com.dorlenex.oslc.server.orm.internal.processscheme;

import com.dorlenex.oslc.server.orm.internal.Transactions;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStoreException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OrmProcessSchemePolicyStore extends ProcessSchemePolicyStore {

  /**
   * Creates a fresh EntityManager for each call; no EntityManager is kept between methods.
   */
  private final EntityManagerFactory entityManagerFactory;

  /**
   * Create a process scheme policy store
   * @param entityManagerFactory the entity manager factory
   */
  public OrmProcessSchemePolicyStore(EntityManagerFactory entityManagerFactory) {
    // Fails fast with a NullPointerException when the factory is null.
    this.entityManagerFactory = Objects.requireNonNull(entityManagerFactory, "entityManagerFactory must not be null");
  }

  @Override
  public Map<PolicyKey, String> getPolicies(String schemeIdentifier)
    throws ProcessSchemeStoreException {
    try (EntityManager entityManager = this.entityManagerFactory.createEntityManager()) {
      TypedQuery<ProcessSchemePolicyEntity> entitiesQuery = entityManager.createQuery("SELECT p FROM ProcessSchemePolicyEntity p where schemeId=:schemeId", ProcessSchemePolicyEntity.class);
      entitiesQuery.setParameter("schemeId", schemeIdentifier);
      // The stream is collected inside the try block, so it is consumed while the EntityManager is
      // still open.
      Stream<ProcessSchemePolicyEntity> policies = entitiesQuery.getResultStream();
      // An unknown scheme yields an empty map. toMap throws IllegalStateException when two rows
      // rebuild to equal PolicyKeys, and NullPointerException on a null value; the catch below
      // wraps both.
      return policies.collect(Collectors.toMap(this::getPolicyKey, ProcessSchemePolicyEntity::getValue));
    }
    catch (RuntimeException e) {
      throw new ProcessSchemeStoreException(MessageFormat.format("Could not search existing schemes policies of identifier \"{0}\".", schemeIdentifier), e);
    }
  }

  @Override
  public void updatePolicies(String schemeIdentifier, Collection<PolicyKey> policiesToRemove, Map<PolicyKey, String> policiesToAdd)
    throws ProcessSchemeStoreException {
    try (EntityManager entityManager = this.entityManagerFactory.createEntityManager()) {
      // Removal runs before addition. A key that is both removed and added therefore keeps its new
      // value, since the bulk delete cannot hit the row merged after it.
      Transactions.run(entityManager, () -> {
        removePolicies(entityManager, schemeIdentifier, policiesToRemove);
        addPolicies(entityManager, schemeIdentifier, policiesToAdd);
      });
    }
    catch (RuntimeException e) {
      throw new ProcessSchemeStoreException(MessageFormat.format("Could not update schemes policies of identifier \"{0}\".", schemeIdentifier), e);
    }
  }

  @Override
  public void removePolicies(String schemeIdentifier)
    throws ProcessSchemeStoreException {
    try (EntityManager entityManager = this.entityManagerFactory.createEntityManager()) {
      Transactions.run(entityManager, () -> {
        // This is a bulk JPQL delete that loads no entities; a scheme with no rows simply deletes
        // zero.
        Query query = entityManager.createQuery("DELETE FROM ProcessSchemePolicyEntity p where p.schemeId = :schemeId");
        query.setParameter("schemeId", schemeIdentifier);
        query.executeUpdate();
      });
    }
    catch (RuntimeException e) {
      throw new ProcessSchemeStoreException(MessageFormat.format("Could not delete schemes policies of identifier \"{0}\".", schemeIdentifier), e);
    }
  }

  /**
   * A null resource or link type column stays null instead of reaching URI.create, which rejects
   * null. A malformed stored URI makes URI.create throw IllegalArgumentException, which
   * getPolicies wraps.
   */
  private PolicyKey getPolicyKey(ProcessSchemePolicyEntity entity) {
    String friendIdentifier = entity.getFriendId();
    URI resourceType = entity.getResourceType() == null ? null : URI.create(entity.getResourceType());
    URI linkType = entity.getLinkType() == null ? null : URI.create(entity.getLinkType());
    return new PolicyKey(friendIdentifier, resourceType, linkType);
  }

  /**
   * Merges one new entity per map entry; an empty map adds nothing. Null key parts leave the
   * matching entity fields unset, which is the state the IS NULL conditions in removePolicies look
   * for.
   */
  private void addPolicies(EntityManager entityManager, String schemeIdentifier, Map<PolicyKey, String> policies) {
    for (Map.Entry<PolicyKey, String> policy : policies.entrySet()) {
      // Create policy to add in database
      ProcessSchemePolicyEntity policyEntity = new ProcessSchemePolicyEntity();
      policyEntity.setSchemeId(schemeIdentifier);
      policyEntity.setValue(policy.getValue());
      if (policy.getKey().getFriendIdentifier() != null) {
        policyEntity.setFriendId(policy.getKey().getFriendIdentifier());
      }
      if (policy.getKey().getResourceType() != null) {
        policyEntity.setResourceType(policy.getKey().getResourceType().toString());
      }
      if (policy.getKey().getLinkType() != null) {
        policyEntity.setLinkType(policy.getKey().getLinkType().toString());
      }
      // Add policy in database
      entityManager.merge(policyEntity);
    }
  }

  /**
   * Deletes the rows that match each key exactly. The query shape depends on whether a link type,
   * resource type or friend id is set, checked in that order. Example: a key with friend f1,
   * resource type R and no link type takes the second branch and deletes the scheme's rows with
   * friendId f1, resourceType R and a null linkType.
   */
  private void removePolicies(EntityManager entityManager, String schemeIdentifier, Collection<PolicyKey> policies) {
    for (PolicyKey key : policies) {
      Query query;
      // A null column only matches IS NULL in JPQL, because = :param with null matches nothing.
      // For that reason friendId is bound only when the key has one.
      String friendCondition = key.getFriendIdentifier() == null ? "p.friendId IS NULL" : "p.friendId = :friendId";
      // Precondition: a key with a link type must also have a resource type, because
      // getResourceType().toString() is called here without a check.
      if (key.getLinkType() != null) {
        // Remove specific link type in process scheme
        query = entityManager.createQuery("DELETE FROM ProcessSchemePolicyEntity p where p.schemeId = :schemeId AND " + friendCondition + " AND p.resourceType = :resourceType AND p.linkType = :linkType");
        query.setParameter("schemeId", schemeIdentifier);
        if (key.getFriendIdentifier() != null) {
          query.setParameter("friendId", key.getFriendIdentifier());
        }
        query.setParameter("resourceType", key.getResourceType().toString());
        query.setParameter("linkType", key.getLinkType().toString());
      }
      else if (key.getResourceType() != null) {
        // Remove specific resource type policy in process scheme
        query = entityManager.createQuery("DELETE FROM ProcessSchemePolicyEntity p where p.schemeId = :schemeId AND " + friendCondition + " AND p.resourceType = :resourceType AND p.linkType IS NULL");
        query.setParameter("schemeId", schemeIdentifier);
        if (key.getFriendIdentifier() != null) {
          query.setParameter("friendId", key.getFriendIdentifier());
        }
        query.setParameter("resourceType", key.getResourceType().toString());
      }
      else if (key.getFriendIdentifier() != null) {
        // Remove specific friend policy in process scheme
        query = entityManager.createQuery("DELETE FROM ProcessSchemePolicyEntity p where p.schemeId = :schemeId AND p.friendId = :friendId AND p.resourceType IS NULL AND p.linkType IS NULL");
        query.setParameter("schemeId", schemeIdentifier);
        query.setParameter("friendId", key.getFriendIdentifier());
      }
      else {
        // Remove scheme-wide policy in process scheme
        query = entityManager.createQuery("DELETE FROM ProcessSchemePolicyEntity p where p.schemeId = :schemeId AND p.friendId IS NULL AND p.resourceType IS NULL AND p.linkType IS NULL");
        query.setParameter("schemeId", schemeIdentifier);
      }
      // Each key runs its own delete, and a key that matches no row deletes nothing without
      // raising an error.
      query.executeUpdate();
    }
  }
}
