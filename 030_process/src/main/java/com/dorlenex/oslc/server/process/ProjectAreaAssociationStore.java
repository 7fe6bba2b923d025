package com.dorlenex.oslc.server.process;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.ProjectAreaAssociationStoreInitializer;
import com.dorlenex.oslc.server.process.internal.nls.Errors;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records which resources are associated with which project area. Implementations provide the
 * storage.
 */
public abstract class ProjectAreaAssociationStore {

  private static final Logger LOGGER = LoggerFactory.getLogger(ProjectAreaAssociationStore.class);

  private static ProjectAreaAssociationStore instance;

  /**
   * Gets the store to use to manage projects-resources associations.
   */
  public static synchronized ProjectAreaAssociationStore getInstance() {
    // No default store exists. When none is set, an unchecked server error response exception is
    // thrown.
    if (instance == null) {
      String message = "OSLC application is not properly initialized. Please contact your administrator.";
      OslcError error = OslcErrors.serverError(Errors.ProjectAreaAssociationStore_NO_INSTANCE_AVAILABLE, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
    return instance;
  }

  /**
   * Sets the Association Store to use.
   */
  public static synchronized void setInstance(ProjectAreaAssociationStore store) {
    // The given store is wrapped, so getInstance returns the initializer wrapper and never the
    // store passed here. Null is rejected at this point rather than at first use.
    instance = new ProjectAreaAssociationStoreInitializer(Objects.requireNonNull(store, "A store must be provided"));
  }

  /**
   * Gets the list of all project areas associated to resources.
   *
   * @return A set of project areas identifier
   */
  public abstract Set<String> getAssociatedProjects() throws ProjectAreaAssociationStoreException;

  /**
   * Gets the list of resources associated to the project area.
   *
   * @param projectAreaId
   *          The identifier of the project area
   * @return A set of associations containing the identifier of the resource a its type
   */
  public abstract Collection<ProjectAreaAssociation> getAssociations(String projectAreaId) throws ProjectAreaAssociationStoreException;

  /**
   * Associates some resource to a project area.<br>
   * If a resource already exists, it is replaced.
   *
   * @param projectAreaId
   *          The identifier of the project area
   * @param associations
   *          The set of associations to add
   * @return The complete set of associations after additions.
   */
  public abstract Collection<ProjectAreaAssociation> addAssociations(String projectAreaId, Collection<ProjectAreaAssociation> associations)
      throws ProjectAreaAssociationStoreException;

  /**
   * Removes the associations between a project area with some resource.
   *
   * @param projectAreaId
   *          The identifier of the project area
   * @param associationIds
   *          The set of resource identifiers to be removed of the associations
   * @return The complete set of associations after deletions.
   */
  public abstract Collection<ProjectAreaAssociation> deleteAssociations(String projectAreaId, Collection<String> associationIds)
      throws ProjectAreaAssociationStoreException;

  /**
   * Returns <code>true</code> if at least one resource is associated to a project
   */
  public boolean isProjectAreaAssociated(String projectAreaId) throws ProjectAreaAssociationStoreException {
    // True when getAssociations returns at least one entry. A failing lookup propagates instead of
    // yielding false.
    return !getAssociations(projectAreaId).isEmpty();
  }
}
