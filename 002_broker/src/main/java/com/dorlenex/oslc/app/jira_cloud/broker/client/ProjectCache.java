/*
 * Keeps one shared snapshot of active Jira projects, indexed by id and by key, as a single cache
 * entry keyed by the simple name of the Project class. Every read goes through getProjectsMap. It
 * reuses the snapshot when present; otherwise it rebuilds it from the paged project search, under
 * a lock so that only one thread fetches. put and remove patch the existing snapshot in response
 * to events, and both do nothing until a snapshot has been built. Private, archived and deleted
 * projects are filtered out both on the bulk fetch and on the single-project refresh in put.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.client;

import com.dorlenex.oslc.app.jira_cloud.broker.JiraBrokerCaches;
import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetProject;
import com.dorlenex.oslc.app.jira_cloud.client.requests.SearchProjects;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.core.cache.Cache;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectCache {
	
	/**
	 * Two concurrent indexes over the same Project objects: byId is the primary index and byKey
	 * follows it.
	 */
	private static class ProjectMap {
		
		private final Map<String, Project> byId = new ConcurrentHashMap<>();
		private final Map<String, Project> byKey = new ConcurrentHashMap<>();
		
		private void add(Project project) {
			// id and key must both be non-null. When a project is re-added under the same id with
			// a new key, the old key is dropped only if it still maps to the replaced object. For
			// example, id 10 moving from key ABC to ABD removes ABC and then adds ABD.
			Project previous = byId.put(Objects.requireNonNull(project.getId()), project);
			if (previous != null) {
				byKey.remove(previous.getKey(), previous);
			}
			byKey.put(Objects.requireNonNull(project.getKey()), project);
		}
		
		private boolean contains(Project project) {
			return byId.containsKey(project.getId());
		}
		
		/**
		 * Removes by the given project's key and id and returns the prior id mapping, or null when
		 * it was not cached; remove() relies on that null for its log message.
		 */
		private Project remove(Project project) {
			byKey.remove(project.getKey());
			return byId.remove(project.getId());
		}
		
		private Optional<Project> byId(String id) {
			return Optional.ofNullable(byId.get(id));
		}
		
		private Optional<Project> byKey(String key) {
			return Optional.ofNullable(byKey.get(key));
		}
		
		private Collection<Project> projects() {
			// Read-only live views over the concurrent map, so callers see later put and remove
			// calls.
			return Collections.unmodifiableCollection(byId.values());
		}
		
		private Map<String, Project> projectsById() {
			return Collections.unmodifiableMap(byId);
		}

		private int size() {
			return byId.size();
		}
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(ProjectCache.class);

	/**
	 * Sent as maxResults on each project search request. It is static, so a change applies from
	 * the next rebuild.
	 */
	private static int searchProjectsPagesize = 100;
	private static int searchProjectsFetchsize = 50;

	private static final ProjectCache INSTANCE = new ProjectCache();

	public static ProjectCache getInstance() {
		return INSTANCE;
	}

	public static void setSearchProjectsPagesize(int size) {
		searchProjectsPagesize = size;
	}

	public static int getSearchProjectsPagesize() {
		return searchProjectsPagesize;
	}

	public static void setSearchProjectsBatchsize(int size) {
		searchProjectsFetchsize = size;
	}

	public static int getSearchProjectsBatchsize() {
		return searchProjectsFetchsize;
	}

	private final Cache<String, ProjectMap> cache;

	private ProjectCache() {
		// The snapshot lives as long as this cache entry does; once the entry is absent, the next
		// read refetches every project.
		this.cache = JiraBrokerCaches.projects();
	}

	public Collection<Project> getProjects() {
		ProjectMap projectsMap = getProjectsMap();
		return projectsMap.projects();
	}

	public Map<String, Project> getTeamManagedProjects() {
		return getStyledProjects("next-gen");
	}

	public Map<String, Project> getCompanyManagedProjects() {
		return getStyledProjects("classic");
	}

	/**
	 * Matches the style case-insensitively and collects into a new map, so unlike getProjects the
	 * result is a copy. For example, "next-gen" selects team-managed projects and "classic"
	 * selects company-managed ones.
	 */
	private Map<String, Project> getStyledProjects(String style) {
		ProjectMap projectsMap = getProjectsMap();
		return projectsMap.projectsById()
				.entrySet()
				.stream()
				.filter(entry -> style.equalsIgnoreCase(entry.getValue().getStyle()))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	public Optional<Project> getProjectById(String id) {
		return getProjectsMap().byId(id);
	}

	public Optional<Project> getProjectByKey(String key) {
		return getProjectsMap().byKey(key);
	}

	private ProjectMap getProjectsMap() {
		// Unsynchronized fast path; only a cache miss enters the synchronized fetch.
		ProjectMap projects = cache.getIfPresent(Project.class.getSimpleName());
		if (projects == null) {
			projects = fetchProjects();
		} else {
			LOGGER.trace("Reusing project list from cache");
		}
		return projects;
	}

	private synchronized ProjectMap fetchProjects() {
		// Re-checked under the lock so that threads queued behind a rebuild reuse its result
		// instead of fetching again.
		ProjectMap projectsMap = cache.getIfPresent(Project.class.getSimpleName());
		if (projectsMap != null) {
			return projectsMap; // another thread has won
		}

		LOGGER.trace("Refreshing project list from Jira");
		URI uri = JiraClients.apiBuilder()
				.path("/rest/api/3/project/search")
				.queryParam("expand", "description")
				.queryParam("maxResults", searchProjectsPagesize)
				.build();

		// The map is filled completely before it is put in the cache, so readers never see a
		// partial snapshot, and a failed search caches nothing.
		projectsMap = JiraClients.callAsSystem(client -> {
			ProjectMap map = new ProjectMap();
			new SearchProjects(client, uri).collectAll(projects -> {
				projects.stream().filter(this::isProjectActive).forEach(map::add);
				return true;
			});
			this.cache.put(Project.class.getSimpleName(), map);
			return map;
		});
		LOGGER.trace("Collected {} projects", projectsMap.size());
		return projectsMap;
	}

	public void put(Project project) {
		ProjectMap projects = cache.getIfPresent(Project.class.getSimpleName());
		if (projects == null) {
			LOGGER.debug("Cache is NOT built/refreshed yet, addition ignored");
		} else {
			// Reloads the project by id as the system user instead of trusting the event payload;
			// an inactive or unreachable project leaves the snapshot unchanged.
			this.getAccessibleAndActiveProject(project.getId(), project.getKey()).ifPresent(activeProject -> {
				if (!projects.contains(activeProject)) {
					// project not yet cached: invalidate permissions
					PermissionCache.getInstance().invalidateAll();
				}
				projects.add(activeProject);
				LOGGER.debug("Project {} set to the cache", project.getKey());
			});
		}
	}

	private Optional<Project> getAccessibleAndActiveProject(String projectId, String projectKey) {
		try {
			// A ClientRuntimeException from building the URI or from the call is logged and turned
			// into an empty result.
			URI uri = JiraClients.apiBuilder().path("/rest/api/3/project/{project}").build(projectId);

			// an unreachable project yields an empty result
			Project project = JiraClients.callAsSystem(client -> new GetProject(client, uri).call().getEntity());
			return isProjectActive(project) ? Optional.of(project) : Optional.empty();
		} catch (ClientRuntimeException e) {
			LOGGER.warn("Project {} was not set in the cache because it is unaccessible", projectKey, e);
			return Optional.empty();
		}
	}

	/**
	 * The order of checks only decides which reason is logged; any of the three flags excludes the
	 * project.
	 */
	private boolean isProjectActive(Project project) {
		if (project.isPrivate()) {
			LOGGER.trace("Ignoring private project: {}", project.getKey());
			return false;
		} else if (project.isArchived()) {
			LOGGER.trace("Ignoring archived project: {}", project.getKey());
			return false;
		} else if (project.isDeleted()) {
			LOGGER.trace("Ignoring deleted project: {}", project.getKey());
			return false;
		}
		return true;
	}

	public void remove(Project project) {
		ProjectMap projects = cache.getIfPresent(Project.class.getSimpleName());
		if (projects == null) {
			LOGGER.debug("Cache is NOT built/refreshed yet, deletion ignored");
		} else {
			// Also a no-op before the first build, so a deletion that arrives early is simply
			// dropped.
			if (projects.remove(project) == null) {
				LOGGER.debug("Project {} was not part of the cache", project.getKey());
			} else {
				LOGGER.debug("Project {} removed from cache", project.getKey());
			}
		}
	}

}
