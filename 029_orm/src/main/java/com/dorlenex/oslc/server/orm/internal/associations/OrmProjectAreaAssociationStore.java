/*
 * Persists project-area associations through JPA, converting between the ProjectAreaAssociation
 * model and ProjectAreaAssociationEntity rows. Each public operation opens its own EntityManager
 * in try-with-resources, so nothing is cached between calls, and it wraps any RuntimeException in
 * a ProjectAreaAssociationStoreException naming the project. Writes go through Transactions.run,
 * which commits or rolls back. fromOslc flattens the service provider into the title, uri and
 * details columns, and toOslc rebuilds it.
 */
package com.dorlenex.oslc.server.orm.internal.associations;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.server.orm.internal.Transactions;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStore;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStoreException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.TypedQuery;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

/**
 * {@link ProjectAreaAssociationStore} with ORM-based persistence of associations.<br/>
 * You can instantiate this store using {@link com.dorlenex.oslc.server.orm.OrmStores#projectAreaAssociation(EntityManagerFactory)}.
 */
public class OrmProjectAreaAssociationStore extends ProjectAreaAssociationStore {

	private final EntityManagerFactory entityManagerFactory;

	public OrmProjectAreaAssociationStore(final EntityManagerFactory entityManagerFactory) {
		super();
		// Null is rejected here, so a missing factory fails at construction rather than on the
		// first store call.
		this.entityManagerFactory = Objects.requireNonNull(entityManagerFactory, "entityManagerFactory must not be null");
	}

	@Override
	public Set<String> getAssociatedProjects() throws ProjectAreaAssociationStoreException {

		try (var entityManager = entityManagerFactory.createEntityManager()) {
			List<String> ids = entityManager
					.createQuery("SELECT DISTINCT a.projectId FROM ProjectAreaAssociationEntity a", String.class)
					.getResultList();
			// DISTINCT already removes repeated project ids; the HashSet gives the Set the
			// contract asks for, and an empty table yields an empty set.
			return new HashSet<>(ids);
		}
		catch (RuntimeException e) {
			throw new ProjectAreaAssociationStoreException("Could not get associated projects", e);
		}
	}

	@Override
	public Collection<ProjectAreaAssociation> getAssociations(String projectAreaId) throws ProjectAreaAssociationStoreException {

		try (var entityManager = entityManagerFactory.createEntityManager()) {
			Collection<ProjectAreaAssociation> associations = new ArrayList<>();
			TypedQuery<ProjectAreaAssociationEntity> entitiesQuery = entityManager
					.createQuery("SELECT a FROM ProjectAreaAssociationEntity a where projectId=:projectAreaId",
							ProjectAreaAssociationEntity.class);
			entitiesQuery.setParameter("projectAreaId", projectAreaId);
			// forEach drains the stream inside the try block, before the entity manager is closed,
			// turning each row into a new model object not tied to the manager.
			Stream<ProjectAreaAssociationEntity> entities = entitiesQuery.getResultStream();
			entities.map(this::toOslc)
					.forEach(associations::add);
			return associations;
		}
		catch (RuntimeException e) {
			String message = MessageFormat.format("Could not get associations for project {0}", projectAreaId);
			throw new ProjectAreaAssociationStoreException(message, e);
		}
	}

	@Override
	public Collection<ProjectAreaAssociation> addAssociations(String projectAreaId, Collection<ProjectAreaAssociation> associations)
			throws ProjectAreaAssociationStoreException {

		try (var entityManager = entityManagerFactory.createEntityManager()) {
			// Conversion runs before the transaction. An association with no service provider or
			// an empty details array therefore fails here, is reported as a store exception, and
			// nothing is written.
			List<ProjectAreaAssociationEntity> entities = associations.stream().map(association -> fromOslc(projectAreaId, association)).toList();
			// merge inserts a row for a new identifier and overwrites an existing one, even one
			// stored under another project, since projectId comes from the argument; if the input
			// repeats an identifier, the later association wins.
			Transactions.run(entityManager, () -> entities.forEach(entityManager::merge));
			// The result is read back by identifier after commit, in input order, so it shows the
			// stored values; a repeated identifier appears once per occurrence.
			return getAssociations(entityManager, associations.stream().map(ProjectAreaAssociation::getIdentifier).toList());
		}
		catch (RuntimeException e) {
			String message = MessageFormat.format("Could not create associations for project {0}", projectAreaId);
			throw new ProjectAreaAssociationStoreException(message, e);
		}
	}

	@Override
	public Collection<ProjectAreaAssociation> deleteAssociations(String projectAreaId, Collection<String> associationIds)
			throws ProjectAreaAssociationStoreException {

		try (var entityManager = entityManagerFactory.createEntityManager()) {
			// Ids that match no stored row of this project are skipped, so deleting unknown ids succeeds
			// and they are simply absent from the result.
			Collection<ProjectAreaAssociationEntity> storedAssociations = find(entityManager, associationIds).stream()
					.filter(entity -> Objects.equals(projectAreaId, entity.getProjectId()))
					.toList();
			// The filter above also skips ids stored under another project, so those rows are
			// never deleted through this project. Entities returned by find on this manager are
			// managed, which remove requires.
			Transactions.run(entityManager, () -> storedAssociations.forEach(entityManager::remove));
			// The models are built from the removed entities' in-memory state, so the caller gets
			// back exactly the rows that were deleted.
			return storedAssociations.stream().map(this::toOslc).toList();
		}
		catch (RuntimeException e) {
			String message = MessageFormat.format("Could not delete associations for project {0}", projectAreaId);
			throw new ProjectAreaAssociationStoreException(message, e);
		}
	}

	/**
	 * Runs without a transaction on the caller's entity manager; addAssociations uses it to
	 * re-read the rows it just merged.
	 */
	private Collection<ProjectAreaAssociation> getAssociations(EntityManager entityManager, Collection<String> associationIds) {
		Collection<ProjectAreaAssociationEntity> storedAssociations = find(entityManager, associationIds);
		return storedAssociations.stream().map(this::toOslc).toList();
	}

	/**
	 * Does one find per id, in input order, so the result may be shorter than the input.
	 */
	private Collection<ProjectAreaAssociationEntity> find(EntityManager entityManager, Collection<String> associationIds) {
		return associationIds.stream()
				.map(id -> entityManager.find(ProjectAreaAssociationEntity.class, id))
				.filter(Objects::nonNull) // do not complain on missing entities
				.toList();
	}

	private ProjectAreaAssociation toOslc(ProjectAreaAssociationEntity associationEntity) {
		ProjectAreaAssociation association = new ProjectAreaAssociation();
		association.setIdentifier(associationEntity.getIdentifier());
		association.setServiceProvider(createServiceProvider(associationEntity));
		association.setLinkType(associationEntity.getLinkType());
		return association;
	}

	private ServiceProvider createServiceProvider(ProjectAreaAssociationEntity entity) {
		ServiceProvider provider = new ServiceProvider();
		provider.setTitle(entity.getTitle());
		// URI.create throws IllegalArgumentException for an invalid stored uri or details value,
		// which the public callers report as a store exception.
		provider.setAbout(URI.create(entity.getUri()));
		provider.setDetails(new URI[] { URI.create(entity.getDetails()) });
		return provider;
	}

	private ProjectAreaAssociationEntity fromOslc(String projectAreaId, ProjectAreaAssociation association) {
		ProjectAreaAssociationEntity associationEntity = new ProjectAreaAssociationEntity();
		associationEntity.setIdentifier(association.getIdentifier());
		associationEntity.setLinkType(association.getLinkType());
		associationEntity.setProjectId(projectAreaId);
		associationEntity.setTitle(association.getServiceProvider().getTitle());
		associationEntity.setUri(association.getServiceProvider().getAbout().toString());
		// Only the first details URI is stored: for details [a, b] the row keeps a, and toOslc
		// later rebuilds the array as [a].
		associationEntity.setDetails(association.getServiceProvider().getDetails()[0].toString());
		return associationEntity;
	}
}
