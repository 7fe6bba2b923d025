/*
 * Sends a JSON body listing permission keys as a POST and reads the reply as a ProjectList.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.Permissions;
import com.dorlenex.oslc.app.jira_cloud.client.model.ProjectList;
import com.dorlenex.oslc.client.OslcClient;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.net.URI;
import java.util.List;

public class GetPermittedProjects extends PostJiraResourceRequest<Permissions, ProjectList> {
    public static final String PATH = JiraCloudPaths.PERMITTED_PROJECTS;

    /**
     * Builds an object whose "permissions" member is an array of the given keys, so ["A","B"]
     * gives {"permissions":["A","B"]}. Wrapping it in Permissions lets it pass through the generic
     * POST base, which posts the entity's JSON object.
     */
    private static Permissions createPermissions(List<String> permissionKeys) {
        JsonObject permissions = Json.createObjectBuilder()
                .add("permissions", Json.createArrayBuilder(permissionKeys))
                .build();
        return new Permissions(permissions);
    }

    public GetPermittedProjects(OslcClient client, URI uri, List<String> permissionKeys) {
        super(client, uri, createPermissions(permissionKeys), ProjectList::new);
    }
}
