/*
 * Exposes Windchill problem reports (WTChangeIssue objects) as OSLC Change Management resources
 * under /cm/problemReport. Read, update and preview handlers take the id from the problemReport
 * query parameter, load the object through the WTProblemReportDbOperation singleton and convert it
 * with a WindchillProblemReportFactory built on the injected request. GET is split by media type:
 * RDF, XML, JSON and Turtle get the full resource with an ETag, HTML is redirected to the
 * Windchill page, and the compact form links to the smallPreview and largePreview handlers. Those
 * handlers forward to a JSP with request attributes. PUT checks the ETag before changing links,
 * POST validates the soft type before creating, and DELETE needs administrator access and
 * developer tools.
 */
package com.dorlenex.oslc.app.wc.server.cm.services;

import com.dorlenex.oslc.app.wc.server.admin.services.ConfigurationAdminService;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.command.CreateWindchillProblemReport;
import com.dorlenex.oslc.app.wc.server.cm.db.WTProblemReportDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.model.CMResourceShape;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillProblemReport;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillProblemReportFactory;
import com.dorlenex.oslc.app.wc.server.cm.nls.Errors;
import com.dorlenex.oslc.app.wc.server.cm.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.oslc.app.wc.server.common.db.CustomAttributesDbOperation;
import com.dorlenex.oslc.app.wc.server.common.owasp.WindchillObidPolicy;
import com.dorlenex.oslc.app.wc.server.common.services.AbstractResourceService;
import com.dorlenex.oslc.app.wc.server.common.services.WindchillRequestDispatcher;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.OslcErrorUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.process.command.UpdateLinks;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.config.ConfigContexts;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.lyo.oslc4j.core.annotation.OslcService;
import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.ChangeIssue;
import wt.change2.WTChangeIssue;

/**
 * Corresponds to a Change Management Problem Report (Windchill WTChangeIssue).
 */
@OslcService("http://open-services.net/ns/cm#")
@Path("/cm/problemReport")
public class ProblemReportService extends AbstractResourceService<WindchillProblemReport> implements IChangeObjectService {

	/**
	 * Injected servlet request; handed to the factory, to OslcStreams when parsing bodies, and
	 * used to carry the attributes the preview JSP reads.
	 */
	@Context private HttpServletRequest request;
    /**
     * Used only when forwarding to the preview JSP and when building the ConfigContexts for
     * creation.
     */
    @Context private HttpServletResponse response;
	/**
	 * Passed with the request when parsing request bodies and building responses.
	 */
	@Context private HttpHeaders headers;
	private static final Logger LOGGER = LoggerFactory.getLogger(ProblemReportService.class);
	/**
	 * Query parameter carrying the problem report id for read, update, delete and preview calls.
	 */
	private static final String PARAM_PROBLEM_REPORT = "problemReport"; //$NON-NLS-1$
	/**
	 * Sent to the preview JSP as its typeLabel attribute.
	 */
	private static final String TYPE_LABEL = "Problem Report";

	/**
	 * Default read for RDF, XML, JSON and Turtle clients.
	 */
	@GET
	@Produces({"application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle"})
	public Response getProblemReport(
			@QueryParam(PARAM_PROBLEM_REPORT) String problemReportId) {
		String obid = ObIdUtils.getObid(problemReportId);
		WTChangeIssue wtProblemReport = WTProblemReportDbOperation.getInstance().getProblemReport(obid);
		WindchillProblemReportFactory factory = new WindchillProblemReportFactory(request);
		WindchillProblemReport problemReport = factory.create(wtProblemReport, true);
		// The ETag returned here is what a client sends back in If-Match on PUT, where
		// updateProblemReport compares it.
		return OslcResponses.ok(problemReport).header("ETag", problemReport.getETag()).build(request, headers);
	}

	/**
	 * HTML clients get no resource body; the object is not loaded at all.
	 */
	@GET
	@Produces({MediaType.TEXT_HTML})
	public Response getProblemReportHTML(@QueryParam(PARAM_PROBLEM_REPORT) String problemReportId) {
		// The raw id is sanitized by WindchillObidPolicy instead of going through ObIdUtils, and
		// must still be present after sanitizing.
		String obid = WindchillObidPolicy.sanitize(problemReportId);
		OslcErrorUtils.assertRequiredParameter(PARAM_PROBLEM_REPORT, obid);
		
		// redirect to Windchill page
		URI uri = CmURIFactory.getInstance().getProblemReportWindchillPage(obid);
		// Response.temporaryRedirect produces a 307 to the Windchill page for the same id.
		return Response.temporaryRedirect(uri).build();		

	}	


	/**
	 * Compact form for OSLC UI previews, with title, icon and preview links.
	 */
	@GET
	@Produces({"application/x-oslc-compact+xml"})
	public Response getCompact(
			@QueryParam(PARAM_PROBLEM_REPORT) String problemReportId) {

		String obid = ObIdUtils.getObid(problemReportId);
		WTChangeIssue wtProblemReport = WTProblemReportDbOperation.getInstance().getProblemReport(obid);
		WindchillProblemReportFactory factory = new WindchillProblemReportFactory(request);
		// Unlike the other read paths, the factory is called with false here.
		WindchillProblemReport problemReport = factory.create(wtProblemReport, false);

		Compact compact = new Compact();
		CmURIFactory uriFactory = CmURIFactory.getInstance();
		// The about URI is rebuilt from the resource identifier, while the preview URIs below use
		// the raw query value.
		compact.setAbout(uriFactory.getProblemReport(problemReport.getIdentifier()));
		compact.setTitle(getResourceLabel(problemReport));
		compact.setIcon(uriFactory.getStaticImagesResourcesURI("WindchillProblemReportIcon.gif"));
		// The two preview URIs point back at the smallPreview and largePreview handlers of this
		// class.
		buildPreview(
				uriFactory.getProblemReportSmallPreview(problemReportId),
				uriFactory.getProblemReportLargePreview(problemReportId),
				compact);

		return OslcResponses.ok(compact).build(request, headers);
	}

	@GET
	@Path("smallPreview")
	@Produces({MediaType.TEXT_HTML})
	public void getSmallPreview(@QueryParam(PARAM_PROBLEM_REPORT) String problemReportId) throws ServletException, IOException {
		String obid = ObIdUtils.getObid(problemReportId);
		// The JSP reads the attributes set in getPreview.
		getPreview(obid, "/netmarkets/jsp/dorlenex/oslc/cm/changeobject_preview_small.jsp");
	}

	@GET
	@Path("largePreview")
	@Produces({MediaType.TEXT_HTML})
	public void getLargePreview(@QueryParam(PARAM_PROBLEM_REPORT) String problemReportId) throws ServletException, IOException {
		// Delegates to getSmallPreview, so both sizes render the small preview JSP.
		getSmallPreview(problemReportId);
	}

	/**
	 * Loads the problem report, puts what the JSP needs into request attributes, then forwards;
	 * the attributes must be set before the forward.
	 */
	private void getPreview(String problemReportId, String path) throws ServletException, IOException {
		String obid = ObIdUtils.getObid(problemReportId);
		WTChangeIssue wtProblemReport = WTProblemReportDbOperation.getInstance().getProblemReport(obid);
		WindchillProblemReportFactory factory = new WindchillProblemReportFactory(request);
		WindchillProblemReport problemReport = factory.create(wtProblemReport, true);

		String staticResourceUri = URIFactory.getInstance().getStaticResourcesURI().toString();
		// Attribute names must match the names the JSP reads.
		request.setAttribute("staticResourceUrl", staticResourceUri);
		request.setAttribute("changeObject", problemReport);
		request.setAttribute("typeLabel", TYPE_LABEL);
		// Container label is looked up from the obid, not from the converted resource.
		String containerLabel = WindchillObjectUtils.getContainerLabel(obid);
		request.setAttribute("containerLabel", containerLabel);

		// One map is shared by both resolvePerson calls below.
		Map<URI, Person> persons = new HashMap<>();
		// Only the first creator is shown; an empty array skips the lookup, and a null result
		// leaves the creator attribute unset.
		if (problemReport.getCreators().length != 0) {
			Person person = resolvePerson(problemReport.getCreators()[0], persons, request);
			if (person != null) {
				request.setAttribute("creator", person);
			}
		}

		// Same rule for contributors: first entry only, attribute left unset when nothing
		// resolves.
		if (problemReport.getContributors().length != 0) {
			Person person = resolvePerson(problemReport.getContributors()[0], persons, request);
			if (person != null) {
				request.setAttribute("contributor", person);
			}
		}

		// forward allowing the preview to be displayed inside an iframe
		WindchillRequestDispatcher.forwardWithXFrameOptionsAllowAll(request, response, path);
	}	

	/**
	 * Update: the body is parsed first, then the stored object is loaded and compared.
	 */
	@PUT
	@Consumes({"application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle"})
	@Produces({"application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle"})
	public Response updateProblemReport(
			@HeaderParam(HttpHeaders.IF_MATCH) String eTagHeader, 
			@QueryParam(PARAM_PROBLEM_REPORT) String problemReportId) {

		// parse the input resource
		WindchillProblemReport newProblemReport = OslcStreams.toEntity(WindchillProblemReport.class, request, headers);

		String obid = ObIdUtils.getObid(problemReportId);
		WTProblemReportDbOperation dbOperation = WTProblemReportDbOperation.getInstance();
		WTChangeIssue originalWTProblemReport = dbOperation.getProblemReport(obid);
		WindchillProblemReportFactory factory = new WindchillProblemReportFactory(request);

		// check eTag
		WindchillProblemReport originalProblemReport = factory.create(originalWTProblemReport, true);
		// The ETag check runs only when If-Match is non-empty; without the header the update goes
		// ahead unchecked, and a mismatch ends in a precondition-failed error.
		if (Strings.nonEmpty(eTagHeader) && !originalProblemReport.hasETag(eTagHeader)) {
			String message = Messages.ProblemReportService_INVALID_ETAG;
			OslcError error = OslcErrors.preconditionFailed(Errors.ProblemReportService_INVALID_ETAG, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();			
		}

		// default return value is original problem report
		WindchillProblemReport updatedProblemReport = originalProblemReport;

		// set new links
		boolean updated = new UpdateLinks(originalWTProblemReport, request, newProblemReport, originalProblemReport, CMResourceShape.PROBLEM_REPORT, CmURIFactory.getInstance().getCMBaseURI()).call();
		// After a change the object is read again so the body and ETag reflect the stored state;
		// with no change the original is returned unchanged.
		if (updated) {
			// a change occurred, we need to initiate an updated problem report
			WTChangeIssue updatedWTProblemReport = dbOperation.getProblemReport(obid);
			updatedProblemReport = factory.create(updatedWTProblemReport, true);
		}

		return OslcResponses.ok(updatedProblemReport).header("ETag", updatedProblemReport.getETag()).build(request, headers); //$NON-NLS-1$
	}

	/**
	 * Create: serviceProvider, softType and oslc:usage come from the query string, the resource
	 * from the body.
	 */
	@POST
	@Consumes({"application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle"})
	@Produces({"application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle"})
	public Response createProblemReport(
			@QueryParam("serviceProvider") String serviceProviderId,
			@QueryParam("softType") String problemReportSoftType,
			@QueryParam("oslc:usage") String usage 
			) {

		// check softtype
		if (problemReportSoftType == null) {
			// A missing soft type defaults to the plain WTChangeIssue type.
			problemReportSoftType = "wt.change2.WTChangeIssue";
		} else if (!new CustomAttributesDbOperation().getWindchillSoftTypes(ChangeIssue.class).keySet().contains(problemReportSoftType)) {
			String message = NLS.bind(Messages.ProblemReportService_INVALID_SOFT_TYPE, new Object[] { problemReportSoftType });
			OslcError error = OslcErrors.badRequest(Errors.ProblemReportService_INVALID_SOFT_TYPE, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();			
		}
		WindchillProblemReport problemReport = OslcStreams.toEntity(WindchillProblemReport.class, request, headers);
		// An empty or missing usage gives a null link type; otherwise the usage is mapped to a
		// link property.
		URI linkType = Strings.isEmpty(usage) ? null : LinkType.getUsagePropertyDefinition(usage);
		WindchillProblemReport problemReportCreated = new CreateWindchillProblemReport(problemReport, request, serviceProviderId, problemReportSoftType, linkType, ConfigContexts.of(request, response)).call();
		// The Location header carries the about URI of the created problem report.
		return OslcResponses.ok(problemReportCreated).header("Location", problemReportCreated.getAbout()).build(request, headers); //$NON-NLS-1$
	}	

	/**
	 * Delete checks administrator access first, then developer tools, before anything is removed.
	 */
	@DELETE
	@Produces({"application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle"})
	public Response deleteProblemReport(@QueryParam(PARAM_PROBLEM_REPORT) String problemReportId) {
		OAuthServer.getInstance().validateAdministratorAccess(request);

		// Developer tools check
		ConfigurationAdminService configurationAdminService = new ConfigurationAdminService();
		configurationAdminService.checkDeveloperTools();

		// The raw query value goes straight to delete without ObIdUtils.getObid.
		WTProblemReportDbOperation.getInstance().delete(problemReportId);
		return OslcResponses.ok().build(request, headers);
	}

	/**
	 * Hooks required by AbstractResourceService; both read straight from the resource.
	 */
	@Override
	public String getResourceTitle(WindchillProblemReport resource) {
		return resource.getTitle();
	}

	@Override
	public String getResourceStatus(WindchillProblemReport resource) {
		return resource.getStatus();
	}

}
