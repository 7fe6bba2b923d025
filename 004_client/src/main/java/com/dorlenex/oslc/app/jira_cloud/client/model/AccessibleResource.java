package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

/**
 * Provide a Jira model object for accessible-resources JSON object.
 */
public class AccessibleResource extends JiraNamedObject {

    /**
     * Provides model object designated by the JSON object.
     * 
     * @param jsonObject The JSON object that represents the model object
     */
    public AccessibleResource(final JsonObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Provides location URL. <br>
     * (e.g. https://xxx.atlassian.net).
     * 
     * @return the url location.
     */
    public String getUrl() {
        // Reads the "url" member of the accessible-resource JSON and returns it as a String,
        // without parsing it.
        return getString("url");
    }

}
