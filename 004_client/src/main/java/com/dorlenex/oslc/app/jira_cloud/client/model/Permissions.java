/*
 * Answers permission checks from a Jira permissions reply. Each check walks a fixed list of
 * permission keys. It succeeds as soon as one key is present in the permissions object and its
 * Permission reports granted.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonObject;

import java.util.List;

public class Permissions extends JiraNamedObject {
	
	public static final List<String> SERVER_ADMIN = List.of("ADMINISTER", "SYSTEM_ADMIN");
	/**
	 * Admin-level keys sit next to the narrower key, so a granted ADMINISTER or SYSTEM_ADMIN also
	 * passes the project-admin check.
	 */
	public static final List<String> PROJECT_ADMIN = List.of("ADMINISTER_PROJECTS", "ADMINISTER", "SYSTEM_ADMIN");
	public static final List<String> PROJECT_USER = List.of("BROWSE_PROJECTS");
	public static final List<String> LINKING_USER = List.of("LINK_ISSUES");
	
	public Permissions(JsonObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Looks the key up inside the permissions member; an unknown key gives null rather than a
	 * Permission.
	 */
	public Permission getPermission(String key) {
		JsonObject permission = getJsonObject().getJsonObject("permissions").getJsonObject(key);
		return permission != null ? new Permission(permission) : null;
	}

	/**
	 * Checks keys in list order and stops at the first granted one; an empty list gives false.
	 */
	private boolean isPermissionGranted(List<String> permissionKeys) {
		for (String permissionKey : permissionKeys) {
			Permission permission = getPermission(permissionKey);
			if ((permission != null) && permission.isGranted()) {
				return true;
			}
		}
		return false;
	}

	public boolean isServerAdminGranted() {
		return isPermissionGranted(SERVER_ADMIN);
	}

	public boolean isProjectAdminGranted() {
		return isPermissionGranted(PROJECT_ADMIN);
	}

	public boolean isUserAppGranted() {
		return isPermissionGranted(PROJECT_USER);
	}

	public boolean isLinkingIssuesGranted() {
		return isPermissionGranted(LINKING_USER);
	}

}
