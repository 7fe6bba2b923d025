/*
 * Base for the delegated-UI endpoints: each subclass is a Callable whose call() builds its result
 * from these helpers for the Jira REST v3 API. Every Jira request runs inside
 * JiraClients.callAsCurrentUser, with the URI built from JiraClients.apiBuilder() and a request
 * object from the client library. Projects are instead looked up in the shared ProjectCache, and
 * an absent project becomes an OSLC not-found error.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal;

import com.dorlenex.oslc.app.jira_cloud.broker.JiraBroker;
import com.dorlenex.oslc.app.jira_cloud.broker.JiraURIFactory;
import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.client.ProjectCache;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Errors;
import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.app.jira_cloud.client.model.RemoteLink;
import com.dorlenex.oslc.app.jira_cloud.client.model.Version;
import com.dorlenex.oslc.app.jira_cloud.client.requests.CreateIssue;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetIssue;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetRemoteLinks;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetVersion;
import com.dorlenex.oslc.app.jira_cloud.client.requests.SearchIssues;
import com.dorlenex.oslc.app.jira_cloud.client.requests.SearchVersions;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.JsonObject;

import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class Endpoint<T> implements Callable<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(Endpoint.class);

    /**
     * Version searches ask for pages of 50, much smaller than the collector's default page of
     * 1000.
     */
    private static final int SEARCHVERSIONS_PAGESIZE = 50;

    private JiraURIFactory uriFactory;

    JiraURIFactory getJiraURIFactory() {
        // Resolved lazily from the broker singleton on first use and then kept for this endpoint
        // instance.
        if (uriFactory == null) {
            uriFactory = JiraBroker.getInstance().getURIFactory();
        }
        return uriFactory;
    }

    Project getProject(String project) {
        return ProjectCache.getInstance()
                .getProjectById(project).orElseThrow(() -> {
                    String message = NLS.bind("The project {0} does not exist or access is restricted", project);
                    var error = OslcErrors.notFound(Errors.Endpoint_PROJECT_NOT_FOUND, message).build();
                    return OslcResponses.of(error, LOGGER).buildException();
                });
    }

    Version getVersion(String version) {
        return JiraClients.callAsCurrentUser(client -> {
            // The version id fills the path template; a missing version surfaces as whatever
            // GetVersion raises.
            var uri = JiraClients.apiBuilder().path("/rest/api/3/version/{version}").build(version);
            var getVersion = new GetVersion(client, uri);
            return getVersion.call().getEntity();
        });
    }

    List<Issue> searchIssues(JsonObject entity) {
        // Built outside the lambda because the URI does not depend on the client; the entity is
        // the JQL search body posted as given.
        var uri = JiraClients.apiBuilder().path("/rest/api/3/search/jql").build();
        return JiraClients.callAsCurrentUser(client -> {
            var searchIssueRequest = new SearchIssues(client, uri, entity);
            return searchIssueRequest.call().getValues();
        });
    }

    List<Version> searchVersions(String project, String pattern) {
        return JiraClients.callAsCurrentUser(client -> {
            var uriBuilder = JiraClients.apiBuilder().path("/rest/api/3/project/{project}/version");
            // A null or empty pattern omits the query parameter, so every version of the project
            // is listed; otherwise Jira filters by that text.
            if (Strings.nonEmpty(pattern)) {
                uriBuilder.queryParam("query", pattern);
            }
            var searchVersionsRequest = new SearchVersions(client, uriBuilder.build(project), SEARCHVERSIONS_PAGESIZE);
            // A single call, so only that one response's values come back, unlike collectAll in
            // the collector, which pages through everything.
            return searchVersionsRequest.call().getValues();
        });
    }

    Issue getIssue(String issueKey, boolean expandRenderingFields) {
        return JiraClients.callAsCurrentUser(client -> {
            var uriBuilder = JiraClients.apiBuilder().path("/rest/api/3/issue/{issue}");
            if (expandRenderingFields) {
                // Asks Jira to add the HTML renderings of the fields, which previews display.
                uriBuilder.queryParam("expand", "renderedFields");
            }
            var getIssueRequest = new GetIssue(client, uriBuilder.build(issueKey));
            return getIssueRequest.call().getEntity();
        });
    }

    List<RemoteLink> getRemoteLinks(String issueKey) {
        return JiraClients.callAsCurrentUser(client -> {
            var uri = JiraClients.apiBuilder().path("/rest/api/3/issue/{issue}/remotelink").build(issueKey);
            GetRemoteLinks getRemoteLinks = new GetRemoteLinks(client, uri);
            // The remote link list is returned as the request yields it, with no entity to unwrap.
            return getRemoteLinks.call();
        });
    }

    Issue createIssue(Issue issue) {
        return JiraClients.callAsCurrentUser(client -> {
            var uri = JiraClients.apiBuilder().path("/rest/api/3/issue").build();
            var createIssueRequest = new CreateIssue(client, uri, issue);
            // Returns the issue as Jira answers with it, not the object passed in.
            return createIssueRequest.call().getEntity();
        });
    }
}
