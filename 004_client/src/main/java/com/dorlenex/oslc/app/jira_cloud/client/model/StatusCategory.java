/*
 * A named Jira status category exposing its key and colour name, created only within this package
 * from a JSON object.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

public class StatusCategory extends JiraNamedObject {

    StatusCategory(JsonObject jsonObject) {
        super(jsonObject);
    }

    public String getKey() {
        return getString("key");
    }

    public String getColorName() {
        return getString("colorName");
    }

}
