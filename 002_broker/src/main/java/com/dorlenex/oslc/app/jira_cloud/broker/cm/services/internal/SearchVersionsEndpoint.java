/*
 * Answers a version search for one project as a JSON array. call first checks that configuration
 * management is enabled for the project; if it is not, or the check cannot be made, it throws an
 * OSLC error response. Otherwise it runs the search with the stored project and optional pattern,
 * then copies each returned version's JSON and adds a "url" field holding its deliverable URI.
 * Project and pattern are fixed at construction, so each instance serves one search.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal;

import com.dorlenex.oslc.app.jira_cloud.broker.JiraURIFactory;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Errors;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.app.jira_cloud.client.model.Version;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Searches for project's versions.
 */
public class SearchVersionsEndpoint extends Endpoint<JsonArray> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SearchVersionsEndpoint.class);

    // input
    private final String project;
    private final String pattern;

    /**
     * Creates an instance that will search versions of a given project.
     * @param project the project.
     * @param pattern the pattern to search, may be null.
     */
    public SearchVersionsEndpoint(String project, String pattern) {
        // The project is required up front because both the enablement check and the search depend
        // on it; the pattern stays nullable and is passed through unchanged.
        this.project = RequestParameters.requireNonNull(project, "project");
        this.pattern = pattern;
    }

    /**
     * Searches for version and returns a JSON array (of Jira versions extended with their associated OSLC deliverable URL)
     */
    @Override
    public JsonArray call() {
        // The check runs before any search, so a project without configuration management fails
        // fast with an error instead of returning results.
        ensureConfigurationEnabled();

        List<Version> versions = searchVersions(project, pattern);
        JiraURIFactory uriFactory = getJiraURIFactory();
        JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
        versions.forEach(version -> {
            // Starting from the version's own JSON object keeps all its fields, and "url" is added
            // on top; for example, a version with id 10001 gets the deliverable URI that the
            // factory builds for 10001.
            JsonObjectBuilder builder = Json.createObjectBuilder(version.getJsonObject());
            builder.add("url", uriFactory.getDeliverable(version.getId()).toString());
            arrayBuilder.add(builder.build());
        });
        return arrayBuilder.build();
    }

    /**
     * Ensures the Jira project allows GC.
     */
    private void ensureConfigurationEnabled() {
        try {
            // A false answer is a refusal for this project, while a SettingStoreException means
            // the setting could not be read; the two paths report different error codes.
            if (!ProjectAreaStore.getInstance().isConfigurationManagementEnabled(project)) {
                Messages messages = Messages.getInstance();
                String message = NLS.bind(messages.SearchVersionsEndpoint_NOT_CONFIGURATION_ENABLED, project);
                OslcError error = OslcErrors.serverError(Errors.SearchVersionsEndpoint_NOT_CONFIGURATION_ENABLED, message)
                        .description(messages.SearchVersionsEndpoint_NOT_CONFIGURATION_ENABLED_DESCRIPTION)
                        .build();
                // The built exception propagates out of call, so no JSON array is produced.
                throw OslcResponses.of(error, LOGGER).buildException();
            }
        } catch (SettingStoreException e) {
            String message = NLS.bind("Could not determine whether GC is enabled on project {}", project);
            OslcError error = OslcErrors.serverError(Errors.SearchVersionsEndpoint_GC_AWARENESS_NOT_AVAILABLE, message)
                    .cause(e)
                    .build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

}
