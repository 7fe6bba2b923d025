package com.dorlenex.oslc.server.process;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.Threads;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.Settings;
import com.dorlenex.oslc.server.core.DisposeManager;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.process.internal.nls.Errors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accessor to the list of accessible project areas for some user
 */
public abstract class ProjectAreaStore {

  private static final Logger LOGGER = LoggerFactory.getLogger(ProjectAreaStore.class);

  /**
   * Listeners are called with a project area id when configuration management is enabled. The list
   * is read and written only while holding its own monitor.
   */
  private static final List<Consumer<String>> CONFIGURATION_ENABLED_PROJECT_ACTIONS = new ArrayList<>();

  static {
    // Listeners are cleared on dispose, so a disposed application keeps none of them.
    synchronized (CONFIGURATION_ENABLED_PROJECT_ACTIONS) {
      // clear on dispose
      DisposeManager.getInstance().add(CONFIGURATION_ENABLED_PROJECT_ACTIONS::clear);
    }
  }

  /**
   * A consumer registered twice runs twice. Unregistering needs the same instance and removes one
   * occurrence.
   */
  public static void onProjectConfigurationEnabled(Consumer<String> action) {
    synchronized (CONFIGURATION_ENABLED_PROJECT_ACTIONS) {
      CONFIGURATION_ENABLED_PROJECT_ACTIONS.add(action);
    }
  }

  public static void offProjectConfigurationEnabled(Consumer<String> action) {
    synchronized (CONFIGURATION_ENABLED_PROJECT_ACTIONS) {
      CONFIGURATION_ENABLED_PROJECT_ACTIONS.remove(action);
    }
  }

  /**
   * Caches project ids known to be configuration enabled, so repeated checks skip the settings
   * store.
   */
  private static final Set<String> CONFIGURATION_ENABLED_PROJECTS = Collections.synchronizedSet(new HashSet<>());
  private static ProjectAreaStore instance;

  /**
   * Gets the Project Area Store to use.
   */
  public static synchronized ProjectAreaStore getInstance() {
    // No default store exists. When none is set, an unchecked server error response exception is
    // thrown.
    if (instance == null) {
      String message = "OSLC application is not properly initialized. Please contact your administrator.";
      OslcError error = OslcErrors.serverError(Errors.ProjectAreaStore_NO_INSTANCE_AVAILABLE, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
    return instance;
  }

  /**
   * Sets the Project Area Store to use.
   */
  public static synchronized void setInstance(ProjectAreaStore store) {
    instance = store;
  }

  /**
   * Gets the collection of project areas (works for cluster configuration, or rely on {@link #getAccessibleProjectAreas()} otherwise
   *
   * @return A collection of project area (must be unmodifiable) with at least the following properties:
   *         <ul>
   *         <li>Title</li>
   *         <li>Identifier</li>
   *         <li>About</li>
   *         <li>Owner</li>
   *         <li>In Progress state indication</li>
   *         <li>Complete state indication</li>
   *         <li>Active indication</li>
   *         <li>Creation date property</li>
   *         <li>Public property</li>
   *         <li>Archive property</li>
   *         <li>Archive date property</li>
   *         <li>Project status:
   *         <ul>
   *         <li>Open</li>
   *         <li>Pending</li>
   *         <li>Archived</li>
   *         <li>Deleted</li>
   *         </ul>
   *         </li>
   *         <li>Created By indicator</li>
   *         </ul>
   *         The project area collection is":
   *         <ul>
   *         <li>both {@link #getAccessibleProjectAreas()} and {@link #getRestrictedProjectAreas()}</li>
   *         <li>All the user is aware of (even the ones he may not access)</li>
   *         <li>or the one with the corresponding role the user is aware of (eg “Tester” or “Test Admin” for Test)</li>
   *         </ul>
   * @throws ProjectAreaStoreException
   *           Wraps any low level exception of your tool. It is used if the list of projects cannot be retrieved.
   */
  public Collection<ProjectArea> getProjectAreas() throws ProjectAreaStoreException {
    // Accessible areas come first, then restricted ones. Nothing is de-duplicated, so an area
    // returned by both lists appears twice.
    Collection<ProjectArea> projectAreas = new ArrayList<>();
    projectAreas.addAll(getAccessibleProjectAreas());
    projectAreas.addAll(getRestrictedProjectAreas());
    return Collections.unmodifiableCollection(projectAreas);
  }

  /**
   * Retrieves the collection of accessible project areas.<p>
   * <b>WARNING</b>: the collection must be unmodifiable or a defensive copy.
   *
   * @return A collection of project area with at least the following properties:
   *         <ul>
   *         <li>Title</li>
   *         <li>Identifier</li>
   *         <li>About</li>
   *         <li>Owner</li>
   *         <li>In Progress state indication</li>
   *         <li>Complete state indication</li>
   *         <li>Active indication</li>
   *         <li>Creation date property</li>
   *         <li>Public property</li>
   *         <li>Archive property</li>
   *         <li>Archive date property</li>
   *         <li>Project status:
   *         <ul>
   *         <li>Open</li>
   *         <li>Pending</li>
   *         <li>Archived</li>
   *         <li>Deleted</li>
   *         </ul>
   *         </li>
   *         <li>Created By indicator</li>
   *         </ul>
   * @throws ProjectAreaStoreException
   *           Wraps any low level exception of your tool. It is used if the list of accessible projects cannot be retrieved.
   * @see #getProjectAreas()
   */
  public Collection<ProjectArea> getAccessibleProjectAreas() throws ProjectAreaStoreException {
    return getAccessibleProjectAreas(getCurrentUserIdentifier());
  }

  /**
   * Same as {@link #getAccessibleProjectAreas()} for the user of the given identifier. Stores override either this
   * method or the one without argument, which calls this one for the user of the current thread.
   */
  public Collection<ProjectArea> getAccessibleProjectAreas(String userIdentifier) throws ProjectAreaStoreException {
    throw new ProjectAreaStoreException(getClass().getName() + " does not tell the accessible project areas of a user");
  }

  /**
   * Same as {@link #getRestrictedProjectAreas()} for the user of the given identifier; none by default.
   */
  public Collection<ProjectArea> getRestrictedProjectAreas(String userIdentifier) throws ProjectAreaStoreException {
    return Collections.emptyList();
  }

  private static String getCurrentUserIdentifier() throws ProjectAreaStoreException {
    Optional<OAuthIdentity> identity = OAuthIdentity.getThreadInstance();
    if (identity.isEmpty()) {
      throw new ProjectAreaStoreException("No user is associated to the current thread");
    }
    return identity.get().getUser().getIdentifier();
  }

  /**
   * Retrieves the collection of restricted project areas.<p>
   * <b>WARNING</b>: the collection must be unmodifiable or a defensive copy.
   *
   * @return A collection of project area with at least the following properties:
   *         <ul>
   *         <li>Id</li>
   *         <li>Title</li>
   *         <li>Total Users count property</li>
   *         <li>Project status: Deleted</li>
   *         </ul>
   * @throws ProjectAreaStoreException
   *           Wraps any low level exception of your tool. It is used if the list of accessible projects cannot be retrieved.
   * @see #getProjectAreas()
   */
  public Collection<ProjectArea> getRestrictedProjectAreas() throws ProjectAreaStoreException {
    // By default there are no restricted areas, so getProjectAreas yields just the accessible
    // ones.
    Optional<OAuthIdentity> identity = OAuthIdentity.getThreadInstance();
    return identity.isEmpty() ? Collections.emptyList() : getRestrictedProjectAreas(identity.get().getUser().getIdentifier());
  }
  
  /**
   * Keeps only areas whose identifier is listed by the association store. Works on a copy because
   * the input must be unmodifiable. Empty input is returned as is, without consulting the
   * association store.
   */
  private Collection<ProjectArea> removeNonOslcProjects(Collection<ProjectArea> projectAreas) throws ProjectAreaStoreException {
	if (projectAreas.isEmpty()) {
		return projectAreas;
	}

    Collection<ProjectArea> projectAreasCopy = new ArrayList<>(projectAreas);
    Iterator<ProjectArea> iterator = projectAreasCopy.iterator();
    Set<String> associatedProjectIds;
	try {
		// Throws the unchecked server error when no association store has been set.
		associatedProjectIds = ProjectAreaAssociationStore.getInstance().getAssociatedProjects();
	} catch (ProjectAreaAssociationStoreException e) {
		throw new ProjectAreaStoreException("It was not possible to retrieve the list of associated project areas: ", e);
	}

    while (iterator.hasNext()) {
      ProjectArea projectArea = iterator.next();
      String projectId = projectArea.getIdentifier();
      // An area without an identifier cannot be matched, so it is dropped with a debug log.
      if (projectId == null) {
        LOGGER.debug("no dcterms:identifier property found for project area {}", projectArea.getTitle());
        iterator.remove();
      } else if (!associatedProjectIds.contains(projectId)){
        iterator.remove();
      }
    }
    return projectAreasCopy;
  }

  /**
   * Gets the collection of OSLC accessible project areas.
   *
   * @return A collection of project area with at least the following properties:
   *         <ul>
   *         <li>Title</li>
   *         <li>Identifier</li>
   *         <li>About</li>
   *         <li>Owner</li>
   *         <li>In Progress state indication</li>
   *         <li>Complete state indication</li>
   *         <li>Active indication</li>
   *         <li>Creation date property</li>
   *         <li>Public property</li>
   *         <li>Archive property</li>
   *         <li>Archive date property</li>
   *         <li>Project status:
   *         <ul>
   *         <li>Open</li>
   *         <li>Pending</li>
   *         <li>Archived</li>
   *         <li>Deleted</li>
   *         </ul>
   *         </li>
   *         <li>Created By indicator</li>
   *         </ul>
   *         The project list is both {@link #getAccessibleProjectAreas()} and {@link #getRestrictedProjectAreas()}
   *         <br> and both assigned to a dedicated resource
   * @throws ProjectAreaStoreException
   *           Wraps any low level exception of your tool. It is used if the list of projects cannot be retrieved.
   */
  public Collection<ProjectArea> getOslcProjectAreas() throws ProjectAreaStoreException {
    Collection<ProjectArea> projectAreas = getProjectAreas();
    return removeNonOslcProjects(projectAreas);
  }

  /**
   * Gets the collection of OSLC accessible project areas.
   *
   * @return A collection of project area with at least the following properties:
   *         <ul>
   *         <li>Title</li>
   *         <li>Identifier</li>
   *         <li>About</li>
   *         <li>Owner</li>
   *         <li>In Progress state indication</li>
   *         <li>Complete state indication</li>
   *         <li>Active indication</li>
   *         <li>Creation date property</li>
   *         <li>Public property</li>
   *         <li>Archive property</li>
   *         <li>Archive date property</li>
   *         <li>Project status:
   *         <ul>
   *         <li>Open</li>
   *         <li>Pending</li>
   *         <li>Archived</li>
   *         <li>Deleted</li>
   *         </ul>
   *         </li>
   *         <li>Created By indicator</li>
   *         </ul>
   *         The project list is both {@link #getAccessibleProjectAreas()}
   *         <br> and assigned to a dedicated resource
   * @throws ProjectAreaStoreException
   *           Wraps any low level exception of your tool. It is used if the list of projects cannot be retrieved.
   */
  public Collection<ProjectArea> getAccessibleOslcProjectAreas() throws ProjectAreaStoreException {
    Collection<ProjectArea> accessibleProjects = getAccessibleProjectAreas();
    return removeNonOslcProjects(accessibleProjects);
  }

  /**
   * Gets the collection of OSLC restricted project areas.
   *
   * @return A collection of project area with at least the following properties:
   *         <ul>
   *         <li>Title</li>
   *         <li>Identifier</li>
   *         <li>About</li>
   *         <li>Owner</li>
   *         <li>In Progress state indication</li>
   *         <li>Complete state indication</li>
   *         <li>Active indication</li>
   *         <li>Creation date property</li>
   *         <li>Public property</li>
   *         <li>Archive property</li>
   *         <li>Archive date property</li>
   *         <li>Project status:
   *         <ul>
   *         <li>Open</li>
   *         <li>Pending</li>
   *         <li>Archived</li>
   *         <li>Deleted</li>
   *         </ul>
   *         </li>
   *         <li>Created By indicator</li>
   *         </ul>
   *         The project list is both {@link #getRestrictedProjectAreas()}
   *         <br> and assigned to a dedicated resource
   * @throws ProjectAreaStoreException
   *           Wraps any low level exception of your tool. It is used if the list of projects cannot be retrieved.
   */
  public Collection<ProjectArea> getRestrictedOslcProjectAreas() throws ProjectAreaStoreException {
    Collection<ProjectArea> restrictedProjects = getRestrictedProjectAreas();
    return removeNonOslcProjects(restrictedProjects);
  }

  /**
   * Indicates if the configuration management capabilities are enabled for the project area. <br>
   * <br>
   * The default implementation indicates {@code true} if the the project specific setting {@code com.dorlenex.oslc.process.config.enabled} is {@code true}.
   *
   * @param projectAreaId
   *          A project area identifier
   * @return {@code true} is the project is config enabled. {@code false} otherwise.
   * @throws SettingStoreException
   *           If it was not possible to get the setting
   */
  public boolean isConfigurationManagementEnabled(String projectAreaId) throws SettingStoreException {
    // Only positive results are cached, so a false setting is re-read on each call. Once cached,
    // true is returned until setConfigurationManagementEnabled(id, false) removes the entry.
    if (CONFIGURATION_ENABLED_PROJECTS.contains(projectAreaId)) {
      return true;
    }
    if (Settings.scope(projectAreaId).getBoolean("com.dorlenex.oslc.process.config.enabled")) {
      CONFIGURATION_ENABLED_PROJECTS.add(projectAreaId);
      return true;
    }
    return false;
  }

  /**
   * Defines if the configuration management capabilities are enabled for the project area.<br>
   * <br>
   * The default implementation saves the project specific setting {@code com.dorlenex.oslc.process.config.enabled} to {@code true} or {@code false} and
   * notify the project is enabled is required. <br>
   * <br>
   *
   * @param projectAreaId
   *          A project area identifier
   * @param enabled
   *          {@code true} is the project is config enabled. {@code false} otherwise.
   * @throws SettingStoreException
   *           If it was not possible to set the setting
   */
  public void setConfigurationManagementEnabled(String projectAreaId, boolean enabled) throws SettingStoreException {
    // The setting is persisted first. If that throws, the cache and the listeners are left
    // untouched.
    Settings.scope(projectAreaId).setBoolean("com.dorlenex.oslc.process.config.enabled", enabled);
    // Every call with true notifies the listeners, even when the project was already enabled.
    // Disabling notifies no one.
    if (enabled) {
      CONFIGURATION_ENABLED_PROJECTS.add(projectAreaId);
      if (!CONFIGURATION_ENABLED_PROJECT_ACTIONS.isEmpty()) {
        // Listeners run on a separate thread, so the caller does not wait for them. That thread
        // holds the list lock, which blocks registration and removal until every listener has
        // finished.
        Threads.getThreadFactory().newThread(() -> {
          synchronized (CONFIGURATION_ENABLED_PROJECT_ACTIONS) {
            CONFIGURATION_ENABLED_PROJECT_ACTIONS.forEach(consumer -> {
              // A failing listener is logged and the remaining ones still run. Only
              // RuntimeException is caught.
              try {
                consumer.accept(projectAreaId);
              } catch (RuntimeException exception) {
                LOGGER.error("Configuration Enabled consumer failed", exception);
              }
            });
          }
        }).start();
      }
    } else {
      CONFIGURATION_ENABLED_PROJECTS.remove(projectAreaId);
    }
  }

}
