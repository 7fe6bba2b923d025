/*
 * A named Jira version read from JSON, giving its description, released flag, release and start
 * dates, and owning project id.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import java.util.Date;

public class Version extends JiraNamedObject {

    public Version(JsonObject jsonObject) {
        super(jsonObject);
    }

    public String getDescription() {
        return getString("description");
    }

    public boolean isReleased() {
        return getBoolean("released");
    }

    public Date getReleaseDate() {
        return getDate("releaseDate");
    }

    /**
     * projectId may come as a JSON number or a JSON string. A number such as 10001 becomes
     * "10001", a string is returned as it is, and any other or absent value gives null.
     */
    public String getProjectId() {
        Object value = getJsonObject().get("projectId");
        if (value instanceof JsonNumber) {
            return String.valueOf(((JsonNumber) value).intValue());
        } else if (value instanceof JsonString) {
            return ((JsonString) value).getString();
        }
        return null;
    }

    public Date getStartDate() {
        return getDate("startDate");
    }
}
