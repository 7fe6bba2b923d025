/*
 * Reads Jira project data from a relational database through JPA criteria queries. Project
 * references are resolved into lists in batches, while associations, remote links, GC versions and
 * link-type deliverable mappings are streamed one record at a time into the caller's consumer, and
 * each of those four methods returns how many records it delivered. Each query runs in an
 * EntityManager opened in try-with-resources, so calls share nothing but the factory built in the
 * constructor, which close shuts down. Persistence failures are rethrown wrapped in
 * DataProviderException.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.provider;

import com.dorlenex.oslc.app.jira_cloud.core.config.DbConfig;
import com.dorlenex.oslc.app.jira_cloud.core.model.LinkType;
import com.dorlenex.oslc.app.jira_cloud.core.model.ProjectRef;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.AssociationType;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.GcVersion;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.LinkTypeDeliverable;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.ProjectAssociation;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.RemoteLink;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.GcVersionEntity;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.JiraIssueEntity;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.JiraProjectEntity;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.LinkTypeDeliverableEntity;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.ProjectAssociationEntity;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.ProjectVersionEntity;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.RemoteLinkEntity;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.hibernate.SessionFactorySupplier;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.JoinType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of inventory data provider based on a database being read using JPA
 * (Jakarta Persistence API).
 * <p>
 * Projects are resolved in batches of at most {@code batchSize} entries.
 */
public class DbDataProvider implements DataProvider {

	private static final Logger   LOGGER     = LoggerFactory.getLogger(DbDataProvider.class);

	/**
	 * These strings are JPA attribute names of the entity classes, not column names, so renaming
	 * an entity attribute means changing them here; a mismatch shows up only at runtime, when the
	 * criteria path is built.
	 */
	private static final String FIELD_ID                = "id";
	private static final String FIELD_ASSOCIATION_TYPE  = "associationType";
	private static final String FIELD_APPLICATION_TYPE  = "applicationType";
	private static final String FIELD_DETAILS           = "details";
	private static final String FIELD_ISSUE_ID          = "issueId";
	private static final String FIELD_PKEY              = "pkey";
	private static final String FIELD_PROJECT_ID        = "projectId";
	private static final String FIELD_REMOTE_PROJECT    = "remoteProject";
	private static final String FIELD_TITLE             = "title";
	private static final String FIELD_URL               = "url";
	private static final String FIELD_VERSION_ID        = "versionId";

	private final EntityManagerFactory emf;
	/**
	 * Caps how many values go into one IN list; partition only advances when this is positive.
	 */
	private final int batchSize;

	/**
	 * The entity manager factory is built once here and reused by every query until close.
	 */
	public DbDataProvider(DbConfig cfg) {
		this.batchSize = cfg.batchSize();
		this.emf = new SessionFactorySupplier(cfg).get();
		LOGGER.info("DbDataProvider initialised -> {} (batchSize={})", cfg.url(), batchSize);
	}


	@Override
	public List<ProjectRef> findMigratedProjects(Set<Long> migratedProjectIds) {
		// An empty input returns an immutable empty list without touching the database.
		if (migratedProjectIds.isEmpty()) {
			LOGGER.warn("No migrated project IDs provided — no projects to index");
			return List.of();
		}
		LOGGER.debug("Resolving migrated project refs for {} ID(s)", migratedProjectIds.size());
		List<ProjectRef> result = new ArrayList<>(migratedProjectIds.size());
		// Copying the set into a list gives partition an indexable sequence; for example 250 ids
		// with batchSize 100 produce three queries of 100, 100 and 50 ids.
		for (List<Long> batch : partition(new ArrayList<>(migratedProjectIds), batchSize)) {
			try (var em = emf.createEntityManager()) {
				var cb = em.getCriteriaBuilder();
				// Query the project row itself
				var cq = cb.createQuery(JiraProjectEntity.class);
				var proj = cq.from(JiraProjectEntity.class);
				// Ordering by pkey holds only within one batch; across batches the order follows
				// the set's iteration order.
				cq.select(proj)
						.where(proj.get(FIELD_ID).in(batch))
						.orderBy(cb.asc(proj.get(FIELD_PKEY)));
				// Ids with no project row are simply absent, so the result can be shorter than the
				// input, as the closing log line reports.
				em.createQuery(cq).getResultList().forEach(p ->
						result.add(new ProjectRef(p.getPkey(), p.getId())));
			} catch (Exception ex) {
				// A failure in any batch aborts the whole call, and refs gathered from earlier
				// batches are discarded.
				throw new DataProviderException("Failed to resolve migrated project refs for batch " + batch, ex);
			}
		}
		LOGGER.info("Found {}/{} migrated project(s) in DC database", result.size(), migratedProjectIds.size());
		return result;
	}


	@Override
	public List<ProjectRef> resolveProjectRefs(Set<String> projectKeys) {
		if (projectKeys.isEmpty()) {
			LOGGER.warn("No project IDs provided — no projects to index");
			return List.of();
		}
		LOGGER.debug("Resolving project refs for {} key(s)", projectKeys.size());
		List<ProjectRef> result = new ArrayList<>(projectKeys.size());
		for (List<String> batch : partition(new ArrayList<>(projectKeys), batchSize)) {
			try (var em = emf.createEntityManager()) {
				var cb = em.getCriteriaBuilder();
				var cq = cb.createQuery(JiraProjectEntity.class);
				var proj = cq.from(JiraProjectEntity.class);
				// There is no ORDER BY here, so the result order is whatever the database returns.
				cq.select(proj).where(proj.get(FIELD_PKEY).in(batch));
				em.createQuery(cq).getResultList().forEach(p ->
						result.add(new ProjectRef(p.getPkey(), p.getId())));
			} catch (Exception ex) {
				throw new DataProviderException("Failed to resolve project refs for batch " + batch, ex);
			}
		}
		LOGGER.info("Resolved {}/{} project key(s)", result.size(), projectKeys.size());
		return result;
	}

	/**
	 * INNER JOIN with the remote project of each association. The 'associationType' string is
	 * mapped to an {@link AssociationType}; unknown or non-indexable types are skipped.
	 */
	@Override
	public Long findProjectAssociationsByProject(ProjectRef project, Consumer<ProjectAssociation> consumer) {
		LOGGER.debug("Querying project associations for project {} from DB", project);
		try (var em = emf.createEntityManager()) {
			var cb = em.getCriteriaBuilder();
			var cq = cb.createTupleQuery();
			var assoc  = cq.from(ProjectAssociationEntity.class);
			// The inner join drops any association whose remote project row does not exist.
			var remote = assoc.join(FIELD_REMOTE_PROJECT, JoinType.INNER);
			// Tuple positions 0 to 5 are read back by index in the mapper below, so their order
			// must stay in step; the project id is compared as a string because the association
			// stores it as one, as the String read at position 1 shows.
			cq.select(cb.tuple(
							assoc.get(FIELD_ID),
							assoc.get(FIELD_PROJECT_ID),
							assoc.get(FIELD_ASSOCIATION_TYPE),
							remote.get(FIELD_URL),
							remote.get(FIELD_TITLE),
							remote.get(FIELD_DETAILS)
					))
					.where(cb.equal(assoc.get(FIELD_PROJECT_ID), project.id().toString()))
					.orderBy(cb.asc(assoc.get(FIELD_ID)));
			// An AtomicLong serves as a mutable counter the lambdas can update while the local
			// variable stays effectively final.
			AtomicLong counter = new AtomicLong();
			// The result stream must be fully consumed before the EntityManager closes, which the
			// terminal forEach inside the try block ensures.
			em.createQuery(cq).getResultStream()
					.map(t -> {
						String linkType = t.get(2, String.class);
						AssociationType type;
						try {
							// An unrecognised legacy name raises IllegalArgumentException; the row
							// becomes null and is filtered out, so it never reaches the consumer
							// or the count.
							type = AssociationType.fromLegacyName(linkType);
						} catch (IllegalArgumentException iae) {
							LOGGER.warn("unknown association type {}, skipping", linkType);
							return null;
						}
						if (type.isIndexable()) {
							// The record carries the type's identifier rather than the raw legacy
							// string read from the row.
							return new ProjectAssociation(
									t.get(0, Long.class),
									t.get(1, String.class),
									type.getIdentifier(),
									t.get(3, String.class),
									t.get(4, String.class),
									t.get(5, String.class)
							);
						} else {
							LOGGER.debug("not indexable association type {}, skipping", type.getIdentifier());
							return null;
						}
					})
					.filter(Objects::nonNull)
					.forEach(association -> {
						// An exception thrown by the consumer stops the stream and is rethrown as
						// DataProviderException by the catch below; that record is not counted.
						consumer.accept(association);
						counter.incrementAndGet();
					});
			LOGGER.info("Found {} project association(s) for project {}", counter.get(), project);
			return counter.get();
		} catch (Exception ex) {
			throw new DataProviderException(
					"Failed to query project associations for project " + project + " from DB", ex);
		}
	}

	/**
	 * Retrieve RemoteLinks when:
	 * <p>
	 * 1 - The remote link issue id is present in an issue of the requested project
	 * 2 - The remote link application type is 'com.dorlenex.oslc.app.jira'
	 * </p>
	 */
	@Override
	public Long findRemoteLinksByProject(ProjectRef project, Consumer<RemoteLink> consumer) {
		LOGGER.debug("Querying remotelinks for project {} from DB", project);
		try (var em = emf.createEntityManager()) {
			// The query is built and run on the same EntityManager, since the returned TypedQuery
			// is bound to it.
			var query = buildRemoteLinkQuery(em, project.id());
			AtomicLong counter = new AtomicLong();
			query.getResultStream().forEach(link -> {
				consumer.accept(new RemoteLink(
						link.getId(),
						link.getIssueId(),
						link.getRelationship(),
						link.getUrl(),
						link.getTitle()
				));
				counter.incrementAndGet();
			});
			LOGGER.info("Found {} remotelink(s) for project {}", counter.get(), project);
			return counter.get();
		} catch (Exception ex) {
			throw new DataProviderException(
					"Failed to query remotelinks for project " + project + " from DB", ex);
		}
	}

	/**
	 * Two roots form a cross product that the second WHERE condition turns into a join, so only
	 * project versions that have a GC row are returned. Only PersistenceException is wrapped here,
	 * so an exception from the consumer propagates unchanged, and unlike the other stream methods
	 * no summary is logged.
	 */
	@Override
	public Long findGcVersionsByProject(ProjectRef project, Consumer<GcVersion> consumer) {
		LOGGER.debug("Querying GC versions for project {} from DB", project);
		try (var em = emf.createEntityManager()) {
			var cb = em.getCriteriaBuilder();
			var cq = cb.createTupleQuery();
			var v  = cq.from(ProjectVersionEntity.class);
			var ga = cq.from(GcVersionEntity.class);
			cq.select(cb.tuple(v, ga))
					.where(cb.equal(v.get(FIELD_PROJECT_ID),  project.id()),
							cb.equal(ga.get(FIELD_VERSION_ID), v.get(FIELD_ID)));
			AtomicLong counter = new AtomicLong();
			em.createQuery(cq).getResultStream()
					.forEach(row -> {
						var pv = row.get(0, ProjectVersionEntity.class);
						var ga2 = row.get(1, GcVersionEntity.class);
						// The project id comes from the requested ref, not from the row.
						GcVersion gcVersion = new GcVersion(
								project.id(),
								ga2.getVersionId(),
								pv.getName(),
								pv.getDescription(),
								ga2.getGlobalConfigurationUri(),
								ga2.getTitle());
						consumer.accept(gcVersion);
						counter.incrementAndGet();
					});
			return counter.get();
		} catch (PersistenceException ex) {
			throw new DataProviderException(
					"Failed to query GC versions for project " + project + " from DB", ex);
		}
	}

	@Override
	public void close() {
		// The isOpen check makes a second close call do nothing.
		if (emf != null && emf.isOpen()) {
			emf.close();
			LOGGER.info("DbDataProvider closed");
		}
	}

	// ---- Private helpers ------------------------------------------------

	/**
	 * first subquery select the issue ids related to the project
	 * then the second :
	 *   - retrieve remote links for these issue ids
	 *   - filter on application type
	 * <p>
	 * select link
	 * from RemoteLink link
	 * where link.issueId in:
	 *   (select issue.id
	 *    from Issue issue
	 *    where issue.projectId = : projectId
	 *   )
	 * and link.applicationType = com.dorlenex.oslc.app.jira
	 * order by link.id
	 * </p>
	 */
	private TypedQuery<RemoteLinkEntity> buildRemoteLinkQuery(EntityManager em, Long projectId) {
		// Returns an unexecuted query tied to the caller's EntityManager, which must still be open
		// when it runs.
		var cb = em.getCriteriaBuilder();
		var cq = cb.createQuery(RemoteLinkEntity.class);
		var remoteLink = cq.from(RemoteLinkEntity.class);

		// Subquery: all issue IDs belonging to the project
		var issueIdSub = cq.subquery(Long.class);
		var issue = issueIdSub.from(JiraIssueEntity.class);
		// The subquery is not correlated with the outer query; it acts as a plain IN list of issue
		// ids for the project.
		issueIdSub.select(issue.get(FIELD_ID))
				.where(cb.equal(issue.get(FIELD_PROJECT_ID), projectId));

		cq.select(remoteLink)
				.where(
						remoteLink.get(FIELD_ISSUE_ID).in(issueIdSub),
						cb.equal(remoteLink.get(FIELD_APPLICATION_TYPE), APP_TYPE)
				)
				.orderBy(cb.asc(remoteLink.get(FIELD_ID)));

		return em.createQuery(cq);
	}

	/**
	 * Returns subList views backed by the input list, so that list must not change while the
	 * batches are used; for example five elements with maxSize 2 give [0,2), [2,4) and [4,5). A
	 * maxSize of zero would never advance i.
	 */
	private static <T> List<List<T>> partition(List<T> list, int maxSize) {
		List<List<T>> batches = new ArrayList<>();
		for (int i = 0; i < list.size(); i += maxSize) {
			batches.add(list.subList(i, Math.min(i + maxSize, list.size())));
		}
		return batches;
	}


	/**
	 * Retrieve LinkTypeDeliverable mappings for a project.
	 * <p>
	 * Query: simple SELECT on LinkTypeDeliverableEntity
	 * WHERE projectId = :projectId
	 */
	@Override
	public Long findLinkTypeDeliverablesByProject(ProjectRef project, Consumer<LinkTypeDeliverable> consumer) {
		LOGGER.debug("Querying LinkType deliverable mappings for project {} from DB", project);
		try (var em = emf.createEntityManager()) {
			var cb = em.getCriteriaBuilder();
			var cq = cb.createQuery(LinkTypeDeliverableEntity.class);
			var root = cq.from(LinkTypeDeliverableEntity.class);
			cq.select(root)
					.where(cb.equal(root.get(FIELD_PROJECT_ID), project.id()));

			// Converted once outside the lambda, since every record of this call carries the same
			// project id.
			String projectId = project.id().toString();

			AtomicLong counter = new AtomicLong();
			em.createQuery(cq).getResultStream()
					.forEach(entity -> {
						// If this lookup throws IllegalArgumentException the whole call fails with
						// DataProviderException instead of skipping the row, and mappings already
						// passed to the consumer stay delivered.
						LinkType linkType = LinkType.fromLegacyName(entity.getLinkType());
						consumer.accept(new LinkTypeDeliverable(
								(long) linkType.ordinal(),
								projectId,
								linkType.name(),
								entity.getDeliverable()));
						counter.incrementAndGet();
					});
			LOGGER.info("Found {} linkType deliverable mappings for project {}", counter.get(), project);
			return counter.get();
		} catch (IllegalArgumentException | PersistenceException ex) {
			throw new DataProviderException(
					"Failed to query LinkType deliverable mappings for project " + project + " from DB", ex);
		}
	}
}
