/*
 * Persists which configuration link is set for each deliverable of a project, with one
 * DeliverableConfigurationEntity row per deliverable and project pair. Each public method opens
 * and closes its own entity manager and turns any RuntimeException into a
 * DeliverableStoreException naming the project and deliverable. Reads find rows by composite key
 * or by project and rebuild a Link from the stored URI and label. Writes merge a row through
 * Transactions.run, or delete it when the configuration is null.
 */
package com.dorlenex.oslc.server.orm.internal.deliverables;

import com.dorlenex.oslc.server.orm.internal.Transactions;
import com.dorlenex.oslc.server.process.deliverables.DeliverableConfigurationStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableStoreException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.TypedQuery;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import org.eclipse.lyo.oslc4j.core.model.Link;

public class OrmDeliverableConfigurationStore extends DeliverableConfigurationStore {

  private final EntityManagerFactory entityManagerFactory;

  public OrmDeliverableConfigurationStore(EntityManagerFactory entityManagerFactory) {
    this.entityManagerFactory = Objects.requireNonNull(entityManagerFactory, "entityManagerFactory must not be null");
  }

  @Override
  public Optional<Link> getDeliverableConfiguration(String deliverableId, String projectAreaId) throws DeliverableStoreException {
    try {
      try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
        Optional<DeliverableConfigurationEntity> entity = find(entityManager, deliverableId, projectAreaId);
        if (entity.isPresent()) {
          // URI.create throws IllegalArgumentException on a malformed stored value, and the catch
          // below wraps that like any other failure.
          return Optional.of(new Link(URI.create(entity.get().getConfigurationUri()), entity.get().getConfigurationLabel()));
        } else {
          return Optional.empty();
        }
      }
    } catch (RuntimeException e) {
      String message = MessageFormat.format("Could not get configuration for project {0} and deliverable {1}", projectAreaId, deliverableId);
      throw new DeliverableStoreException(message, e);
    }
  }

  @Override
  public void setDeliverableConfiguration(String deliverableId, Link configuration, String projectAreaId) throws DeliverableStoreException {
    try {
      try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
        // A null configuration means clear: an existing row is removed, and nothing happens when
        // no row exists.
        if (configuration != null) {
          DeliverableConfigurationEntity entity = fromOslc(deliverableId, configuration, projectAreaId);
          // merge keys on deliverable and project, so setting a second configuration for the same
          // pair overwrites the first.
          Transactions.run(entityManager, () -> entityManager.merge(entity));
        } else {
          Optional<DeliverableConfigurationEntity> entity = find(entityManager, deliverableId, projectAreaId);
          entity.ifPresent(storedEntity -> Transactions.run(entityManager, () -> entityManager.remove(storedEntity)));

        }
      }
    } catch (RuntimeException e) {
      String message = MessageFormat.format("Could not create configuration for project {0} and deliverable {1}", projectAreaId, deliverableId);
      throw new DeliverableStoreException(message, e);
    }
  }

  @Override
  public void collectDeliverableConfigurations(String projectAreaId, BiConsumer<String, Link> consumer) throws DeliverableStoreException {
    try {
      try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
        // Filters on projectId only, so deliverables of other projects are never passed to the
        // consumer.
        TypedQuery<DeliverableConfigurationEntity> entitiesQuery = entityManager.createQuery("SELECT c FROM DeliverableConfigurationEntity c where projectId=:projectAreaId", DeliverableConfigurationEntity.class);
        entitiesQuery.setParameter("projectAreaId", projectAreaId);
        Stream<DeliverableConfigurationEntity> entities = entitiesQuery.getResultStream();
        // The consumer runs while the entity manager is open, and a RuntimeException it throws is
        // wrapped too. Example: two rows for project P1 give two calls, each with a deliverable id
        // and its Link.
        entities.forEach(entity -> consumer.accept(entity.getDeliverableId(), new Link(URI.create(entity.getConfigurationUri()), entity.getConfigurationLabel())));
      }
    } catch (RuntimeException e) {
      String message = MessageFormat.format("Could not get deliverables for project {0}", projectAreaId);
      throw new DeliverableStoreException(message, e);
    }
  }

  private Optional<DeliverableConfigurationEntity> find(EntityManager entityManager, String deliverableId, String projectId) {
    // Builds the composite key from both ids; the argument order matches the key constructor, with
    // the deliverable first.
    DeliverableConfigurationEntity.DeliverableConfigurationId id = new DeliverableConfigurationEntity.DeliverableConfigurationId(deliverableId, projectId);
    return Optional.ofNullable(entityManager.find(DeliverableConfigurationEntity.class, id));
  }

  private DeliverableConfigurationEntity fromOslc(String deliverableId, Link configuration, String projectAreaId) {
    DeliverableConfigurationEntity configurationEntity = new DeliverableConfigurationEntity();
    configurationEntity.setDeliverableId(deliverableId);
    configurationEntity.setProjectId(projectAreaId);
    // Only the link's URI and label are kept; the label may be null, since that column has no
    // not-null check.
    configurationEntity.setConfigurationUri(configuration.getValue().toString());
    configurationEntity.setConfigurationLabel(configuration.getLabel());
    return configurationEntity;
  }

}
