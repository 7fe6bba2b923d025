package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

/**
 * Approximate number of licensed users of a Jira product, e.g. {"key":"jira-software","value":"12"}.
 */
public class LicenseCount extends JiraObject {

	public LicenseCount(JsonObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Jira sends the count as a string; null when it is missing.
	 */
	public String getValue() {
		return getString("value");
	}

}
