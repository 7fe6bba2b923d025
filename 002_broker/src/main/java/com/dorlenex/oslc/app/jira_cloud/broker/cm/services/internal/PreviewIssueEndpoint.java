/*
 * Builds the JSON data for an issue preview: the issue with rendered fields, the Jira API base and
 * image proxy URIs, and, for a large preview, the remote links that map to OSLC links. It also
 * flags an issue type that has no mapped resource type, or whose mapping could not be resolved.
 * Mapping failures are logged and reported in the JSON rather than failing the whole preview.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal;

import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.process.JiraArtifactResolver;
import com.dorlenex.oslc.app.jira_cloud.broker.process.links.OslcRemoteLinks;
import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.IssueFields;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;

import java.net.URI;
import java.util.Optional;

public class PreviewIssueEndpoint extends Endpoint<JsonObject> {

    private final String issueKey;
    private final boolean largePreview;

    public PreviewIssueEndpoint(String issueKey, boolean largePreview) {
        // Checked at construction, so a missing key fails before any Jira call.
        this.issueKey = RequestParameters.requireNonNull(issueKey, "issueKey");
        this.largePreview = largePreview;
    }

    private JsonArray getRemoteLinks(Issue issue) {
        JsonArrayBuilder remoteLinksBuilder = Json.createArrayBuilder();
        // Links are fetched again by key; the issue argument is used only to map each link.
        var remoteLinks = getRemoteLinks(issueKey);
        remoteLinks.forEach(remoteLink -> {
            // Only links that fromRemote turns into an OSLC link are kept, and each is added as
            // its raw Jira JSON.
            if (OslcRemoteLinks.fromRemote(issue, remoteLink, this::getJiraURIFactory).isPresent()) {
                remoteLinksBuilder.add(remoteLink.getJsonObject());
            }
        });
        return remoteLinksBuilder.build();
    }

    @Override
    public JsonObject call() {
        var issue = getIssue(issueKey, true);
        // Starts from a copy of the issue's JSON, so the added keys sit beside Jira's own fields.
        var builder = Json.createObjectBuilder(issue.getJsonObject());
        builder.add("jiraApiBaseUri", JiraClients.apiBuilder().build().toString());
        builder.add("proxyUri", getJiraURIFactory().getProxyImage().toString());
        // Remote links cost an extra Jira request and are fetched only for large previews.
        if (largePreview) {
            builder.add("remoteLinks", getRemoteLinks(issue));
        }
        try {
            // The key is added only when no type is mapped: an issue type without a mapping gets
            // "None", while a mapped type adds nothing.
            if (getResourceType(issue.getFields()).isEmpty()) {
                builder.add("mappedResourceType", "None");
            }
        } catch (OslcWebApplicationException e) {
            // The error is logged if the exception carries one, and the flag tells the page that
            // the type could not be resolved.
            e.getResponseError().ifPresent(OslcErrors::log);
            builder.add("resourceTypeError", true);
        }
        return builder.build();
    }

    private Optional<URI> getResourceType(IssueFields issueFields) {
        ApplicationArtifactResolver appArtifactResolver = ApplicationArtifactResolver.getInstance();
        ApplicationContainer applicationContainer = JiraArtifactResolver.getApplicationContainer(issueFields.getProject());
        ArtifactTypeMapping artifactTypeMapping = appArtifactResolver.resolveArtifactTypeMapping(issueFields.getIssueType().getId(), applicationContainer);
        // Both a mapping without a resource type and a resource type without a value give an empty
        // Optional.
        return Optional.ofNullable(artifactTypeMapping.getResourceType())
                .flatMap(resourceType -> Optional.ofNullable(resourceType.getValue()));
    }

}
