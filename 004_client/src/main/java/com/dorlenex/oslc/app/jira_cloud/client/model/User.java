/*
 * A Jira user read from its JSON object, exposing display name, email address, time zone and
 * avatar URLs.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

public class User extends JiraIdentifiedObject {

    public User(JsonObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Users are identified by the "accountId" string field, not by an "id" field.
     */
    @Override
    public String getId() {
        return getString("accountId");
    }

    public String getDisplayName() {
        return getString("displayName");
    }

    public AvatarUrls getAvatarUrls() {
        return getJiraObject("avatarUrls", AvatarUrls::new);
    }

    public String getEmailAddress() {
        return getString("emailAddress");
    }

    public String getTimeZone() {
        return getString("timeZone");
    }
}
