/*
 * Posts a JQL search and reads result pages of issues from the "issues" key; createEntity builds
 * the JSON body that the constructor takes.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.jql.JqlExpression;
import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.client.OslcClient;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;

import java.net.URI;
import java.util.List;
import java.util.Objects;

/**
 * A request to search issues.
 * Server API: POST "/rest/api/3/search/jql"
 */
public class SearchIssues extends PostPageRequest<Issue> {
    
    public static final int MAX_PAGESIZE = 5000;

	public static final String PATH = JiraCloudPaths.SEARCH_ISSUES;
	
    /**
     * Example: pagesize 50 and fields ["summary"] give {"jql": <jql text>, "fields": ["summary"],
     * "maxResults": 50}. jql must be non-null, and a null fields list throws NullPointerException
     * at forEach.
     */
    public static JsonObject createEntity(JqlExpression jql, List<String> fields, int pagesize) {
        Objects.requireNonNull(jql, "jql must not be null");
        JsonArrayBuilder fieldsBuilder = Json.createArrayBuilder();
        // Field order is kept, and an empty list yields an empty array.
        fields.forEach(fieldsBuilder::add);
        return Json.createObjectBuilder()
                .add("jql", jql.toString())
                .add("fields", fieldsBuilder.build())
                .add("maxResults", pagesize)
                .build();
    }
    
    public SearchIssues(OslcClient client, URI uri, JsonObject entity) {
        super(client, uri, entity, "issues", Issue::new);
    }
}
