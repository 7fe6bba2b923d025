/*
 * Static JPA helpers for a change-feed store that build JPQL by inserting the simple name of the
 * entity class chosen by OrmFeedDomain, either passed in or resolved with
 * OrmFeedDomain.of(feedId), and then run bulk deletes, updates, counts or streamed reads. Base
 * member removal groups seeds by project and by type and splits each group into chunks, so no
 * DELETE carries an unbounded IN list. The base member and change event reads add a WHERE
 * condition only for criteria that are present and bind exactly those parameters. The
 * executeUpdate calls need an active transaction under JPA.
 */
package com.dorlenex.oslc.server.orm.internal.trs;

import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaDelete;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class TrsQueries {
  
  /**
   * Upper bound on seed ids per IN list in one base member DELETE.
   */
  private static final int EVENT_REMOVAL_CHUNK_SIZE = 1000;
  /**
   * Parameter name shared by the stage delete and the stage update, which must match the :stageId
   * placeholder in their JPQL.
   */
  private static final String STAGEID = "stageId";
  
  private TrsQueries() {}

  /**
   * Removes only the control row whose feedId equals the domain's feed identifier.
   */
  static void deleteTrsControl(EntityManager entityManager, OrmFeedDomain domain) {
    entityManager.createQuery("DELETE FROM ServiceControlEntity control WHERE control.feedId = :feedId")
    .setParameter("feedId", domain.getTrsFeedIdentifier())
    .executeUpdate();
  }

  /**
   * The criteria delete has no restriction, so it removes every row of the domain's base member
   * entity, not a subset.
   */
  static void deleteFeedBaseMembers(EntityManager entityManager, OrmFeedDomain domain) {
    CriteriaDelete<? extends BaseMemberEntity> criteriaDelete = entityManager
        .getCriteriaBuilder()
        .createCriteriaDelete(domain.getBaseMemberClass());
    entityManager.createQuery(criteriaDelete).executeUpdate();
  }

  /**
   * Same as the base member wipe: every change event row of the domain's entity is deleted.
   */
  static void deleteFeedChangeEvents(EntityManager entityManager, OrmFeedDomain domain) {
    CriteriaDelete<? extends ChangeEventEntity> criteriaDelete = entityManager
        .getCriteriaBuilder()
        .createCriteriaDelete(domain.getChangeEventClass());
    entityManager.createQuery(criteriaDelete).executeUpdate();
  }

  /**
   * Removes the events of one stage and returns the count. A null stageId compares as unknown in
   * SQL and matches nothing.
   */
  static int deleteFeedChangeEvents(EntityManager entityManager, String feedId, String stageId) {
    String query = MessageFormat.format("DELETE FROM {0} WHERE stageId = :stageId", OrmFeedDomain
        .of(feedId).getChangeEventClass().getSimpleName());
    return entityManager.createQuery(query)
    .setParameter(STAGEID, stageId)
    .executeUpdate();
  }
  
  /**
   * Prunes events up to and including the given order. Rows whose eventOrder is still NULL are
   * never matched, so events not yet ordered survive.
   */
  static int deleteFeedChangeEvents(EntityManager entityManager, String feedId, long order) {
    String query = MessageFormat.format("DELETE FROM {0} WHERE eventOrder <= :order", OrmFeedDomain
        .of(feedId).getChangeEventClass().getSimpleName());
    return entityManager.createQuery(query)
    .setParameter("order", order)
    .executeUpdate();
  }

  /**
   * Sums the counts of one DELETE per chunk. An empty seed list produces no chunks and returns 0.
   */
  private static int deleteBaseMembers(EntityManager entityManager, OrmFeedDomain domain, String projectId, int type,
      List<ResourceSeed> seeds) {
    int removed = 0;
    List<List<ResourceSeed>> partitions = partitionList(seeds, EVENT_REMOVAL_CHUNK_SIZE);
    for (List<ResourceSeed> partitionedResourceSeeds : partitions) {
      if (!partitionedResourceSeeds.isEmpty()) {
        removed += deletePartitionedBaseMembers(entityManager, domain, projectId, type, partitionedResourceSeeds);
      }
    }
    return removed;
  }

  private static int deletePartitionedBaseMembers(EntityManager entityManager, OrmFeedDomain domain, String projectId, int type,
      List<ResourceSeed> seeds) {
    String query = MessageFormat.format("DELETE FROM {0} ", domain.getBaseMemberClass().getSimpleName());
    // Both branches of the project condition reference :resourceProjectId, so the unconditional
    // setParameter below always has a placeholder to bind. JPA rejects binding a name the query
    // does not contain.
    query += QueryClauses.where(QueryClauses.and(
        "resourceSeed IN (:resourceSeedIds)",
        "resourceType = :resourceType",
        (projectId == null) ? ":resourceProjectId IS NULL" : "resourceProjectId = :resourceProjectId"
        ));
    return entityManager.createQuery(query)
        .setParameter("resourceSeedIds", seeds.stream().map(ResourceSeed::getId).toList())
        .setParameter("resourceType", type)
        .setParameter("resourceProjectId", projectId)
        .executeUpdate();
  }

  /**
   * Returns subList views backed by the input, so the input must not be structurally changed while
   * the chunks are in use. For example, 2500 seeds with size 1000 give [0,1000), [1000,2000) and
   * [2000,2500).
   */
  private static <T> List<List<T>> partitionList(List<T> list, int partitionSize) {
    List<List<T>> partitions = new ArrayList<>();
    for (int i = 0; i < list.size(); i += partitionSize) {
      partitions.add(list.subList(i, Math.min(i + partitionSize, list.size())));
    }
    return partitions;
  }

  /**
   * Unstages the events of a stage by nulling stageId. Events that already have an eventOrder then
   * become visible to getChangeEvents without a stage and to countChangeEventSeeds, which both
   * filter on stageId IS NULL.
   */
  static void removeStageId(EntityManager entityManager, String feedId, String stageId) {
    String query = MessageFormat.format("UPDATE {0} SET stageId = NULL WHERE stageId = :stageId",
        OrmFeedDomain.of(feedId).getChangeEventClass().getSimpleName());
    entityManager.createQuery(query).setParameter(STAGEID, stageId).executeUpdate();
  }

  /**
   * Splits seeds first by project and then by type, because each DELETE binds a single project id
   * and a single type. The result is the total number of rows removed, and an empty set returns 0.
   */
  static int removeBaseMembers(EntityManager entityManager, OrmFeedDomain domain, Set<ResourceSeed> baseMembers) {

    int removedBaseMembers = 0;

    // Handle removals by partition in order to avoid having a too long SQL query
    // And also group per project, in order to avoid having 'null' project
    Map<Optional<String>, List<ResourceSeed>> baseMembersPerProject = baseMembers.stream()
        .collect(Collectors.groupingBy(seed -> seed.getProjectAreaId()));
    for (Map.Entry<Optional<String>, List<ResourceSeed>> projectBaseMembers : baseMembersPerProject.entrySet()) {
      // Seeds without a project share the empty-Optional key, and that key turns into a null
      // projectId here.
      String projectId = projectBaseMembers.getKey().orElse(null);

      // Handle each resource type
      Map<Integer, List<ResourceSeed>> baseMembersPerType = projectBaseMembers.getValue().stream()
          .collect(Collectors.groupingBy(ResourceSeed::getType));
      for (Map.Entry<Integer, List<ResourceSeed>> baseMembersPerProjectAndType : baseMembersPerType.entrySet()) {
        int type = baseMembersPerProjectAndType.getKey();
        List<ResourceSeed> resourceSeeds = baseMembersPerProjectAndType.getValue();
        removedBaseMembers += deleteBaseMembers(entityManager, domain, projectId, type, resourceSeeds);
      }
    }

    return removedBaseMembers;
  }

  /**
   * Returns the stored control if one exists, otherwise a new unmanaged instance with only feedId
   * set, which is not stored until the caller persists it.
   */
  static ServiceControlEntity getTrsControl(EntityManager entityManager, String feedId) {
    ServiceControlEntity control = entityManager.find(ServiceControlEntity.class, feedId);
    if (control == null) {
      control = new ServiceControlEntity();
      control.feedId = feedId;
    }
    return control;
  }

  /**
   * Selects events that have neither an order nor a stage, at most batchSize of them. With no
   * ORDER BY, the database decides which rows come back.
   */
  static List<? extends ChangeEventEntity> getChangeEventsToSync(EntityManager entityManager, OrmFeedDomain domain, int batchSize) {
    String query = MessageFormat.format("FROM {0} WHERE eventOrder IS NULL AND stageId IS NULL",
        domain.getChangeEventClass().getSimpleName());
    return entityManager.createQuery(query, domain.getChangeEventClass())
        .setMaxResults(batchSize)
        .getResultList();
  }

  /**
   * Looks up the event at an exact order: an empty Optional when none exists, and an exception
   * from getSingleResultOrNull if several rows share that order.
   */
  static Optional<ChangeEventEntity> getChangeEvent(EntityManager entityManager, OrmFeedDomain domain, long baseCutoffEventOrder) {
    String query = MessageFormat.format("FROM {0} WHERE eventOrder = :baseCutoffEvent", domain.getChangeEventClass().getSimpleName());
    return Optional.ofNullable(
        entityManager.createQuery(query, domain.getChangeEventClass())
        .setParameter("baseCutoffEvent", baseCutoffEventOrder)
        .getSingleResultOrNull()
        );
  }

  /**
   * Pages base members by ascending id, with the starting id inclusive. A size of 50 sets
   * maxResults to 51. The null-project flag adds an IS NULL test with no parameter, and combined
   * with a project id it ANDs both conditions, which excludes every row.
   */
  static Stream<? extends BaseMemberEntity> getBaseMembers(EntityManager entityManager, OrmFeedDomain domain, BaseMembersCriteria criteria) {

    // prepare query
    String request = MessageFormat.format("FROM {0} ", domain.getBaseMemberClass().getSimpleName());
    request += QueryClauses.where(QueryClauses.and(
        criteria.getStartingMemberId().map(minMemberId -> "id >= :minMemberId").orElse(null),
        criteria.getResourceSeedId().map(resourceSeedId -> "resourceSeed = :resourceSeed").orElse(null),
        criteria.getResourceType().map(resourceType -> "resourceType = :resourceType").orElse(null),
        criteria.getResourceProject().map(resourceProject -> "resourceProjectId = :resourceProjectId").orElse(null),
        criteria.isNullResourceProject() ? "resourceProjectId IS NULL" : null
        ));
    // A stable id order is what makes "id >= minMemberId" usable as the start point of the next
    // read.
    request += " ORDER BY id ASC";

    // create query object from request
    TypedQuery<? extends BaseMemberEntity> query = entityManager.createQuery(request, domain.getBaseMemberClass());

    // bind parameters
    criteria.getStartingMemberId().ifPresent(minMemberId -> query.setParameter("minMemberId", minMemberId));
    criteria.getResourceSeedId().ifPresent(resourceSeedId -> query.setParameter("resourceSeed", resourceSeedId));
    criteria.getResourceType().ifPresent(resourceType -> query.setParameter("resourceType", resourceType));
    criteria.getResourceProject().ifPresent(resourceProject -> query.setParameter("resourceProjectId", resourceProject));
    criteria.getSize().ifPresent(size -> query.setMaxResults(size + 1)); // one more result than the requested size

    // get results
    return query.getResultStream();
  }

  /**
   * Returns only ordered events, never those still awaiting an order. With no stageId in the
   * criteria, only unstaged events are returned. occurredAfter is strict, the min and max orders
   * are inclusive, and the sort follows isDescending.
   */
  static Stream<? extends ChangeEventEntity> getChangeEvents(EntityManager entityManager, OrmFeedDomain domain, ChangeEventsCriteria criteria) {

    // prepare query
    String request = MessageFormat.format("FROM {0} ", domain.getChangeEventClass().getSimpleName());
    request += QueryClauses.where(QueryClauses.and(
        "eventOrder IS NOT NULL",
        criteria.stageId().map(stageId -> "stageId = :stageId").orElse("stageId IS NULL"),
        criteria.getResourceSeedId().map(resourceSeedId -> "resourceSeed = :resourceSeed").orElse(null),
        criteria.getResourceType().map(resourceType -> "resourceType = :resourceType").orElse(null),
        criteria.getResourceProject().map(resourceProject -> "resourceProjectId = :resourceProjectId").orElse(null),
        criteria.getOccurredAfter().map(occurredAfter -> "time > :occurredAfter").orElse(null),
        criteria.getType().map(type -> "type = :type").orElse(null),
        criteria.getMinOrder().map(minOrder -> "eventOrder >= :minOrder").orElse(null),
        criteria.getMaxOrder().map(maxOrder -> "eventOrder <= :maxOrder").orElse(null)
        ));
    request += " ORDER BY eventOrder " + (criteria.isDescending() ? "DESC" : "ASC");

    // create query object from request
    TypedQuery<? extends ChangeEventEntity> query = entityManager.createQuery(request, domain.getChangeEventClass());

    // bind parameters
    criteria.stageId().ifPresent(stageId -> query.setParameter("stageId", stageId));
    criteria.getResourceSeedId().ifPresent(resourceSeedId -> query.setParameter("resourceSeed", resourceSeedId));
    criteria.getResourceType().ifPresent(resourceType -> query.setParameter("resourceType", resourceType));
    criteria.getResourceProject().ifPresent(resourceProject -> query.setParameter("resourceProjectId", resourceProject));
    criteria.getOccurredAfter().ifPresent(occurredAfter -> query.setParameter("occurredAfter", occurredAfter));
    // Binds the value returned by getId rather than the type object itself.
    criteria.getType().ifPresent(type -> query.setParameter("type", type.getId()));
    criteria.getMinOrder().ifPresent(minOrder -> query.setParameter("minOrder", minOrder));
    criteria.getMaxOrder().ifPresent(maxOrder -> query.setParameter("maxOrder", maxOrder));
    criteria.getSize().ifPresent(size -> query.setMaxResults(size + 1)); // one more result than the requested size

    // get results
    return query.getResultStream();
  }

  /**
   * Counts unstaged ordered events, or with a since seed only those with a strictly greater order.
   * For example, a since order of 40 counts orders 41 and up. COUNT always yields one row, so
   * getSingleResult does not throw for an empty table.
   */
  static long countChangeEventSeeds(EntityManager entityManager, String feedId, Optional<ChangeEventSeed> since) {
    StringBuilder query = new StringBuilder("SELECT COUNT(changeEvent) FROM ");
    query.append(OrmFeedDomain.of(feedId)
        .getChangeEventClass().getSimpleName());
    query.append(" changeEvent WHERE stageId IS NULL AND eventOrder ");

    // The same Optional check builds the condition here and binds it below, so the placeholder and
    // its parameter always appear together.
    if (since.isPresent()) {
      query.append(" > :sinceOrder");
    } else {
      query.append(" IS NOT NULL");
    }

    TypedQuery<Long> typedQuery = entityManager.createQuery(query.toString(), Long.class);
    if (since.isPresent()) {
      typedQuery.setParameter("sinceOrder", since.get().getOrder());
    }

    return typedQuery.getSingleResult();
  }
}
