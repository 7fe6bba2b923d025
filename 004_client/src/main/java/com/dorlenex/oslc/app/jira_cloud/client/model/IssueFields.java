/*
 * Reads typed values from an issue's fields object: text, timestamps, plain dates, nested objects
 * wrapped in their model classes, lists of versions and components, time counters and labels. The
 * getters rely on the JiraObject lookups. A missing or mistyped member yields null, or an empty
 * list for list getters.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class IssueFields extends JiraObject {

	IssueFields(JsonObject issueFieldsObject) {
		super(issueFieldsObject);
	}

	public String getSummary() {
		return getString("summary");
	}

	/**
	 * The created and updated members are full timestamps parsed by getDateTime, unlike duedate,
	 * which getDate reads as a plain day.
	 */
	public Date getCreated() {
		return getDateTime("created");
	}

	public Date getUpdated() {
		return getDateTime("updated");
	}

	public Project getProject() {
		return getJiraObject("project", Project::new);
	}

	public IssueType getIssueType() {
		return getJiraObject("issuetype", IssueType::new);
	}

	public User getAssignee() {
		return getJiraObject("assignee", User::new);
	}

	public User getReporter() {
		return getJiraObject("reporter", User::new);
	}

	public User getCreator() {
		return getJiraObject("creator", User::new);
	}

	public IssueStatus getStatus() {
		return getJiraObject("status", IssueStatus::new);
	}

	public Priority getPriority() {
		return getJiraObject("priority", Priority::new);
	}

	public List<Version> getVersions() {
		return getJiraObjects("versions", Version::new);
	}

	public List<Version> getFixVersions() {
		return getJiraObjects("fixVersions", Version::new);
	}

	/**
	 * Reads an array under a caller-chosen key as versions; getVersions and getFixVersions are
	 * this lookup with a fixed key.
	 */
	public List<Version> getVersionsOfField(String field) {
		return getJiraObjects(field, Version::new);
	}

	/**
	 * The time counters are read through getLong, so an absent or JSON-null value gives null
	 * rather than zero.
	 */
	public Long getTimeSpent() {
		return getLong("timespent");
	}

	public Long getTimeEstimate() {
		return getLong("timeestimate");
	}

	public Long getTimeOriginalEstimate() {
		return getLong("timeoriginalestimate");
	}
	
	public Resolution getResolution() {
		return getJiraObject("resolution", Resolution::new);
	}

	public Date getResolutionDate() {
		return getDateTime("resolutiondate");
	}
	
	public Date getDueDate() {
		return getDate("duedate");
	}
	
	public List<Component> getComponents() {
		return getJiraObjects("components", Component::new);
	}
	
	/**
	 * Each label element is cast to JsonString, so a non-string element throws ClassCastException;
	 * a missing labels member gives an empty list.
	 */
	public List<String> getLabels() {
		Object value = getJsonObject().get("labels");
		if (value instanceof JsonArray array) {
			return array.stream().map(JsonString.class::cast).map(JsonString::getString).toList();
		} else {
			return Collections.emptyList();
		}
	}

}
