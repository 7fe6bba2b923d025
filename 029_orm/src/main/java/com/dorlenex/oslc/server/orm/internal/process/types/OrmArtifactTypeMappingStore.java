/*
 * Stores artifact type mappings through JPA, with one row per container and artifact type pair.
 * Each public method opens its own EntityManager in try-with-resources and closes it before
 * returning. Writes run inside Transactions.run. Reads turn entities into ArtifactTypeMappingValue
 * objects through toMappingValue. Any RuntimeException, from the query or from parsing, is wrapped
 * in an ArtifactTypeMappingStoreException whose message names the action and the key involved.
 */
package com.dorlenex.oslc.server.orm.internal.process.types;

import com.dorlenex.oslc.server.orm.internal.Transactions;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStoreException;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaDelete;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Order;
import jakarta.persistence.criteria.Root;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OrmArtifactTypeMappingStore extends ArtifactTypeMappingStore {

    /**
     * This is the entity attribute name used in criteria paths, not the database column name
     * "container".
     */
    private static final String CONTAINER = "containerId";

    private final EntityManagerFactory entityManagerFactory;

    private static ArtifactTypeMappingStoreException containerMappingException(String action, String containerId, RuntimeException cause) {
        String message = MessageFormat.format("Could not {0} mapping for container {1}", action, containerId);
        return new ArtifactTypeMappingStoreException(message, cause);
    }

    /**
     * The placeholders are out of argument order. For action "save", container "c1" and type "t1",
     * the message reads "Could not save mapping for t1 in container c1".
     */
    private static ArtifactTypeMappingStoreException artifactMappingException(String action, String container, String artifactType, RuntimeException cause) {
        String message = MessageFormat.format("Could not {0} mapping for {2} in container {1}", action, container, artifactType);
        return new ArtifactTypeMappingStoreException(message, cause);
    }

    public OrmArtifactTypeMappingStore(EntityManagerFactory entityManagerFactory, ContainerDefaultsProvider containerDefaultsProvider) {
        super(containerDefaultsProvider);
        this.entityManagerFactory = Objects.requireNonNull(entityManagerFactory, "entityManagerFactory must not be null");
    }

    /**
     * The query matches both parts of the primary key, so it returns at most one row.
     * getSingleResultOrNull gives null when no row matches, and Optional.ofNullable turns that
     * into an empty Optional.
     */
    private Optional<ArtifactTypeMappingEntity> fetchMapping(String containerId, String artifactTypeId, EntityManager em) {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<ArtifactTypeMappingEntity> cq = cb.createQuery(ArtifactTypeMappingEntity.class);
        Root<ArtifactTypeMappingEntity> root = cq.from(ArtifactTypeMappingEntity.class);
        cq.select(root).where(cb.and(
                cb.equal(root.get(CONTAINER), containerId),
                cb.equal(root.get("artifactTypeId"), artifactTypeId)));
        return Optional.ofNullable(em.createQuery(cq).getSingleResultOrNull());
    }

    private Stream<ArtifactTypeMappingEntity> fetchMappings(Set<String> containerIds, EntityManager em) {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<ArtifactTypeMappingEntity> cq = cb.createQuery(ArtifactTypeMappingEntity.class);
        Root<ArtifactTypeMappingEntity> root = cq.from(ArtifactTypeMappingEntity.class);
        cq.select(root);

        // An empty set adds no filter, so the query returns the mappings of every container. It
        // does not return nothing.
        if (!containerIds.isEmpty()) {
            cq.where(root.get(CONTAINER).in(containerIds));
        }

        // Results are sorted by container only. Within one container, the order of artifact types
        // is left to the database.
        cq.orderBy(new Order[] { cb.asc(root.get(CONTAINER)) });
        return em.createQuery(cq).getResultStream();
    }

    private ArtifactTypeMappingValue toMappingValue(ArtifactTypeMappingEntity entity) {
        // A null resource type stays null. A string that is not a valid URI makes URI.create throw
        // IllegalArgumentException, which the calling method wraps.
        URI resourceType = entity.getResourceType() == null ? null : URI.create(entity.getResourceType());
        return new ArtifactTypeMappingValue(resourceType, entity.getLinkingPolicies());
    }

    @Override
    public Optional<ArtifactTypeMappingValue> getArtifactTypeMapping(String containerId, String artifactTypeId) throws ArtifactTypeMappingStoreException {
        try (EntityManager em = entityManagerFactory.createEntityManager()) {
            // Optional.map runs right away, so the value is fully built before the EntityManager
            // closes.
            return fetchMapping(containerId, artifactTypeId, em).map(this::toMappingValue);
        } catch (RuntimeException e) {
            throw artifactMappingException("get", containerId, artifactTypeId, e);
        }
    }

    @Override
    public Map<String, Map<String, ArtifactTypeMappingValue>> getContainersMappings(Set<String> containerIds) throws ArtifactTypeMappingStoreException {
        try (EntityManager em = entityManagerFactory.createEntityManager()) {
            // The result stream is consumed by collect while the EntityManager is still open. The
            // outer map is keyed by container and the inner map by artifact type. Containers
            // without rows do not appear as keys. A duplicate artifact type within one container
            // would make toMap throw, but the composite key rules that out.
            return fetchMappings(containerIds, em)
                    .collect(Collectors.groupingBy(
                            ArtifactTypeMappingEntity::getContainerId,
                            Collectors.toMap(ArtifactTypeMappingEntity::getArtifactTypeId, this::toMappingValue)));
        } catch (RuntimeException e) {
            throw new ArtifactTypeMappingStoreException("Could not get artifact type mappings", e);
        }
    }

    @Override
    public void saveArtifactTypeMapping(String containerId, String artifactTypeId, ArtifactTypeMappingValue mapping) throws ArtifactTypeMappingStoreException {
        try (EntityManager em = entityManagerFactory.createEntityManager()) {
            // merge works as an upsert. It inserts a row when none exists for the key, and
            // otherwise overwrites both value columns, including setting them to null.
            Transactions.run(em, () -> {
                ArtifactTypeMappingEntity entity = new ArtifactTypeMappingEntity();
                entity.setContainerId(containerId);
                entity.setArtifactTypeId(artifactTypeId);
                entity.setResourceType(mapping.getResourceType() == null ? null : mapping.getResourceType().toString());
                // Linking policies that Strings.isEmpty treats as empty are stored as null. A
                // later read therefore returns null, not the original value.
                entity.setLinkingPolicies(Strings.isEmpty(mapping.getLinkingPolicies()) ? null : mapping.getLinkingPolicies());
                return em.merge(entity);
            });
        } catch (RuntimeException e) {
            throw artifactMappingException("save", containerId, artifactTypeId, e);
        }
    }

    @Override
    public void removeArtifactTypeMapping(String containerId, String artifactTypeId) throws ArtifactTypeMappingStoreException {
        try (EntityManager em = entityManagerFactory.createEntityManager()) {
            Transactions.run(em, () -> {
                // The lookup and the removal share one transaction and one EntityManager, since
                // remove needs a managed entity. A mapping that does not exist is silently
                // ignored.
                fetchMapping(containerId, artifactTypeId, em).ifPresent(em::remove);
            });
        } catch (RuntimeException e) {
            throw artifactMappingException("remove", containerId, artifactTypeId, e);
        }
    }

    @Override
    public void removeArtifactTypeMappings(String containerId) throws ArtifactTypeMappingStoreException {
        try (EntityManager em = entityManagerFactory.createEntityManager()) {
            Transactions.run(em, () -> {
                CriteriaBuilder cb = em.getCriteriaBuilder();
                // A bulk delete removes all of the container's rows in a single statement without
                // loading them. A container with no rows is not an error.
                CriteriaDelete<ArtifactTypeMappingEntity> delete = cb.createCriteriaDelete(ArtifactTypeMappingEntity.class);
                Root<ArtifactTypeMappingEntity> root = delete.from(ArtifactTypeMappingEntity.class);
                delete.where(cb.equal(root.get(CONTAINER), containerId));
                em.createQuery(delete).executeUpdate();
            });
        } catch (RuntimeException e) {
            // This uses the message that names only the container, because no artifact type is
            // involved.
            throw containerMappingException("remove", containerId, e);
        }
    }
}
