package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

/**
 * One entry of the "permissions" object of the 'my permissions' API, e.g.
 * {"id":"10","key":"BROWSE_PROJECTS","name":"Browse Projects","type":"PROJECT","havePermission":true}.
 */
public class Permission extends JiraNamedObject {

	public Permission(JsonObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * False when "havePermission" is absent or not a boolean.
	 */
	public boolean isGranted() {
		return getBoolean("havePermission");
	}

}
