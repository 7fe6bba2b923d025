/*
 * Answers which Jira project IDs the current request's user may use, keyed by that user's
 * identifier in a shared broker cache. On a miss, getPermittedProjectIds asks Jira, as the current
 * user, for the projects where the user holds the project-user permission, and stores only their
 * IDs. One lazily created instance serves all callers. Its lookup is synchronized, so only one
 * thread at a time runs a lookup, including any Jira call.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.client;

import com.dorlenex.oslc.app.jira_cloud.broker.JiraBrokerCaches;
import com.dorlenex.oslc.app.jira_cloud.client.model.JiraIdentifiedObject;
import com.dorlenex.oslc.app.jira_cloud.client.model.Permissions;
import com.dorlenex.oslc.app.jira_cloud.client.model.ProjectList;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetPermittedProjects;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;

import java.net.URI;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple cache used to know quickly whether a user has access to a project (avoiding expensive Jira queries).
 * The permissions cache doesn't contain the project list, but only a set of Id. It is being used to filter projects
 * by ids. 
 */
public class PermissionCache {

  private static final Logger LOGGER = LoggerFactory.getLogger(PermissionCache.class);

  private static PermissionCache instance;

  private final Cache<String, Set<String>> cache;

  public static synchronized PermissionCache getInstance() {
    if (instance == null) {
      instance = new PermissionCache();
    }
    return instance;
  }

  private PermissionCache() {
    cache = JiraBrokerCaches.permittedProjects();
  }

  public synchronized Set<String> getPermittedProjectIds() {
    // The user is taken from the OAuth identity bound to the calling thread rather than passed in.
    Person user = OAuthIdentity.requireThreadInstance().getUser();

    Set<String> permittedProjects = cache.getIfPresent(user.getIdentifier());

    if (permittedProjects != null) {
      LOGGER.trace("Reusing permitted projects from cache for <{}>", user.getName());
    } else {
      // Verify all accessible projects for current user
      LOGGER.trace("Refreshing permitted projects from Jira for <{}>", user.getName());
      permittedProjects = JiraClients.callAsCurrentUser(this::loadPermittedProjectIds);
      // An empty set is stored like any other, so a user with no projects is not queried again
      // until the entry leaves the cache.
      cache.put(user.getIdentifier(), permittedProjects);

      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace("User <{}> permitted projects: {}", user.getName(), permittedProjects.stream().sorted().toList());
      }
    }

    return permittedProjects;
  }

  private Set<String> loadPermittedProjectIds(OslcClient client) {
    URI uri = JiraClients.apiBuilder()
        .path("/rest/api/3/permissions/project")
        .build();

    ProjectList projectList = new GetPermittedProjects(client, uri, Permissions.PROJECT_USER).call().getEntity();
    return projectList.getProjects().stream().map(JiraIdentifiedObject::getId).collect(Collectors.toSet());
  }

  /**
   * Package-private hook that drops every user's entry, so the next lookup for each user goes back
   * to Jira.
   */
  void invalidateAll() {
    cache.invalidateAll();
  }
}
