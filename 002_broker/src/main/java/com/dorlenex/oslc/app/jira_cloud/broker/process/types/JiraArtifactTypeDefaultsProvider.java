/*
 * Supplies the artifact type mapping store with containers built from Jira data. Each issue type
 * scheme becomes a container keyed by the scheme id. Each team-managed project becomes its own
 * container keyed by "TMC_" plus the project id. Lookups run from project areas to containers,
 * from containers to their project areas, as a full container list, and from containers to work
 * type mappings. Two caches are shared across these paths: project area id to container, and
 * container id to its work types plus the chosen default type, which are turned back into mappings
 * on every read. Remote requests go through JiraClients.callAsSystem, are split into id batches by
 * MultipleIdRequestBatcher and page through results, and their failures reach callers as
 * ArtifactTypeMappingStoreException.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.process.types;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.app.jira_cloud.broker.JiraBrokerCaches;
import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.client.ProjectCache;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.app.jira_cloud.broker.process.JiraProjectAreaStore;
import com.dorlenex.oslc.app.jira_cloud.broker.utils.JiraSanitizers;
import com.dorlenex.oslc.app.jira_cloud.broker.utils.MultipleIdRequestBatcher;
import com.dorlenex.oslc.app.jira_cloud.client.model.IssueType;
import com.dorlenex.oslc.app.jira_cloud.client.model.IssueTypeScheme;
import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetIssueTypeSchemeProject;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetIssueTypeSchemes;
import com.dorlenex.oslc.app.jira_cloud.client.requests.SearchProjects;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.core.process.model.Usage;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStoreException;
import com.dorlenex.oslc.server.process.types.model.ArtifactType;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeContainer;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.oslc.server.process.types.model.IncomingLinkingPolicy;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides the logger, an instance holds only references to the two broker caches; the batch and
 * page sizes are static, so their setters affect every instance.
 */
public class JiraArtifactTypeDefaultsProvider implements ArtifactTypeMappingStore.ContainerDefaultsProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(JiraArtifactTypeDefaultsProvider.class);

  /**
   * Every mapping built by mappingOf uses this change request resource type, whatever the Jira
   * work type is.
   */
  private static final URI DEFAULT_APP_RESOURCE_TYPE = ResourceType.CHANGE_REQUEST.getURI();

  /**
   * Logged when a scheme or team-managed project returns an empty work type list; in that case no
   * mapping is produced and nothing is cached for that container.
   */
  private static final String NO_CONTAINER_TYPES_WARN = "Default oslc:usage is not identified: no work types are defined on container {}";

  /**
   * Logged by getContainerMappings whenever the container has no default type id, which happens
   * when getLowestIssueTypeId finds no non-subtask type with a numeric id; the mappings are still
   * returned, just without a default usage.
   */
  private static final String NO_DEFAULT_TYPE_WARN = "Default oslc:usage is not identified: container {} lacks a default work type and non-subtask types.";

  /**
   * {@link ArtifactTypeContainer} identifier prefix for team-managed containers. The suffix is the source project
   * of the team-managed container (id).
   */
  private static final String TEAM_MANAGED_CONTAINER_ID_PREFIX = "TMC_";

  private static final String MAX_RESULT_PARAMETER = "maxResults";
  /**
   * Its value selects the nested data returned by the scheme list or project search, either
   * projects or issueTypes.
   */
  private static final String EXPAND_PARAMETER = "expand";
  
  /**
   * Limits how many ids go into one request's repeated projectId or id parameters.
   */
  private static int fetchProjectAreasContainersBatchsize = 50;
  /**
   * Sent as maxResults only when listing all schemes; requests for explicit ids send no
   * maxResults.
   */
  private static int fetchProjectAreasContainersPagesize = 100;

  /**
   * Sets the maximum number of ids sent in one request. Larger id sets are split into several
   * requests of that size.
   */
  public static void setFetchProjectAreasContainersBatchsize(int size) {
    fetchProjectAreasContainersBatchsize = size;
  }
  
  /**
   * Sets the number of schemes requested per page when fetching all JIRA schemes.
   */
  public static void setFetchProjectAreasContainersPagesize(int size) {
    fetchProjectAreasContainersPagesize = size;
  }

  /**
   * Maps a project area id to its container; it is filled by both the scheme lookup and the
   * team-managed path, and it is read before any remote call.
   */
  private final Cache<String, ArtifactTypeContainer> projectsSchemeCache = JiraBrokerCaches.projectsScheme();
  /**
   * Maps a container id (a scheme id or a TMC_ id) to its raw work types and default type id;
   * mappings are rebuilt from this entry on each read rather than stored.
   */
  private final Cache<String, ContainerTypes> containersTypesCache = JiraBrokerCaches.containersTypes();

  /**
   * Resolves each project area id to its container, answering from projectsSchemeCache first and
   * fetching only the misses; ids that cannot be resolved are simply absent from the returned map.
   * The first pass runs without the lock, so a fully cached request never waits on the
   * synchronized fetch.
   */
  @Override
  public Map<String, ArtifactTypeContainer> getProjectAreasContainers(Set<String> projectAreaIds) throws ArtifactTypeMappingStoreException {
    LOGGER.debug("resolving container(s) for {} project area(s)", projectAreaIds.size());
    if (projectAreaIds.isEmpty()) {
      LOGGER.debug("No container resolved for empty project areas set");
      return Collections.emptyMap();
    }
    // This is a fresh mutable set because the fetch steps remove ids from it as they resolve them.
    Set<String> missingProjectAreaIds = new HashSet<>();
    Map<String, ArtifactTypeContainer> containers = new HashMap<>();
    for (String projectAreaId: projectAreaIds) {
      var cachedContainer = projectsSchemeCache.getIfPresent(projectAreaId);
      if (cachedContainer == null) {
        missingProjectAreaIds.add(projectAreaId);
      } else {
        containers.put(projectAreaId, cachedContainer);
        LOGGER.trace("[+] cached container {} -> {}", projectAreaId, cachedContainer.getIdentifier());
      }
    }
    if (!missingProjectAreaIds.isEmpty()) {
      // need some fetch
      fetchProjectAreasContainers(missingProjectAreaIds, containers);
    }
    LOGGER.debug("{} container(s) resolved", containers.values().size());
    return containers;
  }

  /**
   * Synchronized so that only one thread fetches at a time; the cache is checked again first
   * because another thread may have filled it while this one waited for the lock. Resolution goes
   * from the cache, to the team-managed projects known to ProjectCache, to the scheme lookup for
   * what remains, and each step removes the ids it resolved.
   */
  private synchronized void fetchProjectAreasContainers(Set<String> missingProjectAreaIds, Map<String, ArtifactTypeContainer> containers) throws ArtifactTypeMappingStoreException {
    // recheck cache
    for (Iterator<String> iterator = missingProjectAreaIds.iterator(); iterator.hasNext();) {
      String projectAreaId = iterator.next();
      var cachedContainer = projectsSchemeCache.getIfPresent(projectAreaId);
      if (cachedContainer != null) {
        containers.put(projectAreaId, cachedContainer);
        LOGGER.trace("[+] cached container {} -> {}", projectAreaId, cachedContainer.getIdentifier());
        iterator.remove();
      }
    }
    if (missingProjectAreaIds.isEmpty()) {
      return;
    }

    // Team-managed containers are built locally from the ProjectCache data, with no scheme
    // request.
    var teamManagedProjects = ProjectCache.getInstance().getTeamManagedProjects();
    if (teamManagedProjects.isEmpty()) {
      LOGGER.trace("no team-managed containers to resolve");
    } else {
      includeTeamManagedContainers(missingProjectAreaIds, teamManagedProjects, containers);
      if (missingProjectAreaIds.isEmpty()) {
        return;
      }
    }
  
    // trigger a schemes fetch to warm up all caches
    new MultipleIdRequestBatcher<Void,ArtifactTypeMappingStoreException>(missingProjectAreaIds, fetchProjectAreasContainersBatchsize) {
      // Each batch holds at most fetchProjectAreasContainersBatchsize ids. For example, 120
      // missing ids with a size of 50 give batches of 50, 50 and 20, and each batch writes into
      // the shared containers map.
      @Override
      protected Void batch(Set<String> ids) throws ArtifactTypeMappingStoreException {
        fetchProjectAreasContainersBatch(ids, containers);
        return null;
      }
    }.call();
  }

  /**
   * Moves every missing id that names a team-managed project into containers and into
   * projectsSchemeCache, then removes it from missingProjectAreaIds so the scheme lookup skips it;
   * ids not found in teamManagedProjects stay in the set.
   */
  private void includeTeamManagedContainers(Set<String> missingProjectAreaIds,
      Map<String, Project> teamManagedProjects, Map<String, ArtifactTypeContainer> containers) {
    // The title template is read once and reused for every project in the loop.
    String titleTemplate = Messages.getInstance().JiraArtifactTypeDefaultsProvider_TEAM_MANAGED_CONTAINER_NAME;
    for (var iterator = missingProjectAreaIds.iterator(); iterator.hasNext();) {
      Project project = teamManagedProjects.get(iterator.next());
      if (project != null) {
        ArtifactTypeContainer container = getTeamManagedContainer(project, titleTemplate);
        containers.put(project.getId(), container);
        projectsSchemeCache.put(project.getId(), container);
        LOGGER.trace("[+] team-managed container {} -> {}", project.getId(), container.getIdentifier());
        iterator.remove();
      }
    }
  }

  /**
   * Identifier is TMC_ plus the project id, so project 10020 gives TMC_10020; the title binds the
   * localized template to the sanitized project name.
   */
  private ArtifactTypeContainer getTeamManagedContainer(Project project, String titleTemplate) {
    ArtifactTypeContainer container = new ArtifactTypeContainer();
    container.setIdentifier(TEAM_MANAGED_CONTAINER_ID_PREFIX + project.getId());
    container.setTitle(NLS.bind(titleTemplate, JiraSanitizers.projectName(project)));
    return container;
  }

  /**
   * Asks the scheme-per-project endpoint for this batch and maps every requested project listed
   * under a scheme to a container built from that scheme. batchProjectIds doubles as the to-do
   * list: remove succeeds only for an id still pending, so an id listed twice is mapped once and
   * ids that were not requested are ignored.
   */
  private void fetchProjectAreasContainersBatch(Set<String> batchProjectIds, Map<String, ArtifactTypeContainer> containers) throws ArtifactTypeMappingStoreException {
    try {
      UriBuilder uriBuilder = JiraClients.apiBuilder().path("/rest/api/3/issuetypescheme/project");
      // One projectId parameter is added per id, so ids 1 and 2 give projectId=1&projectId=2.
      batchProjectIds.forEach(id -> uriBuilder.queryParam("projectId", id));
      JiraClients.callAsSystem(client -> {
        new GetIssueTypeSchemeProject(client, uriBuilder.build()).collectAll(schemesProjects -> {
          schemesProjects.forEach(schemeProjects -> {
            ArtifactTypeContainer container = new ArtifactTypeContainer();
            container.setIdentifier(schemeProjects.getIssueTypeScheme().getId());
            container.setTitle(JiraSanitizers.schemeName(schemeProjects.getIssueTypeScheme()));
            for (String projectAreaId: schemeProjects.getProjectIds()) {
              if (batchProjectIds.remove(projectAreaId)) {
                containers.put(projectAreaId, container);
                projectsSchemeCache.put(projectAreaId, container);
                LOGGER.trace("[+] fetched container {} -> {}", projectAreaId, container.getIdentifier());
              }
            }
          });
          // Returning true asks collectAll for the next page; paging stops as soon as every
          // requested id has been found.
          return !batchProjectIds.isEmpty();
        });
        return null;
      });
      // Leftover ids are only logged: they are missing from the result and not cached, so a later
      // call will try them again.
      if (!batchProjectIds.isEmpty()) {
        LOGGER.warn("Could not resolve container for project area(s) {}", batchProjectIds);
      }
    } catch (OslcWebApplicationException e) {
      // Jira REST errors are converted by JiraClients.wrap; any other runtime failure is wrapped
      // with the still-pending ids in its message.
      throw JiraClients.wrap(e, ArtifactTypeMappingStoreException::new);
    } catch (RuntimeException e) {
      throw new ArtifactTypeMappingStoreException("Failed to resolve work type schemes of " + batchProjectIds, e);
    }
  }

  /**
   * Returns, per container id, the project areas that use that container; an empty set means all
   * containers, that is every team-managed container plus every scheme across all pages. Ids with
   * the TMC_ prefix are answered from ProjectCache and the rest by a scheme lookup with projects
   * expanded. Unresolved containers are absent from the result, and no cache is read or written on
   * this path.
   */
  public Map<String, Collection<ProjectArea>> getContainersProjectAreas(Set<String> containerIds) throws ArtifactTypeMappingStoreException {
    LOGGER.debug("resolving project area(s) for {} container(s)", containerIds.isEmpty() ? "all" : containerIds.size());
    Map<String, Collection<ProjectArea>> containerProjectAreas = new HashMap<>();

    if (containerIds.isEmpty()) {
      // all Team-managed container
      addTeamManagedContainers(containerProjectAreas);
      // all regular containers
      fetchContainersProjectAreas(containerIds, containerProjectAreas);
    } else if (containerIds.stream().noneMatch(id -> id.startsWith(TEAM_MANAGED_CONTAINER_ID_PREFIX))) {
      // only regular containers
      fetchContainersProjectAreas(containerIds, containerProjectAreas);
    } else {
      // could be a mix of regular containers and team-managed containers
      Set<String> missingContainerIds = new HashSet<>();
      // Both sets are fresh and mutable because the resolvers remove ids from them as they find
      // them.
      Set<String> missingTeamManagedContainerIds = new HashSet<>();
      for (var containerId: containerIds) {
        if (containerId.startsWith(TEAM_MANAGED_CONTAINER_ID_PREFIX)) {
          missingTeamManagedContainerIds.add(containerId);
        } else {
          missingContainerIds.add(containerId);
        }
      }
      
      // Team-managed container(s)
      includeTeamManagedContainers(missingTeamManagedContainerIds, containerProjectAreas);
      // regular fetch
      if (!missingContainerIds.isEmpty()) {
        fetchContainersProjectAreas(missingContainerIds, containerProjectAreas);
      }
    }

    // The total is computed only when debug logging is on, since it walks every collection.
    if (LOGGER.isDebugEnabled()) {
      long totalProjectAreas = containerProjectAreas.values().stream().mapToLong(Collection::size).sum();
      LOGGER.debug("{} project area(s) resolved", totalProjectAreas);
    }
    return containerProjectAreas;
  }

  /**
   * Adds a single-element list under the TMC_ key of each team-managed project; when there are no
   * such projects, nothing is added.
   */
  private void addTeamManagedContainers(Map<String, Collection<ProjectArea>> containerProjectAreas) {
    Map<String, Project> teamManagedProjects = ProjectCache.getInstance().getTeamManagedProjects();
    if (teamManagedProjects.isEmpty()) {
      LOGGER.trace("no team-managed project areas to resolve");
      return;
    }
    teamManagedProjects.forEach((projectAreaId, projectArea) -> {
      String containerId = TEAM_MANAGED_CONTAINER_ID_PREFIX + projectAreaId;
      containerProjectAreas.put(containerId, List.of(JiraProjectAreaStore.toProjectArea(projectArea)));
      LOGGER.trace("[+] team-managed project area {} -> {}", containerId, projectAreaId);
    });
  }

  /**
   * Strips the TMC_ prefix to find the project, so TMC_10020 looks up 10020. Each found id is
   * removed from the set and maps to a one-project list. Whatever remains is logged as unresolved.
   */
  private void includeTeamManagedContainers(Set<String> missingTeamManagedContainerIds,
      Map<String, Collection<ProjectArea>> containerProjectAreas) {
    Map<String, Project> teamManagedProjects = ProjectCache.getInstance().getTeamManagedProjects();
    if (!teamManagedProjects.isEmpty()) {
      for (var iterator = missingTeamManagedContainerIds.iterator(); iterator.hasNext();) {
        String containerId = iterator.next();
        String projectAreaId = containerId.substring(TEAM_MANAGED_CONTAINER_ID_PREFIX.length());
        Project projectArea = teamManagedProjects.get(projectAreaId);
        if (projectArea != null) {
          containerProjectAreas.put(containerId, List.of(JiraProjectAreaStore.toProjectArea(projectArea)));
          LOGGER.trace("[+] team-managed project area {} -> {}", containerId, projectAreaId);
          iterator.remove();
        }
      }
    }
    if (!missingTeamManagedContainerIds.isEmpty()) {
      LOGGER.warn("Could not resolve project area(s) for team-managed container(s) {}", missingTeamManagedContainerIds);
    }
  }

  /**
   * Splits the scheme ids into batches of fetchProjectAreasContainersBatchsize, and each batch
   * fills the shared projectAreas map.
   */
  private void fetchContainersProjectAreas(Set<String> missingContainerIds,
      Map<String, Collection<ProjectArea>> projectAreas) throws ArtifactTypeMappingStoreException {
    new MultipleIdRequestBatcher<Void, ArtifactTypeMappingStoreException>(missingContainerIds, fetchProjectAreasContainersBatchsize) {
      @Override
      protected Void batch(Set<String> ids) throws ArtifactTypeMappingStoreException {
        fetchContainersProjectAreasBatch(ids, projectAreas);
        return null;
      }
    }.call();
  }

  /**
   * An empty id set switches the batch into collect-all mode: the request lists every scheme page
   * by page, and the projects of every scheme are added. Otherwise only the requested schemes are
   * kept, and paging stops once all of them are found.
   */
  private void fetchContainersProjectAreasBatch(Set<String> missingContainerIds, Map<String, Collection<ProjectArea>> projectAreas) throws ArtifactTypeMappingStoreException {
    boolean collectAllContainers = missingContainerIds.isEmpty();
    try {
      URI uri = getFetchContainersProjectAreasBatchUri(missingContainerIds, "projects");

      JiraClients.callAsSystem(client -> { // ensure all spaces are found
        new GetIssueTypeSchemes(client, uri).collectAll(schemes -> {
          for (IssueTypeScheme scheme: schemes) {
            // remove both tests for a requested scheme and marks it as found; in collect-all mode
            // every scheme passes.
            if (collectAllContainers || missingContainerIds.remove(scheme.getId())) {
              // add the projects of the scheme
              scheme.getProjects().forEach(project -> {
                // computeIfAbsent lets one scheme's project list grow across pages without
                // replacing earlier entries.
                projectAreas.computeIfAbsent(scheme.getId(), key -> new ArrayList<>())
                  .add(JiraProjectAreaStore.toProjectArea(project));
                LOGGER.trace("[+] fetched project area {} -> {}", scheme.getId(), project.getId());
              });
            }
          }
          // if resolving all, continue till last page
          // otherwise stop when all requested schemes are found
          return collectAllContainers || !missingContainerIds.isEmpty();
        });
        if (!collectAllContainers && !missingContainerIds.isEmpty()) {
          LOGGER.warn("Could not resolve project area(s) for container(s) {}", missingContainerIds);
        }
        return null;
      });
    } catch (OslcWebApplicationException e) {
      throw JiraClients.wrap(e, ArtifactTypeMappingStoreException::new);
    } catch (RuntimeException e) {
      throw new ArtifactTypeMappingStoreException("Failed to resolve spaces of work type scheme(s) " + missingContainerIds, e);
    }
  }

  /**
   * Builds the scheme list URI with the given expand value. With no ids it pages at
   * fetchProjectAreasContainersPagesize; otherwise it repeats the id parameter once per given id,
   * so ids 1 and 2 add id=1 and id=2.
   */
  private URI getFetchContainersProjectAreasBatchUri(Set<String> missingContainerIds, String expandField) {
    var uriBuilder = JiraClients.apiBuilder()
      .path("/rest/api/3/issuetypescheme")
      .queryParam(EXPAND_PARAMETER, expandField);
    if (missingContainerIds.isEmpty()) {
      uriBuilder.queryParam(MAX_RESULT_PARAMETER, fetchProjectAreasContainersPagesize);
    } else {
      for (String requestedProjectId : missingContainerIds) {
        uriBuilder.queryParam("id", requestedProjectId);
      }
    }
    return uriBuilder.build();
  }

  /**
   * Lists every container without any caching: team-managed containers built from ProjectCache
   * come first, then one container per Jira scheme across all pages, since the page callback
   * always returns true.
   */
  public Collection<ArtifactTypeContainer> getContainers() throws ArtifactTypeMappingStoreException {
    LOGGER.debug("resolving all containers");
    List<ArtifactTypeContainer> containers = new ArrayList<>();

    // include Team-managed containers
    var teamManagedProjects = ProjectCache.getInstance().getTeamManagedProjects();
    if (teamManagedProjects.isEmpty()) {
      LOGGER.trace("no team-managed containers to resolve");
    } else {
      String titleTemplate = Messages.getInstance().JiraArtifactTypeDefaultsProvider_TEAM_MANAGED_CONTAINER_NAME;
      teamManagedProjects.values().forEach(projectArea -> {
        ArtifactTypeContainer container = getTeamManagedContainer(projectArea, titleTemplate);
        containers.add(container);
        LOGGER.trace("[+] team-managed container {}", container.getIdentifier());
      });
    }

    // include regular containers (JIRA schemes)
    
    try {
      // callAsSystem returns the same list that already holds the team-managed containers, now
      // with the schemes appended.
      return JiraClients.callAsSystem(client -> {
        URI uri = JiraClients.apiBuilder()
                .path("/rest/api/3/issuetypescheme")
                .queryParam(MAX_RESULT_PARAMETER, fetchProjectAreasContainersPagesize)
                .build();
        new GetIssueTypeSchemes(client, uri).collectAll((collection) -> {
          collection.forEach(scheme -> {
            ArtifactTypeContainer container = new ArtifactTypeContainer();
            container.setIdentifier(scheme.getId());
            container.setTitle(JiraSanitizers.schemeName(scheme));
            containers.add(container);
            LOGGER.trace("[+] fetched container {}", container.getIdentifier());
          });
          return true;
        });
        LOGGER.debug("{} container(s) resolved", containers.size());
        return containers;
      });
    } catch (OslcWebApplicationException e) {
      throw JiraClients.wrap(e, ArtifactTypeMappingStoreException::new);
    } catch (RuntimeException e) {
      throw new ArtifactTypeMappingStoreException("Failed to resolve work type scheme", e);
    }
  }

  /**
   * Returns work type mappings per container id, where an empty set means all containers. Cached
   * entries are converted directly and only uncached ids trigger a fetch. An empty cache or an
   * all-containers request goes straight to resolveContainerMappings, which checks the cache again
   * on its own for explicit ids.
   */
  public Map<String, Collection<ArtifactTypeMapping>> getContainersMappings(Set<String> containerIds) throws ArtifactTypeMappingStoreException {
    LOGGER.debug("resolving mappings for {} container(s)", containerIds.isEmpty() ? "all" :containerIds.size());
    
    Map<String, Collection<ArtifactTypeMapping>> containersMappings = new HashMap<>();

    // The asMap view is read per id; for example, asking for A and B with only A cached converts A
    // here and fetches only B.
    var containersTypes = containersTypesCache.asMap();
    if (containersTypes.isEmpty()
      // the cache is not used when resolving 'all' containers
      || containerIds.isEmpty()) {
      // warm up cache
      resolveContainerMappings(containerIds, containersMappings);
    } else {
      Set<String> nonCachedContainerIds = new HashSet<>();

      for (String containerId : containerIds) {
        var containerTypes = containersTypes.get(containerId);
        if (containerTypes == null) {
          nonCachedContainerIds.add(containerId);
        } else {
          Collection<ArtifactTypeMapping> containerMappings = getContainerMappings(containerId, containerTypes);
          containersMappings.put(containerId, containerMappings);
          LOGGER.trace("[+] cached container mappings {} -> {}", containerId, containerMappings);
        }
      }

      // at least one container's mappings were not cached
      if (!nonCachedContainerIds.isEmpty()) {
        resolveContainerMappings(nonCachedContainerIds, containersMappings);
      }
    }
    
    if (LOGGER.isDebugEnabled()) {
      long totalMappings = containersMappings.values().stream().mapToLong(Collection::size).sum();
      LOGGER.debug("{} mapping(s) resolved", totalMappings);
    }
    return containersMappings;
  }

  /**
   * Converts the cached types when present, or otherwise fetches that single container, then scans
   * its mappings for a matching work type identifier. No match, including a container that could
   * not be resolved, ends in ArtifactTypeMappingStoreException.
   */
  public ArtifactTypeMapping getArtifactTypeMapping(String containerId, String artifactTypeId) throws ArtifactTypeMappingStoreException {
    var containerTypes = containersTypesCache.getIfPresent(containerId);
    Collection<ArtifactTypeMapping> containerMappings;
    if (containerTypes == null) {
      // not in cache: fetch given scheme mappings
      Map<String, Collection<ArtifactTypeMapping>> containersMappings = new HashMap<>();
      // Wrapped in a HashSet because the resolvers remove ids from the set they receive, which the
      // immutable Set.of would reject with UnsupportedOperationException.
      resolveContainerMappings(new HashSet<>(Set.of(containerId)), containersMappings);
      containerMappings = containersMappings.getOrDefault(containerId, Collections.emptySet());
    } else {
      // in cache: convert the cached types to mappings
      containerMappings = getContainerMappings(containerId, containerTypes);
    }
    for (ArtifactTypeMapping mapping: containerMappings) {
      if (mapping.getArtifactType().getIdentifier().equals(artifactTypeId)) {
        return mapping;
      }
    }
    String message = MessageFormat.format("No Work Type {0} was found on scheme {1}", artifactTypeId, containerId);
    throw new ArtifactTypeMappingStoreException(message);
  }

  /**
   * Routes ids like getContainersProjectAreas does, but team-managed ids are passed on without
   * their TMC_ prefix, so TMC_10020 becomes project id 10020. The team-managed path searches
   * projects by bare id and adds the prefix back when it keys the results.
   */
  private void resolveContainerMappings(Set<String> containerIds, Map<String, Collection<ArtifactTypeMapping>> containerMappings) throws ArtifactTypeMappingStoreException {
    if (containerIds.isEmpty()) {
      // all container mappings
      addTeamManagedMappings(containerMappings);
      // all regular containers
      fetchContainerMappings(containerIds, containerMappings);
    } else if (containerIds.stream().noneMatch(id -> id.startsWith(TEAM_MANAGED_CONTAINER_ID_PREFIX))) {
      // only regular containers
      fetchContainerMappings(containerIds, containerMappings);
    } else {
      // could be a mix of regular containers and team-managed containers
      Set<String> missingContainerIds = new HashSet<>();
      Set<String> missingTeamManagedContainerIds = new HashSet<>();
      for (var containerId: containerIds) {
        if (containerId.startsWith(TEAM_MANAGED_CONTAINER_ID_PREFIX)) {
          missingTeamManagedContainerIds.add(containerId.substring(TEAM_MANAGED_CONTAINER_ID_PREFIX.length()));
        } else {
          missingContainerIds.add(containerId);
        }
      }

      // Team-managed mappings
      includeTeamManagedMappings(missingTeamManagedContainerIds, containerMappings);
      // regular fetch
      if (!missingContainerIds.isEmpty()) {
        fetchContainerMappings(missingContainerIds, containerMappings);
      }
    }
  }

  /**
   * The key set is copied because the next step removes ids as it resolves them and must not act
   * on the key view of the map returned by ProjectCache.
   */
  private void addTeamManagedMappings(Map<String, Collection<ArtifactTypeMapping>> containerMappings) throws ArtifactTypeMappingStoreException {
    var teamManagedProjects = ProjectCache.getInstance().getTeamManagedProjects();
    if (teamManagedProjects.isEmpty()) {
      LOGGER.trace("no team-managed container mappings to resolve");
    } else {
      includeTeamManagedMappings(new HashSet<>(teamManagedProjects.keySet()), containerMappings);
    }
  }

  /**
   * Synchronized alongside fetchContainerMappings so that two threads do not fetch types at once.
   * Cached containers are taken first, and only the remaining project ids are searched, in batches
   * sized by the ProjectCache search batch size.
   */
  private synchronized void includeTeamManagedMappings(Set<String> projectIds,
      Map<String, Collection<ArtifactTypeMapping>> containersMappings) throws ArtifactTypeMappingStoreException {
    collectCachedContainers(projectIds, true, containersMappings);
    if (!projectIds.isEmpty()) {
      new MultipleIdRequestBatcher<Void, ArtifactTypeMappingStoreException>(projectIds, ProjectCache.getSearchProjectsBatchsize()) {
        @Override
        protected Void batch(Set<String> ids) throws ArtifactTypeMappingStoreException {
          includeTeamManagedMappingsBatch(ids, containersMappings);
          return null;
        }
      }.call();
    }
  }

  /**
   * Moves every id whose container types are cached into containersMappings and removes it from
   * ids, so callers fetch only what is left. areTeamManagedIds marks bare project ids that need
   * the TMC_ prefix to match cache keys. An empty cache returns at once and leaves ids unchanged.
   */
  private void collectCachedContainers(Set<String> ids, boolean areTeamManagedIds, Map<String, Collection<ArtifactTypeMapping>> containersMappings) {
    var containersTypes = containersTypesCache.asMap();
    if (containersTypes.isEmpty()) {
      return;
    }

    for (var iterator = ids.iterator(); iterator.hasNext();) {
      var id = iterator.next();
      var containerId = areTeamManagedIds ? (TEAM_MANAGED_CONTAINER_ID_PREFIX + id) : id;
      var containerTypes = containersTypes.get(containerId);
      if (containerTypes != null) {
        Collection<ArtifactTypeMapping> containerMappings = getContainerMappings(containerId, containerTypes);
        containersMappings.put(containerId, containerMappings);
        iterator.remove();
        LOGGER.trace("[+] cached container mappings {} -> {}", containerId, containerMappings);
      }
    }
  }

  /**
   * Searches projects by id with issueTypes expanded. Each requested project that has types gets a
   * TMC_ container, and its default is the lowest numeric non-subtask type id chosen by
   * getLowestIssueTypeId.
   */
  private void includeTeamManagedMappingsBatch(Set<String> projectIds,
      Map<String, Collection<ArtifactTypeMapping>> containersMappings) throws ArtifactTypeMappingStoreException {
    try {
      UriBuilder uriBuilder = JiraClients.apiBuilder()
        .path("/rest/api/3/project/search")
        .queryParam(EXPAND_PARAMETER, "issueTypes");
      projectIds.forEach(projectId -> uriBuilder.queryParam("id", projectId));

      JiraClients.callAsSystem(client -> {
        new SearchProjects(client, uriBuilder.build()).collectAll(foundProjects -> {
          for (Project project: foundProjects) {
            if (projectIds.remove(project.getId())) {
              String containerId = TEAM_MANAGED_CONTAINER_ID_PREFIX + project.getId();
              if (project.getIssueTypes().isEmpty()) {
                LOGGER.warn(NO_CONTAINER_TYPES_WARN, containerId);
              } else {
                String defaultTypeId = getLowestIssueTypeId(project.getIssueTypes()).orElse(null);
                mapContainerIssueTypes(containerId, project.getIssueTypes(), defaultTypeId, containersMappings);
              }
            }
          }
          // stop when all requested projects are found
          return !projectIds.isEmpty();
        });
        // Requested projects that the search did not return are logged and stay uncached.
        if (!projectIds.isEmpty()) {
          LOGGER.warn("Could not resolve mappings for team-managed container(s) {}", projectIds);
        }
        return null;
      });
    } catch (OslcWebApplicationException e) {
      throw JiraClients.wrap(e, ArtifactTypeMappingStoreException::new);
    } catch (RuntimeException e) {
      throw new ArtifactTypeMappingStoreException("Failed to resolve work types of project(s) " + projectIds, e);
    }
  }

  /**
   * For explicit ids, cached containers are taken first. An empty id set skips that step and
   * requests all schemes, so every returned scheme that has types is written into the cache again.
   */
  private synchronized void fetchContainerMappings(Set<String> containerIds,
      Map<String, Collection<ArtifactTypeMapping>> containerMappings) throws ArtifactTypeMappingStoreException {
    if (!containerIds.isEmpty()) {
      // recheck cache
      collectCachedContainers(containerIds, false, containerMappings);
      if (containerIds.isEmpty()) {
        return;
      }
    }

    // trigger a schemes fetch to warm up all caches
    new MultipleIdRequestBatcher<Void, ArtifactTypeMappingStoreException>(containerIds, fetchProjectAreasContainersBatchsize) {
      @Override
      protected Void batch(Set<String> ids) throws ArtifactTypeMappingStoreException {
        fetchContainerMappingsBatch(ids, containerMappings);
        return null;
      }
    }.call();
  }

  /**
   * Uses the same paging and collect-all logic as the project area batch, but with issueTypes
   * expanded. Each resolved scheme with types goes through mapContainerIssueTypes, which both
   * caches its types and adds its mappings.
   */
  private void fetchContainerMappingsBatch(Set<String> containerIds,
      Map<String, Collection<ArtifactTypeMapping>> containerMappings) throws ArtifactTypeMappingStoreException {
    boolean collectAllContainers = containerIds.isEmpty();
    try {
      URI uri = getFetchContainersProjectAreasBatchUri(containerIds, "issueTypes");

      JiraClients.callAsSystem(client -> {
        new GetIssueTypeSchemes(client, uri).collectAll((schemes) -> {
          for (IssueTypeScheme scheme: schemes) {
            if (collectAllContainers || containerIds.remove(scheme.getId())) {
              // map the work types of the scheme
              if (scheme.getIssueTypes().isEmpty()) {
                LOGGER.warn(NO_CONTAINER_TYPES_WARN, scheme.getId());
              } else {
                String defaultTypeId = getDefaultIssueTypeOfScheme(scheme).orElse(null);
                mapContainerIssueTypes(scheme.getId(), scheme.getIssueTypes(), defaultTypeId, containerMappings);
              }
            }
          }
          // if resolving all, continue till last page
          // otherwise stop when all requested schemes are found
          return collectAllContainers || !containerIds.isEmpty();
        });
        if (!collectAllContainers && !containerIds.isEmpty()) {
          LOGGER.warn("Could not resolve mappings for container(s) {}", containerIds);
        }
        return null;
      });
    } catch (OslcWebApplicationException e) {
      // well defined exception: can be shared with caller
      throw JiraClients.wrap(e, ArtifactTypeMappingStoreException::new);
    } catch (RuntimeException e) {
      // unexpected exception
      throw new ArtifactTypeMappingStoreException("Failed to resolve work types of scheme(s) " + containerIds, e);
    }
  }

  /**
   * Keeps the scheme's declared default only if it names a type in the scheme that is not a
   * subtask. For example, a default of 10003 that points at a subtask type falls back to
   * getLowestIssueTypeId, as does a missing default or one that is not among the scheme's types.
   */
  private Optional<String> getDefaultIssueTypeOfScheme(IssueTypeScheme scheme) {
    Optional<String> optionalDefaultIssueTypeId = scheme.getDefaultIssueTypeId();
    if (optionalDefaultIssueTypeId.isPresent()) {
      String defaultIssueTypeId = optionalDefaultIssueTypeId.get();
      if (scheme.getIssueTypes().stream().anyMatch(type -> defaultIssueTypeId.equals(type.getId()) && !type.isSubtask())) {
        return scheme.getDefaultIssueTypeId();
      }
    }
    // no usable default type on the scheme:
    // fall back to the lowest non-subtask type id
    return getLowestIssueTypeId(scheme.getIssueTypes());
  }

  /**
   * Scans the non-subtask types for the smallest id parsed as a long, comparing numerically rather
   * than as text, so ids 10002 and 9999 plus a subtask 100 give 9999. Subtasks and non-numeric ids
   * are skipped; if none remain, the minimum stays at Long.MAX_VALUE and the result is empty.
   */
  private Optional<String> getLowestIssueTypeId(List<IssueType> issueTypes) {
    long minIssueTypeId = Long.MAX_VALUE;
    for (IssueType issueType : issueTypes) {
      if (issueType.isSubtask()) {
        LOGGER.trace("skipping subtask work type for default usage: {}-{}", issueType.getId(), issueType.getName());
        continue;
      }
      try {
        long candidate = Long.parseLong(issueType.getId());
        if (candidate < minIssueTypeId) {
          minIssueTypeId = candidate;
        }
      } catch (NumberFormatException parseIdFailure) {
        LOGGER.warn("skipping non-long-id work type for default usage: {}-{}", issueType.getId(), issueType.getName());
      }
    }
    return (minIssueTypeId == Long.MAX_VALUE) ? Optional.empty() : Optional.of(String.valueOf(minIssueTypeId));
  }

  /**
   * Stores the raw types and chosen default in containersTypesCache and the mappings built from
   * them in the result map, so later reads of the same container can skip the request.
   */
  private void mapContainerIssueTypes(String containerId, List<IssueType> issueTypes, String defaultIssueType,
    Map<String, Collection<ArtifactTypeMapping>> containerMappings) {
    ContainerTypes containerTypes = new ContainerTypes(issueTypes, defaultIssueType);
    Collection<ArtifactTypeMapping> mappings = getContainerMappings(containerId, containerTypes);
    containersTypesCache.put(containerId, containerTypes);
    containerMappings.put(containerId, mappings);
    LOGGER.trace("[+] fetched container mappings {} -> {}", containerId, mappings);
  }

  /**
   * Builds one mapping per type in list order; the warning fires on every conversion of a
   * container without a default, including conversions from the cache.
   */
  private Collection<ArtifactTypeMapping> getContainerMappings(String containerId, ContainerTypes containerTypes) {
    Collection<ArtifactTypeMapping> mappings = containerTypes.types.stream()
      .map(type -> mappingOf(type, containerTypes.defaultTypeId)).toList();
    if (containerTypes.defaultTypeId == null) {
      LOGGER.warn(NO_DEFAULT_TYPE_WARN, containerId);
    }
    return mappings;
  }

  /**
   * Only the incoming linking policy differs between types. Subtask types get the creation dialog
   * disabled, the non-subtask default type gets the default usage, and other types get no policy.
   * A subtask is never marked as default here, even when its id matches.
   */
  private ArtifactTypeMapping mappingOf(IssueType issueType, String defaultIssueTypeId) {
    ArtifactType artifactType = new ArtifactType();
    artifactType.setIdentifier(issueType.getId());
    artifactType.setTitle(JiraSanitizers.issueTypeName(issueType));
    // A null icon URL leaves the icon null instead of reaching URI.create.
    artifactType.setIcon(Optional.ofNullable(issueType.getIconUrl()).map(URI::create).orElse(null));

    ArtifactTypeMapping mapping = new ArtifactTypeMapping();
    mapping.setArtifactType(artifactType);
    mapping.setResourceType(new Link(DEFAULT_APP_RESOURCE_TYPE));

    if (issueType.isSubtask()) {
      // disable the creation dialog for subtask types
      IncomingLinkingPolicy policy = new IncomingLinkingPolicy();
      policy.setCreationDialogDisabled(Boolean.TRUE);
      mapping.setIncomingLinkingPolicy(policy);
    } else {
      if (issueType.getId().equals(defaultIssueTypeId)) {
        IncomingLinkingPolicy policy = new IncomingLinkingPolicy();
        policy.addUsage(new Link(Usage.DEFAULT.getUsage()));
        mapping.setIncomingLinkingPolicy(policy);
      }
    }
    return mapping;
  }

  /**
   * Cached per container: the raw work types and the default type id, which is null when no
   * non-subtask numeric id was found.
   */
  private record ContainerTypes(List<IssueType> types, String defaultTypeId) {
  }

}
