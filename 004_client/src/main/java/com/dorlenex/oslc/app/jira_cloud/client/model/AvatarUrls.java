/*
 * Reads four avatar icon URLs from a JSON object keyed by pixel size, such as "48x48"; a missing
 * or non-string entry yields null.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

public class AvatarUrls extends JiraIdentifiedObject {

	AvatarUrls(JsonObject jsonObject) {
		super(jsonObject);
	}

	public String get48x48icon() {
		return getString("48x48");
	}

	public String get32x32icon() {
		return getString("32x32");
	}

	public String get24x24icon() {
		return getString("24x24");
	}

	public String get16x16icon() {
		return getString("16x16");
	}
	
}
