/*
 * Maps each entity kind to the text label it carries in CSV data; fromCsvValue turns a trimmed
 * label back into its constant and returns null for null or unmatched input.
 */
package com.dorlenex.oslc.app.jira_cloud.core.model;

public enum EntityType {

	ISSUE("jira:issue"),
	PROJECT_VERSION("jira:projectVersion"),
	REMOTE_LINK("jira:remoteLink"),
	PROJECT("jira/classic:project");

	private final String csvValue;

	EntityType(String csvValue) {
		this.csvValue = csvValue;
	}

	public String csvValue() {
		return csvValue;
	}

	public static EntityType fromCsvValue(String csvValue) {
		if (csvValue == null) {
			return null;
		}
		for (EntityType t : values()) {
			if (t.csvValue.equals(csvValue.trim())) {
				return t;
			}
		}
		return null;
	}
}
