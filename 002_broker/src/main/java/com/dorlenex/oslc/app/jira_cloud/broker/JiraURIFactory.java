package com.dorlenex.oslc.app.jira_cloud.broker;

import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.broker.URIFactory;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.process.ApplicationContainer;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class JiraURIFactory extends URIFactory {

	/**
	 * Carried by both issue selection and issue creation dialog URIs, so whatever reads the flag
	 * should use this same constant name.
	 */
	public static final String PARAMETER_DEFAULT_DIALOG = "defaultDialog";

	/**
	 * Package-private, so only classes in the broker package can create this factory.
	 */
	JiraURIFactory(URI baseLocation) {
		super(baseLocation);
	}

	public URI getPublisherIcon() {
		return builder().path("/web/jira/images/publisher-favicon.png").build();
	}

	public URI getPublisherProductImage() {
		return builder().path("/web/jira/images/publisher-full.png").build();
	}

	public URI getVersionIcon() {
		return builder().path("/web/lib/bootstrap-icons/images/box.svg").build();
	}

	public URI getProjectAreaHome(ApplicationContainer container) { // jira project
		// The container must wrap a Jira Project; any other container type fails here with a
		// ClassCastException.
		Project project = (Project) container.getContainer();
		// Built from JiraClients.pageBuilder() rather than builder(), so this link points into
		// Jira itself instead of under this factory's base location.
		return JiraClients.pageBuilder().path("browse").path(project.getKey()).build();
	}

	public URI getVersionSelectionDialog(ApplicationContainer container) { // jira project
		return builder()
				.path("/delegated-ui")
				.path("cm").path("/select-version")
				.queryParam("project", container.getId())
				.build();
	}

	public URI getIssueSelectionDialog(ApplicationContainer container, Domain domain, String issueType, URI resourceType, boolean isDefaultDialog) { // jira project
		return builder()
				.path("/delegated-ui")
				.path("cm").path("/select-issue")
				.queryParam("project", container.getId())
				.queryParam("artifactType", issueType)
				.queryParam("resourceType", resourceType)
				.queryParam(PARAMETER_DEFAULT_DIALOG, isDefaultDialog)
				.build();
	}

	public URI getIssueCreationDialog(ApplicationContainer container, Domain domain, String issueType, URI resourceType, boolean isDefaultDialog) {  // jira project
		return builder()
				.path("/delegated-ui")
				.path("cm").path("/create-issue")
				.queryParam("project", container.getId())
				.queryParam("artifactType", issueType)
				.queryParam("resourceType", resourceType)
				.queryParam(PARAMETER_DEFAULT_DIALOG, isDefaultDialog)
				.build();
	}

	public URI getIssue(String issueKey) {
		return builder().path("cm/change-request/{issueKey}").build(issueKey);
	}

	public URI getIssueHome(String issueKey) {
		return JiraClients.pageBuilder().path("browse").path(issueKey).build();
	}

	public URI getIssueSmallPreview(String issueKey) {
		return builder()
				.path("/delegated-ui")						// Delegated UI for human should start with this prefix
				.path("cm").path("/issue-small-preview")
				.queryParam("issue", issueKey)
				.build();
	}

	public URI getIssueLargePreview(String issueKey) {
		return builder()
				.path("/delegated-ui")						// Delegated UI for human should start with this prefix
				.path("cm").path("/issue-large-preview")
				.queryParam("issue", issueKey)
				.build();
	}

	public URI getProxyIcon(String url) {
		return builder()
				.path("/delegated-ui")  // always delegated UI
				.path("/proxy")  // cross origin resource sharing proxy
				.path("/icon")
				.queryParam("url", URLEncoder.encode(url, StandardCharsets.UTF_8))
				.build();
	}

	public URI getProxyImage() {
		return builder()
				.path("/delegated-ui")  // always delegated UI
				.path("/proxy")  // cross origin resource sharing proxy
				.path("/image")
				.build();
	}

	public URI getVersionHome(String version, String project) {
		// Template values bind by position, project first and then version, which is the reverse
		// of this method's parameter order; swapping them would swap the path segments.
		return JiraClients.pageBuilder().path("projects/{project}/versions/{version}/tab/release-report-all-issues").build(project, version);
	}

	/**
	 * Renders as a delivery preview in OSLC Architecture Management application.
	 */
	public URI getDeliverablePreview(String version, String project) {
		return builder()
				.path("/delegated-ui")  // Delegated UI for human should start with this prefix
				.path("cm").path("/deliverable-preview")
				.queryParam("version", version)
				.queryParam("project", project)
				.build();
	}

	/**
	 * The URI of a proxy returning a Turtle explorable for exploring graphs of links to Jira artifacts
	 */
	public URI getLinksExplorerProxy() {
		return builder().path("/navigation").path("/jira").path("/links").build();
	}

	/**
	 * Where the publisher dispatches the login request inside OSLC brokered login process.
	 * The OSLC consumers will be redirected here, and can proceed with their resource request.
	 */
	public URI getBrokeredLoginDispatch() {
		return builder().path("/login").path("/dispatch").build();
	}

	/**
	 * The URI to be provided as the OAuth callback for an integration.
	 */
	public URI getOAuthIntegrationCallback() {
		return builder().path("/login").path("/access").build();
	}

	/**
	 * Page indicating that access was rejected by user to a OSLC consumer.
	 * @param callback the URI provided by consumer
	 */
	public URI getAccessRejected(URI callback) {
		return builder()
				.path("/web/jira/pages/access-rejected.html")
				.queryParam("jira-host", JiraClients.pageBuilder().build().getHost())
				.queryParam("callback", Uris.encode(callback))
				.build();
	}

}
