/*
 * Sends a GraphQL request entity as a JSON POST and builds a GraphQL response entity from the JSON
 * object returned.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.GraphQL;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class PostGraphQLRequest extends PostJiraResourceRequest<GraphQL.RequestEntity, GraphQL.ResponseEntity> {

    public static final String PATH = JiraCloudPaths.GRAPHQL;

    public PostGraphQLRequest(OslcClient client, URI uri, GraphQL.RequestEntity entity) {
        super(client, uri, entity, GraphQL.ResponseEntity::new);
    }
}
