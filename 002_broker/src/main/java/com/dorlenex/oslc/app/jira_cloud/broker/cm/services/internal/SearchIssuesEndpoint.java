/*
 * Runs a Jira issue search from the JQL built by SearchIssuesJqlBuilder and turns each hit into a
 * JSON summary with key, type, summary, creation time, status, browse URL and optional reporter.
 * The constructor gives the builder a resolver that maps a project id to its key through
 * ProjectCache, which lets a bare issue number become a full key. When the builder yields no
 * query, for example with no artifact types, no search is made and an empty array is returned.
 * When filterVersions is false, each result also reports whether it misses every requested
 * version.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal;

import com.dorlenex.oslc.app.jira_cloud.broker.client.ProjectCache;
import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.IssueFields;
import com.dorlenex.oslc.app.jira_cloud.client.model.IssueStatus;
import com.dorlenex.oslc.app.jira_cloud.client.model.IssueType;
import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.app.jira_cloud.client.requests.SearchIssues;
import com.dorlenex.oslc.server.RequestParameters;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class SearchIssuesEndpoint extends Endpoint<JsonArray> {

	private static final String TITLE_PROPERTY = "title";
	/**
	 * Sent as the page size of the single search entity built per call.
	 */
	private static final int SEARCH_ISSUES_PAGESIZE = 50;

	/**
	 * Three states: null applies no version filter, true filters by versions in the JQL, and false
	 * only flags mismatches in the output.
	 */
	private final Boolean filterVersions;
	private final List<String> versions;
	private final List<String> fields;
	private final SearchIssuesJqlBuilder jqlBuilder;

	public SearchIssuesEndpoint(String project, String pattern, List<String> artifactTypes, Boolean filterVersions, List<String> versions,
			List<String> fields) {
		RequestParameters.requireNonNull(project, "project");
		RequestParameters.requireNonNull(artifactTypes, "artifactType");

		this.filterVersions = filterVersions;
		this.versions = versions;
		this.fields = fields;

		this.jqlBuilder = new SearchIssuesJqlBuilder(project, pattern, artifactTypes, filterVersions, versions, fields,
				id -> ProjectCache.getInstance()
					.getProjectById(id)
					.map(Project::getKey));
	}

	@Override
	public JsonArray call() {
		Optional<SearchIssuesJqlBuilder.Result> query = jqlBuilder.build();

		// An absent query means no issue can match, so the remote search is skipped.
		List<Issue> issues = query.isPresent() ? searchIssues(toSearchEntity(query.get())) : Collections.emptyList();

		// SimpleDateFormat is not thread-safe, so each call creates its own and shares it across
		// that call's issues.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		JsonArrayBuilder builder = Json.createArrayBuilder();
		issues.forEach(issue -> builder.add(getSearchResult(issue, sdf)));
		return builder.build();
	}

	private JsonObject toSearchEntity(SearchIssuesJqlBuilder.Result query) {
		return SearchIssues.createEntity(query.jql(), query.fields(), SEARCH_ISSUES_PAGESIZE);
	}

	private JsonObject getSearchResult(Issue issue, SimpleDateFormat sdf) {

		IssueFields issueFields = issue.getFields();
		IssueStatus status = issueFields.getStatus();
		IssueType issueType = issueFields.getIssueType();
		JsonObject issuetypeObject = Json.createObjectBuilder()
			.add(TITLE_PROPERTY, issueType.getName())
			.add("icon", issueType.getIconUrl())
			.build();
		JsonObject statusObject = Json.createObjectBuilder()
			.add(TITLE_PROPERTY, status.getName())
			.add("color", status.getStatusCategory().getColorName())
			.build();

		JsonObjectBuilder builder = Json.createObjectBuilder()
			.add("key", issue.getKey())
			.add("issuetype", issuetypeObject)
			.add("summary", issueFields.getSummary())
			.add("created", sdf.format(issueFields.getCreated()))
			.add("status", statusObject)
			.add("url", getJiraURIFactory().getIssue(issue.getKey())
				.toString());

		// A null reporter leaves the "reporter" key out rather than failing.
		Optional.ofNullable(issueFields.getReporter())
			.ifPresent(reporter -> {
				JsonObject reporterObject = Json.createObjectBuilder()
					.add(TITLE_PROPERTY, reporter.getDisplayName())
					.add("icon", reporter.getAvatarUrls()
						.get16x16icon())
					.build();
				builder.add("reporter", reporterObject);
			});

		// Boolean.FALSE.equals skips this block when the flag is null. In the false case the
		// builder added these fields to the searched fields, so their versions are present here.
		// For example, with fields [fixVersions] and versions ["10"], an issue whose fixVersions
		// ids are ["10","11"] gets mismatchesGc false.
		if (Boolean.FALSE.equals(filterVersions)) {
			boolean mismatchesGc = true;
			for (String field : fields) {
				if (issueFields.getVersionsOfField(field)
					.stream()
					.anyMatch(version -> this.versions.contains(version.getId()))) {
					mismatchesGc = false;
					break;
				}
			}
			builder.add("mismatchesGc", mismatchesGc);
		}

		return builder.build();
	}

}
