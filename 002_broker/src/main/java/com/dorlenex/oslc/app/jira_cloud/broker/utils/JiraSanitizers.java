/*
 * Static helpers that pass text fields of Jira client model objects (project name and description,
 * work type name, issue summary, scheme name, version name and description) through one shared
 * sanitizer. Each method reads one getter and hands the value to the shared function, together
 * with a Supplier that builds a label naming the field and the owning object's key or id.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.utils;

import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.IssueFields;
import com.dorlenex.oslc.app.jira_cloud.client.model.IssueType;
import com.dorlenex.oslc.app.jira_cloud.client.model.IssueTypeScheme;
import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.app.jira_cloud.client.model.Version;
import com.dorlenex.oslc.core.util.Sanitizers;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public class JiraSanitizers {

	/**
	 * Built once from the core non-printable-character sanitizer. The second argument is a
	 * Supplier, so the label string is only concatenated if the wrapped function calls get().
	 */
	private static final BiFunction<String, Supplier<String>, String> NON_PRINTABLE_CHARACTERS = 
			Sanitizers.withContext(Sanitizers.NON_PRINTABLE_CHARACTERS);
	
	public static String projectName(Project project) {
		return NON_PRINTABLE_CHARACTERS.apply(project.getName(), () -> "Name of project " + project.getKey());
	}
	
	public static String projectDescription(Project project) {
		return NON_PRINTABLE_CHARACTERS.apply(project.getDescription(), () -> "Description of project " + project.getKey());
	}

	public static String issueTypeName(IssueType issueType) {
		return NON_PRINTABLE_CHARACTERS.apply(issueType.getName(), () -> "Name of work type " + issueType.getId());
	}

	/**
	 * The summary is read from the separately passed fields object, while the label uses the
	 * issue's own key.
	 */
	public static String issueSummary(Issue issue, IssueFields fields) {
		return NON_PRINTABLE_CHARACTERS.apply(fields.getSummary(), () -> "Summary of issue " + issue.getKey());
	}

	public static String schemeName(IssueTypeScheme scheme) {
		return NON_PRINTABLE_CHARACTERS.apply(scheme.getName(), () -> "Name of scheme " + scheme.getId());
	}

	public static String versionName(Version version) {
		return NON_PRINTABLE_CHARACTERS.apply(version.getName(), () -> "Name of version " + version.getId());
	}

	public static String versionDescription(Version version) {
		return NON_PRINTABLE_CHARACTERS.apply(version.getDescription(), () -> "Description of version " + version.getId());
	}
	
	/**
	 * The private constructor keeps the class usable only through its static methods.
	 */
	private JiraSanitizers() {
	}

}
