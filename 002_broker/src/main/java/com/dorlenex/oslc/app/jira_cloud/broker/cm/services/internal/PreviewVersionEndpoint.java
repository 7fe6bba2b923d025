/*
 * Builds a JSON preview of a Jira version by copying the version's own JSON and adding the owning
 * project's URI and sanitized name. call fetches the project and the version separately by id,
 * using lookups inherited from Endpoint.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal;

import com.dorlenex.oslc.app.jira_cloud.broker.utils.JiraSanitizers;
import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.app.jira_cloud.client.model.Version;
import com.dorlenex.oslc.server.RequestParameters;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

public class PreviewVersionEndpoint extends Endpoint<JsonObject> {

	private final String projectId;

	private final String versionId;
	
	public PreviewVersionEndpoint(String projectId, String versionId) {
		this.versionId = RequestParameters.requireNonNull(versionId, "version");
		this.projectId = RequestParameters.requireNonNull(projectId, "project");
	}
	
	@Override
	public JsonObject call() {
		Project project = getProject(projectId);
		Version version = getVersion(versionId);
		// Seeding the builder with the version's JSON keeps all its fields, and the add calls
		// below replace any existing projectUri or project keys.
		JsonObjectBuilder builder = Json.createObjectBuilder(version.getJsonObject());
		// The URI uses the id on the fetched Project rather than the projectId argument.
		builder.add("projectUri", getJiraURIFactory().getProjectArea(project.getId()).toString());
		builder.add("project", JiraSanitizers.projectName(project));
		return builder.build();
	}

}
