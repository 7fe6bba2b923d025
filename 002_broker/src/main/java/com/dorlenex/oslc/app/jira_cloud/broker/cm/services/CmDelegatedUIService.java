/*
 * Serves the change-management delegated UI under /delegated-ui/cm: an HTML version selection
 * dialog, a JSON version search, an HTML deliverable preview and a JSON list of deliverables. Each
 * handler passes its query parameters to an endpoint object from the internal package, runs it
 * with call(), and wraps the result with OslcResponses or the inherited preview renderer. The
 * servlet request, response and headers are injected per request and handed to those builders.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.cm.services;

import com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal.PreviewVersionEndpoint;
import com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal.ResolveGcDeliverablesEndpoint;
import com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal.SearchVersionsEndpoint;
import com.dorlenex.oslc.app.jira_cloud.broker.core.services.DelegatedUIService;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.OslcResponses;

import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/delegated-ui/cm")
public class CmDelegatedUIService extends DelegatedUIService {

	@Context
	private HttpServletRequest request;

	@Context
	private HttpServletResponse response;

	@Context
	private HttpHeaders headers;

	@GET
	@Path("/select-version")
	@Produces(MediaType.TEXT_HTML)
    public Response getVersionSelectionDialog(@QueryParam("project") String projectId) {
		// The dialog is a static page inside the web application, reached by a server-side forward
		// that writes into the injected servlet response rather than by HTML built here.
		String resource = "/web/jira/delegated-ui/select-version.html";
		return OslcRequests.of(request).forwardTo(resource, response);
    }

    @GET
    @Path("/select-version/search")
    @Produces(MediaType.APPLICATION_JSON)
    public Response searchVersion(@QueryParam("project") String project, @QueryParam("pattern") String pattern) {
        // Project and pattern go to the endpoint as received, null included, and its result
        // becomes the JSON body.
        var versionsArray = new SearchVersionsEndpoint(project, pattern).call();
        return OslcResponses.ok(versionsArray).build(request, headers);
    }

    @GET
	@Path("/deliverable-preview")
	@Produces(MediaType.TEXT_HTML)
    public Response getVersionPreview(@QueryParam("version") String versionId, @QueryParam("project") String projectId) {
        JsonObject version = new PreviewVersionEndpoint(projectId, versionId).call();
        // getResource resolves the template relative to this class's package on the classpath, so
        // the HTML file must sit beside the class, and it yields null if the file is absent.
        return getResourcePreview(CmDelegatedUIService.class.getResource("deliverable-preview-template.html"), version);
    }

	@GET
	@Path("/deliverable")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getGcDeliverables(@QueryParam("project") String project) {
        // Unlike the other endpoints, this one is given the servlet request itself.
        JsonObject json = new ResolveGcDeliverablesEndpoint(request, project).call();
        return OslcResponses.ok(json).build(request, headers);
	}
}
