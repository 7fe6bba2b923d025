/*
 * Persists process schemes and their project-area associations through JPA. Each public method
 * opens its own short-lived EntityManager, converts between ProcessScheme and ProcessSchemeEntity
 * with fromOslc/toOslc, and wraps any RuntimeException in a ProcessSchemeStoreException. Writes go
 * through Transactions.run with merge, so a scheme or association whose key already exists is
 * overwritten, not rejected. Looking up a project's scheme falls back to the scheme whose usage is
 * the default one, and records that choice under a per-project lock.
 */
package com.dorlenex.oslc.server.orm.internal.processscheme;

import com.dorlenex.oslc.server.concurrent.lock.LockExecutors;
import com.dorlenex.oslc.server.orm.internal.Transactions;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStoreException;
import com.dorlenex.oslc.server.process.scheme.model.ProcessScheme;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.TypedQuery;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrmProcessSchemeStore extends ProcessSchemeStore {

  private static final Logger LOGGER = LoggerFactory.getLogger(OrmProcessSchemeStore.class);

  /**
   * Shared by all calls; no EntityManager is kept between calls, so each method sees only what its
   * own manager loads.
   */
  private final EntityManagerFactory entityManagerFactory;

  public OrmProcessSchemeStore(EntityManagerFactory entityManagerFactory) {
    // Rejects a null factory at construction instead of at the first store call.
    this.entityManagerFactory = Objects.requireNonNull(entityManagerFactory, "entityManagerFactory must not be null");
  }

  @Override
  public Collection<ProcessScheme> getSchemes() throws ProcessSchemeStoreException {
    try (var entityManager = entityManagerFactory.createEntityManager()) {
      // The stream is collected with toList inside the try block, so every entity is mapped before
      // the EntityManager is closed.
      var entities = entityManager.createQuery("SELECT p FROM ProcessSchemeEntity p", ProcessSchemeEntity.class).getResultStream();
      return entities.map(this::toOslc).toList();
    } catch (RuntimeException e) {
      throw new ProcessSchemeStoreException("Could not get all process schemes", e);
    }
  }

  @Override
  public Optional<ProcessScheme> getScheme(String identifier) throws ProcessSchemeStoreException {
    try (var entityManager = entityManagerFactory.createEntityManager()) {
      // find uses the identifier as the primary key; no matching row gives an empty Optional.
      return find(entityManager, identifier).map(this::toOslc);
    } catch (RuntimeException e) {
      String message = MessageFormat.format("Could not get process scheme {0}", identifier);
      throw new ProcessSchemeStoreException(message, e);
    }
  }

  @Override
  public void addScheme(ProcessScheme scheme) throws ProcessSchemeStoreException {
    try (var entityManager = entityManagerFactory.createEntityManager()) {
      var schemeEntity = fromOslc(scheme);
      // merge inserts when no row has this identifier and overwrites the row when one does, so
      // adding an existing identifier replaces it.
      Transactions.run(entityManager, () -> entityManager.merge(schemeEntity));
    } catch (RuntimeException e) {
      String message = MessageFormat.format("Could not add process scheme {0}", scheme.getTitle());
      throw new ProcessSchemeStoreException(message, e);
    }
  }

  @Override
  public void removeScheme(String identifier) throws ProcessSchemeStoreException {
    try (var entityManager = entityManagerFactory.createEntityManager()) {
      // The entity is loaded by this same manager because remove only accepts an entity managed by
      // the manager that removes it.
      var scheme = find(entityManager, identifier);
      // An unknown identifier is a silent no-op, not an error.
      if (scheme.isPresent()) {
        Transactions.run(entityManager, () -> entityManager.remove(scheme.get()));
      }
    } catch (RuntimeException e) {
      String message = MessageFormat.format("Could not delete process scheme with identifier {0}", identifier);
      throw new ProcessSchemeStoreException(message, e);
    }
  }

  @Override
  public void updateScheme(ProcessScheme scheme) throws ProcessSchemeStoreException {
    try (var entityManager = entityManagerFactory.createEntityManager()) {
      var schemeEntity = fromOslc(scheme);
      // Same merge as addScheme, so updating an identifier that is not stored inserts it.
      Transactions.run(entityManager, () -> entityManager.merge(schemeEntity));
    } catch (RuntimeException e) {
      String message = MessageFormat.format("Could not update process scheme {0}", scheme.getTitle());
      throw new ProcessSchemeStoreException(message, e);
    }
  }

  @Override
  public Collection<String> getSchemeProjectAreas(String schemeIdentifier) throws ProcessSchemeStoreException {
    try (var entityManager = entityManagerFactory.createEntityManager()) {
      // Returns the project ids linked to the scheme; a scheme with no projects gives an empty
      // list.
      var entitiesQuery = entityManager.createQuery("SELECT p FROM ProcessSchemeProjectEntity p where schemeId=:schemeId", ProcessSchemeProjectEntity.class);
      entitiesQuery.setParameter("schemeId", schemeIdentifier);
      var projects = entitiesQuery.getResultStream();
      return projects
          .map(ProcessSchemeProjectEntity::getProjectId)
          .toList();
    } catch (RuntimeException e) {
      throw new ProcessSchemeStoreException(MessageFormat.format("Could not search existing project/scheme associations of scheme \"{0}\"", schemeIdentifier), e);
    }
  }

  @Override
  public String getProjectAreaScheme(String projectAreaIdentifier) throws ProcessSchemeStoreException {
    try (var entityManager = entityManagerFactory.createEntityManager()) {
      // The project id is the primary key of the association, so a project has at most one scheme.
      var schemeProject = entityManager.find(ProcessSchemeProjectEntity.class, projectAreaIdentifier);
      if (schemeProject != null) {
        return schemeProject.getSchemeId();
      }
      // This fallback may write a new association, so a read can change stored data.
      return getProjectAreaDefaultScheme(entityManager, projectAreaIdentifier);
    } catch (RuntimeException e) {
      String message = MessageFormat.format("Could not search existing project/scheme association of project \"{0}\"", projectAreaIdentifier);
      throw new ProcessSchemeStoreException(message, e);
    }
  }

  @Override
  public void setProjectAreaScheme(String projectAreaIdentifier, String schemeIdentifier) throws ProcessSchemeStoreException {
    try (var entityManager = entityManagerFactory.createEntityManager()) {
      // The association is merged by project id, so any earlier scheme for the project is
      // replaced; the scheme identifier is stored as given, without being looked up.
      createProjectAreaScheme(entityManager, projectAreaIdentifier, schemeIdentifier);
    } catch (RuntimeException e) {
      String message = MessageFormat.format("Could not set process scheme for project {0}", projectAreaIdentifier);
      throw new ProcessSchemeStoreException(message, e);
    }
  }

  private Optional<ProcessSchemeEntity> find(EntityManager entityManager, String identifier) {
    return Optional.ofNullable(entityManager.find(ProcessSchemeEntity.class, identifier));
  }

  private String getProjectAreaDefaultScheme(EntityManager entityManager, String projectAreaIdentifier) {
    // query default process scheme. If do not exist, this is an unexpected error.
    TypedQuery<ProcessSchemeEntity> entitiesQuery = entityManager.createQuery("SELECT p FROM ProcessSchemeEntity p where usage=:usage", ProcessSchemeEntity.class);
    // Usage is stored as the URI's string form (see fromOslc), so matching on the string finds
    // schemes saved with the default usage URI.
    entitiesQuery.setParameter("usage", "http://open-services.net/ns/core#default");
    List<ProcessSchemeEntity> defaultSchemes = entitiesQuery.getResultList();
    if (defaultSchemes.isEmpty()) {
      // Thrown as a RuntimeException, so getProjectAreaScheme wraps it in a
      // ProcessSchemeStoreException.
      throw new IllegalStateException(MessageFormat.format("No default OSLC scheme found to assign to project \"{0}\"", projectAreaIdentifier));
    }
    if (defaultSchemes.size() != 1) {
      // Only logged; the first result is used, and the query has no ORDER BY, so which default
      // wins is not fixed.
      LOGGER.warn("Multiple default OSLC schemes were found");
    }
    String defaultSchemeId = defaultSchemes.get(0).getIdentifier();
    
    // create the relation under a lock, so that it is only created once
    String lockName = this.getClass().getName() + "_" + projectAreaIdentifier; // processScheme is at project level, let's lock by project
    // The lambda cannot assign a local variable, so the result is carried out through this
    // reference, starting at the default scheme.
    var schemeId = new AtomicReference<>(defaultSchemeId);
    LockExecutors.get(lockName).execute(() -> {
      // the relation may have been added between the previous query and acquiring the lock
      var schemeProject = entityManager.find(ProcessSchemeProjectEntity.class, projectAreaIdentifier);
      if (schemeProject != null) {
        // Another caller stored an association first; its scheme is returned instead of the
        // default.
        schemeId.set(schemeProject.getSchemeId());
      } else {
        // set the default scheme
        createProjectAreaScheme(entityManager, projectAreaIdentifier, defaultSchemeId);
      }
    });
    // Example: project P has no row and the default scheme is D; the lock body inserts (P, D) and
    // D is returned, but if (P, X) was inserted before the lock was taken, X is returned and
    // nothing is written.
    return schemeId.get();
  }

  private void createProjectAreaScheme(EntityManager entityManager, String projectAreaIdentifier, String schemeIdentifier) {
    var schemeProjectEntity = fromOslc(projectAreaIdentifier, schemeIdentifier);
    // Runs in its own transaction, so each association write commits on its own.
    Transactions.run(entityManager, () -> entityManager.merge(schemeProjectEntity));
  }
  
  private ProcessSchemeEntity fromOslc(ProcessScheme scheme) {
    ProcessSchemeEntity schemeEntity = new ProcessSchemeEntity();
    schemeEntity.setIdentifier(scheme.getIdentifier());
    schemeEntity.setTitle(scheme.getTitle());
    schemeEntity.setDescription(scheme.getDescription());
    // A null usage stays null instead of failing on toString.
    schemeEntity.setUsage(scheme.getUsage() == null ? null : scheme.getUsage().toString());
    return schemeEntity;
  }
  
  private ProcessSchemeProjectEntity fromOslc(String projectAreaIdentifier, String schemeIdentifier) {
    ProcessSchemeProjectEntity schemeProjectEntity = new ProcessSchemeProjectEntity();
    schemeProjectEntity.setProjectId(projectAreaIdentifier);
    schemeProjectEntity.setSchemeId(schemeIdentifier);
    return schemeProjectEntity;
  }

  private ProcessScheme toOslc(ProcessSchemeEntity schemeEntity) {
    ProcessScheme scheme = new ProcessScheme();
    scheme.setIdentifier(schemeEntity.getIdentifier());
    scheme.setTitle(schemeEntity.getTitle());
    scheme.setDescription(schemeEntity.getDescription());
    // URI.create throws IllegalArgumentException on a malformed stored string; the calling public
    // method wraps it as a ProcessSchemeStoreException.
    scheme.setUsage(schemeEntity.getUsage() != null ? URI.create(schemeEntity.getUsage()) : null);
    return scheme;
  }

}
