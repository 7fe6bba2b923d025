/*
 * Creates a Jira issue from a project, issue type, summary and optional version lists, and returns
 * the URI of the created issue. call builds the Issue model, then uses createIssue and the URI
 * factory inherited from Endpoint.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal;

import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.server.RequestParameters;

import java.net.URI;

public class CreateIssueEndpoint extends Endpoint<URI>{
	
	private final String projectId;
	
	private final String issueTypeId;
	
	private final String summary;
	
	private final String[] versions;
	
	private final String[] fixVersions;
	
	public CreateIssueEndpoint(String projectId, String summary, String issueTypeId, String[] versions, String[] fixVersions) {
		this.issueTypeId = RequestParameters.requireNonNull(issueTypeId, "issue-type");
		this.projectId = RequestParameters.requireNonNull(projectId, "project");
		this.summary = RequestParameters.requireNonNull(summary, "summary");
		// versions and fixVersions skip the RequestParameters check and are stored as given, so
		// null reaches the builder unchanged.
		this.versions = versions;
		this.fixVersions = fixVersions;
	}
	
	@Override
	public URI call() {
		Issue issue = Issue.builder().project(projectId).issueType(issueTypeId).summary(summary).versions(versions).fixVersions(fixVersions).build();
		// The URI comes from the key on the issue returned by createIssue, not from any input
		// field.
		return getJiraURIFactory().getIssue(createIssue(issue).getKey());
	}
	
}
