/*
 * Serves the Jira delegated UI dialogs for selecting, creating and previewing issues and for
 * listing issue types. Requests for the dialog pages are forwarded to static HTML pages. The JSON
 * and preview requests build an endpoint object from the query parameters and run it with call().
 * The result is then wrapped in an OSLC response built against the injected request and headers,
 * or rendered into an HTML template. The class is abstract, so these methods are served through a
 * concrete subclass.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.core.services;

import com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal.CreateIssueEndpoint;
import com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal.PreviewIssueEndpoint;
import com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal.SearchIssuesEndpoint;
import com.dorlenex.oslc.app.jira_cloud.broker.core.services.internal.GetIssueTypesEndpoint;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.core.process.query.OslcNamespaces;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.process.LinkingDialogContext;
import com.dorlenex.oslc.server.process.types.model.DorlenexProcessTypes;
import com.dorlenex.oslc.server.util.TemplateRenderer;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URL;
import java.util.List;

public abstract class DelegatedUIService {

	/**
	 * The request, response and headers are injected by the JAX-RS runtime; the forwards need the
	 * servlet response, and every OslcResponses build takes the request and headers.
	 */
	@Context
	private HttpServletRequest request;

	@Context
	private HttpServletResponse response;

	@Context
	private HttpHeaders headers;

	@GET
	@Path("/select-issue")
	@Produces(MediaType.TEXT_HTML)
	public Response getIssueSelectionDialog(@QueryParam("project") String projectId) {
		return OslcRequests.of(request)
				.forwardTo("/web/jira/delegated-ui/select-issue.html", response);
	}

	/**
	 * filterVersions is a boxed Boolean, so it is null when the query omits it, while repeated
	 * artifactType, version and field parameters are collected into lists that are empty when
	 * absent.
	 */
	@GET
	@Path("/select-issue/search")
	@Produces(MediaType.APPLICATION_JSON)
	public Response searchIssue(@QueryParam("project") String project,
								@QueryParam("pattern") String pattern,
								@QueryParam("artifactType") List<String> artifactTypes,
								@QueryParam("filterVersions") Boolean filterVersions,
								@QueryParam("version") List<String> versions,
								@QueryParam("field") List<String> fields) {
		try {
			var issues = new SearchIssuesEndpoint(project, pattern, artifactTypes, filterVersions, versions, fields).call();
			return OslcResponses.ok(issues).build(request, headers);
		} catch(IllegalArgumentException e) {
			return OslcResponses.ok(Json.createArrayBuilder().build())
					.alertWarning(e.getMessage())
					.build(request, headers);
		}
	}

	@GET
	@Path("/create-issue")
	@Produces(MediaType.TEXT_HTML)
	public Response getIssueCreationDialog(@QueryParam("project") String projectId) {
		return OslcRequests.of(request)
				.forwardTo("/web/jira/delegated-ui/create-issue.html", response);
	}

	@POST
	@Path("/create-issue")
	@Produces(MediaType.APPLICATION_JSON)
	public Response createIssue(@QueryParam("project") String projectId,
								@QueryParam("issue-type") String issueTypeId,
								@QueryParam("summary") String summary) {
		// Versions are read from the servlet request as multi-valued parameters;
		// getParameterValues returns null rather than an empty array when none were sent, and that
		// value goes to CreateIssueEndpoint as is.
		var affectsVersions = request.getParameterValues("versions");
		var fixVersions = request.getParameterValues("fixVersions");
		var location = new CreateIssueEndpoint(projectId, summary, issueTypeId, affectsVersions, fixVersions).call();
		// Answers 201 Created with the location returned by the endpoint.
		return OslcResponses.created(location).build(request, headers);
	}

	@GET
	@Path("/issue-small-preview")
	@Produces(MediaType.TEXT_HTML)
	public Response getIssueSmallPreview(@QueryParam("issue") String issueKey) {
		// The small and large previews share one template and differ only in the boolean passed to
		// PreviewIssueEndpoint.
		JsonObject preview = new PreviewIssueEndpoint(issueKey, false).call();
		return getResourcePreview(DelegatedUIService.class.getResource("issue-preview-template.html"), preview);
	}

	@GET
	@Path("/issue-large-preview")
	@Produces(MediaType.TEXT_HTML)
	public Response getIssueLargePreview(@QueryParam("issue") String issueKey) {
		JsonObject preview = new PreviewIssueEndpoint(issueKey, true).call();
		return getResourcePreview(DelegatedUIService.class.getResource("issue-preview-template.html"), preview);
	}

	/**
	 * Substitutes the preview JSON for the $js-parameters$ placeholder in the given template;
	 * being protected, it lets subclasses render their own templates the same way.
	 */
	protected Response getResourcePreview(URL templateLocation, JsonObject preview) {
		return TemplateRenderer.of(templateLocation)
				.replaceJson("$js-parameters$", preview)
				.build()
				.call();
	}

	/**
	 * project, artifactType and target are required and checked before any lookup; the primitive
	 * defaultDialog becomes false when the query omits it.
	 */
	@GET
	@Path("/issuetypes")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getIssueTypes(@QueryParam("project") String project,
								 @QueryParam("artifactType") String artifactType,
								 @QueryParam("target") String target,
								 @QueryParam("defaultDialog") boolean isDefaultDialog,
								 @QueryParam("oslc:usage") String usage) {
		// Validate parameters
		RequestParameters.requireNonNull(project, "project");
		RequestParameters.requireNonNull(artifactType, "artifactType");
		RequestParameters.requireNonNull(target, "target");

		// the issue types are always looked up for a ChangeRequest
		var resourceType = ResourceType.CHANGE_REQUEST.getURI();

		// The linking-dialog context is built from the request with the well-known OSLC namespaces
		// and passed to the lookup together with the fixed change-request type.
		var context = LinkingDialogContext.of(request, OslcNamespaces.wellKnown());
		var issueTypes = new GetIssueTypesEndpoint(project, resourceType, artifactType, target, context, isDefaultDialog).call();
		// Wraps the returned issue types as generic artifact-type entities before serializing
		// them.
		var entity = DorlenexProcessTypes.GenericEntities.forArtifactTypes(issueTypes);
		return OslcResponses.ok(entity).build(request, headers);
	}

}
