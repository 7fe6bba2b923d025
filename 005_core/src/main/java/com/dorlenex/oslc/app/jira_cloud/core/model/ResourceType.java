/*
 * Lists the OSLC resource kinds that LinkType uses as link ends. Each kind pairs a type URI,
 * parsed once when the enum initialises, with a display title.
 */
package com.dorlenex.oslc.app.jira_cloud.core.model;

import java.net.URI;

/**
 * All OSLC resource types used in link mappings.
 */
public enum ResourceType {

	ARCHITECTURE_RESOURCE("http://open-services.net/ns/am#Resource", "Architecture Element"),
	CHANGE_REQUEST("http://open-services.net/ns/cm#ChangeRequest", "Change Request"),
	CHANGE_SET("http://open-services.net/ns/config#ChangeSet", "Change Set"),
	REQUIREMENT("http://open-services.net/ns/rm#Requirement", "Requirement"),
	REQUIREMENT_COLLECTION("http://open-services.net/ns/rm#RequirementCollection", "Requirement Collection"),
	TEST_CASE("http://open-services.net/ns/qm#TestCase", "Test Case"),
	TEST_EXECUTION_RECORD("http://open-services.net/ns/qm#TestExecutionRecord", "Test Execution Record"),
	TEST_PLAN("http://open-services.net/ns/qm#TestPlan", "Test Plan"),
	TEST_RESULT("http://open-services.net/ns/qm#TestResult", "Test Result"),
	TEST_SCRIPT("http://open-services.net/ns/qm#TestScript", "Test Script");

	private final URI uri;

	/** Human-readable label of the resource type. */
	private final String title;

	ResourceType(final String uri, final String title) {
		// URI.create throws IllegalArgumentException on a malformed string, which would abort enum
		// initialisation, so new entries need well-formed URI strings.
		this.uri = URI.create(uri);
		this.title = title;
	}

	/**
	 * Returns the URI parsed in the constructor rather than parsing again on each call.
	 */
	public URI getURI() {
		return uri;
	}

	public String getTitle() {
		return title;
	}
}
