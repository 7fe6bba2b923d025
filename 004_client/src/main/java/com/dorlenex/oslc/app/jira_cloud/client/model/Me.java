package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

/**
 * Model associated with the 'current user' API.
 */
public class Me extends JiraObject {

    /**
     * @param meObject
     *        the Me JSON object (representing the current user)
     */
    public Me(final JsonObject meObject) {
        super(meObject);
    }

    /**
     * Returns the account id of the current user.
     *
     * @return the account id, or {@code null} if not present.
     */
    public String getAccountId() {
        // The key is snake_case "account_id", unlike the camelCase keys read by the other model
        // classes.
        return getString("account_id");
    }

}
