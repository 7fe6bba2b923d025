package com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal;

import com.dorlenex.oslc.app.jira_cloud.client.jql.Jql;
import com.dorlenex.oslc.app.jira_cloud.client.jql.JqlExpression;
import com.dorlenex.oslc.app.jira_cloud.client.jql.JqlValue;
import com.dorlenex.solstice.core.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class SearchIssuesJqlBuilder {

	/**
	 * The result of the JQL generation
	 *
	 * @param jql the generated jql expression
	 * @param fields the fields to use in the search
	 */
	public static record Result(JqlExpression jql, List<String> fields) {
	}

	/**
	 * Always requested; version fields are appended to these only when filterVersions is false.
	 */
	private static final List<String> SEARCHING_STANDARD_FIELDS = List.of("created", "key", "issuetype", "status", "summary", "reporter");
	/**
	 * Matches a full key such as "ABC-123"; the number pattern matches a bare "123".
	 */
	private static final String ISSUE_KEY_PATTERN = "[a-zA-Z0-9]+-\\d+";
	private static final String ISSUE_NUMBER_PATTERN = "\\d+";

	private final String project;
	private final String pattern;
	private final List<String> artifactTypes;
	private final Boolean filterVersions;
	private final List<String> versions;
	private final List<String> fields;
	private final Function<String, Optional<String>> projectKeyResolver;

	/**
	 * Builds a generator of JQL expression, based on a search query.
	 *
	 * @param project the JIRA project containing the artifacts
	 * @param pattern the free text pattern
	 * @param artifactTypes the types of artifacts to filter on
	 * @param filterVersions whether to filter the requested version fields with the provided versions
	 * @param versions the versions to filter on when filterVersions is true
	 * @param fields the version fields: filtered on when filterVersions is true, added to the searched fields when it is false
	 * @param projectKeyResolver resolves the key of a project from its identifier
	 */
	public SearchIssuesJqlBuilder(String project, String pattern, List<String> artifactTypes, Boolean filterVersions, List<String> versions,
			List<String> fields, Function<String, Optional<String>> projectKeyResolver) {
		this.project = project;
		this.pattern = pattern;
		this.artifactTypes = artifactTypes;
		this.filterVersions = filterVersions;
		this.versions = versions;
		this.fields = fields;
		this.projectKeyResolver = projectKeyResolver;
	}

	/**
	 * Generates the JQL filter
	 *
	 * @return the JQL steps to append to the search request
	 */
	public Optional<Result> build() {
		// A fresh mutable copy is needed because applyVersionsFilter may append to it; this keeps
		// the constant and later builds unaffected.
		final List<String> searchingFields = new ArrayList<>(SEARCHING_STANDARD_FIELDS);

		// The branches are tried in order: full issue key, bare number, then free text. For
		// example, "42" with project key "ABC" gives key = ABC-42 OR summary ~ "42". When the key
		// cannot be resolved, a number falls through to a summary-only search.
		return getPatternClause() // if absent, no result possible
			.flatMap(jql -> applyVersionsFilter(jql, searchingFields))
			.map(jql -> new Result(jql, searchingFields));

	}

	private Optional<JqlExpression> getPatternClause() {
		Optional<JqlExpression> jql = getBaseFilter();
		// if Empty, no issues to fetch
		if (jql.isEmpty()) {
			return Optional.empty();
		}
		// If unique issue key search
		if (Strings.nonEmpty(pattern) && pattern.matches(ISSUE_KEY_PATTERN)) {
			return Optional.of(jql.get()
				.and(Jql.field("key")
					.equalsTo(Jql.identifier(pattern))));
		}
		// Else if unique issue number search
		if (Strings.nonEmpty(pattern) && pattern.matches(ISSUE_NUMBER_PATTERN)) {
			Optional<String> projectKey = this.projectKeyResolver.apply(this.project);
			if (projectKey.isPresent()) {
				JqlExpression issueKeyClause = Jql.field("key")
					.equalsTo(Jql.identifier(projectKey.get() + "-" + pattern));
				JqlExpression summaryClause = Jql.field("summary")
					.contains(Jql.string(pattern));
				return Optional.of(jql.get()
					.and(issueKeyClause.or(summaryClause)));
			}
		}
		// Else if pattern search on TEXT field 'summary'
		if (Strings.nonEmpty(pattern)) {
			return Optional.of(jql.get()
				.and(Jql.field("summary")
					.contains(Jql.string(pattern))));
		}
		// An empty or null pattern keeps only the project and issue type filter.
		return jql;

	}

	private Optional<JqlExpression> getBaseFilter() {
		// With no artifact types nothing can match, so build() yields no query.
		if (this.artifactTypes.isEmpty()) {
			// if Empty, no issues to fetch
			return Optional.empty();
		}
		return Optional.of(Jql.field("project")
			.equalsTo(Jql.identifier(this.project))
			.and(getIssueTypeClauses()));
	}

	/**
	 * There are three modes. Null means no version filter. False requires fields and only adds
	 * them to the fetched fields. True requires both fields and versions and ORs one IN clause per
	 * field.
	 */
	private Optional<JqlExpression> applyVersionsFilter(JqlExpression jql, List<String> searchingFields) {
		if (this.filterVersions == null) {
			// no filter
			return Optional.of(jql);
		}
		if (this.fields == null || this.fields.isEmpty()) {
			// if Empty, no issues to fetch
			return Optional.empty();
		}
		if (!this.filterVersions) {
			searchingFields.addAll(this.fields);
			return Optional.of(jql);
		}
		if (this.versions == null || this.versions.isEmpty()) {
			// if Empty, no issues to fetch
			return Optional.empty();
		}
		return Optional.of(jql.and(getVersionsClauses()));
	}

	private JqlExpression getVersionsClauses() {
		Iterator<String> iterator = this.fields.iterator();
		Collection<JqlValue> jqlVersions = this.versions.stream()
			.map(Jql::string)
			.toList();
		// fields is non-empty here because applyVersionsFilter returns early otherwise. For
		// example, fields [a, b] and versions [1, 2] give a in ("1","2") OR b in ("1","2").
		JqlExpression jql = Jql.field(iterator.next())
			.in(jqlVersions);
		while (iterator.hasNext()) {
			jql = jql.or(Jql.field(iterator.next())
				.in(jqlVersions));
		}
		return jql;
	}

	private JqlExpression getIssueTypeClauses() {
		Collection<JqlValue> jqlIssueTypes = this.artifactTypes.stream()
			.map(Jql::string)
			.toList();
		return Jql.field("issuetype")
			.in(jqlIssueTypes);
	}
}
