/*
 * A named Jira resolution wrapped around its JSON object, created only within this package.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

public class Resolution extends JiraNamedObject {

    Resolution(JsonObject jsonObject) {
        super(jsonObject);
    }

}
