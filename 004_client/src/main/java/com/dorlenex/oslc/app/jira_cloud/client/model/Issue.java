/*
 * Builds the create-issue request body and wraps issue JSON replies. IssueBuilder collects project
 * and issue-type ids, a summary and optional affected and fix version ids. Its build method nests
 * them under "fields" and throws if a required part was never set. On the reading side, Issue
 * exposes the key and the fields object as IssueFields.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Issue extends JiraIdentifiedObject {

	public static IssueBuilder builder() {
		return new IssueBuilder();
	}

	public static class IssueBuilder {

		private JsonObject issueType;
		private JsonObject project;
		private String summary;
		private JsonArray versions;
		private JsonArray fixVersions;

		private IssueBuilder() {
		}
		
		/**
		 * Stores the project as an object of the form {"id": id}, the shape used for every
		 * reference in the body.
		 */
		public IssueBuilder project(String id) {
			this.project = Json.createObjectBuilder()
					.add("id", Strings.requireNonEmpty(id, "id must not be null"))
					.build();
			return this;
		}
		
		public IssueBuilder issueType(String id) {
			this.issueType = Json.createObjectBuilder()
					.add("id", Strings.requireNonEmpty(id, "id must not be null"))
					.build();
			return this;
		}

		public IssueBuilder summary(String summary) {
			this.summary = Strings.requireNonEmpty(summary, "summary must not be null");
			return this;
		}

		/**
		 * Keeps only entries that Strings.nonEmpty accepts and wraps each one as {"id": s}, so
		 * "10000" becomes [{"id":"10000"}]; if none remain it returns null, which leaves the field
		 * out of the body.
		 */
		private JsonArray versionsArray(String... versions) {
			List<JsonObject> versionObjects = Arrays.stream(versions)
					.filter(s -> Strings.nonEmpty(s))
					.map(s -> Json.createObjectBuilder().add("id", s).build())
					.toList();
			return versionObjects.isEmpty() ? null
					: Json.createArrayBuilder(versionObjects).build();
		}

		/**
		 * A null array keeps any earlier value, while an array with no usable ids resets the field
		 * to null and so omits it.
		 */
		public IssueBuilder versions(String... versions) {
			if (versions != null) {
				this.versions = versionsArray(versions);
			}
			return this;
		}

		public IssueBuilder fixVersions(String... versions) {
			if (versions != null) {
				this.fixVersions = versionsArray(versions);
			}
			return this;
		}
		
		/**
		 * Produces {"fields": {...}} with no key or id; build does not change the builder's state,
		 * so it can be called again.
		 */
		public Issue build() {
			JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
			objectBuilder.add("fields", this.buildFields());
			return new Issue(objectBuilder.build());
		}

		/**
		 * Project, issue type and summary are required; Objects.requireNonNull throws a
		 * NullPointerException with the given message when one was never set.
		 */
		private JsonObject buildFields() {
			JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
			objectBuilder.add("project", Objects.requireNonNull(project, "project is required and is missing"));
			objectBuilder.add("issuetype", Objects.requireNonNull(issueType, "issue type is required and is missing"));
			objectBuilder.add("summary", Objects.requireNonNull(summary, "summary is required and is missing"));
			if (versions != null) {
				objectBuilder.add("versions", versions);
			}
			if (fixVersions != null) {
				objectBuilder.add("fixVersions", fixVersions);
			}
			return objectBuilder.build();
		}
	}

	public Issue(JsonObject issueObject) {
		super(issueObject);
	}

	public String getKey() {
		return getString("key");
	}
	
	/**
	 * Returns null when fields is missing or not an object.
	 */
	public IssueFields getFields() {
		return getJiraObject("fields", IssueFields::new);
	}

}
