package com.dorlenex.oslc.app.wc.server.am.services;

import com.dorlenex.oslc.app.wc.server.am.AmURIFactory;
import com.dorlenex.oslc.app.wc.server.am.command.GetVersionResource;
import com.dorlenex.oslc.app.wc.server.am.command.GetWindchillPart;
import com.dorlenex.oslc.app.wc.server.am.model.AMResourceShape;
import com.dorlenex.oslc.app.wc.server.am.model.WindchillPart;
import com.dorlenex.oslc.app.wc.server.am.model.WindchillPartFactory;
import com.dorlenex.oslc.app.wc.server.am.nls.Errors;
import com.dorlenex.oslc.app.wc.server.am.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.oslc.app.wc.server.common.services.AbstractResourceService;
import com.dorlenex.oslc.app.wc.server.common.services.WindchillRequestDispatcher;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.OslcErrorUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.process.command.UpdateLinks;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.domain.config.model.VersionResource;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.config.ConfigContexts;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Base64;

import org.eclipse.lyo.oslc4j.core.annotation.OslcService;
import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.Preview;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.content.ApplicationData;
import wt.content.ContentHelper;
import wt.content.ContentHolder;
import wt.content.ContentServerHelper;
import wt.fc.QueryResult;
import wt.part.WTPart;
import wt.representation.RepresentationHelper;
import wt.util.WTException;
import wt.viewmarkup.DerivedImage;

/**
 * REST service exposing Windchill parts as OSLC AM resources.
 */
@Path("/am/resource")
@OslcService("http://open-services.net/ns/am#")
public class AMResourceService extends AbstractResourceService<WindchillPart> {
	private static final Logger LOGGER = LoggerFactory.getLogger(AMResourceService.class);
	private static final String HEADER_REFERER = "Referer";

	@Context
	private HttpServletRequest request;

	@Context
	private HttpServletResponse response;

	@Context
	private HttpHeaders headers;

	/**
	 * Get the requested {@link WindchillPart}
	 *
	 * @param identifier the resource identifier of the requested part
	 * @return the resource for the given identifier
	 */
	@GET
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
	public Response get(@QueryParam("resource") String identifier) {
		OslcErrorUtils.assertRequiredParameter("resource", identifier);
		WindchillPart part = new GetWindchillPart(request, ConfigContexts.of(request, response), identifier).call();
		// The ETag sent here is what a client returns in If-Match for putOne.
		return OslcResponses
				.ok(part)
				.header(HttpHeaders.ETAG, part.getETag())
				.build(request, headers);
	}

	/**
	 * Get the {@link StreamingOutput} of the {@link DerivedImage} thumbnail associated with the given {@link WTPart}
	 *
	 * @param identifier the resource identifier of the requested part
	 * @return a {@link StreamingOutput} of image data
	 */
	@GET
	@Path("/media")
	@Produces("multipart/form-data")
	public Response getMedia(@QueryParam("resource") String identifier) {
		ConfigContext configContext = ConfigContexts.of(request, response);
		WTPart part = new GetWindchillPart(request, configContext, identifier).getWTPart();
		try {
			// Only WTException and PropertyVetoException become a plain 500 here. Other exceptions
			// propagate.
			return Response.ok(getMediaFromPart(part)).build();
		} catch (WTException | PropertyVetoException e) {
			return Response.serverError().entity("Failed to get media").build();
		}

	}

	private StreamingOutput getMediaFromPart(WTPart part) throws WTException, PropertyVetoException {
		QueryResult representations = RepresentationHelper.service.getRepresentations(part);
		// Only the first representation is examined. If it is not a DerivedImage, or has no
		// content whose role ends in THUMBNAIL, the empty writer below is returned.
		if (representations != null && representations.hasMoreElements()) {
			Object representation = representations.nextElement();
			if (representation instanceof DerivedImage) {
				ContentHolder contentHolder = ContentHelper.service.getContents((DerivedImage) representation);
				for (Object contentItem : contentHolder.getContentVector()) {
					if (contentItem instanceof ApplicationData) {
						ApplicationData applicationData = (ApplicationData) contentItem;
						if (applicationData.getRole().getStringValue().endsWith("THUMBNAIL")) {
							// The stream is opened, read and closed only when the returned writer
							// runs.
							return output -> {
								// stream the image content encoded in Base64; closing the encoder writes the final padding
								try (InputStream in = ContentServerHelper.service.findContentStream(applicationData); OutputStream out = Base64.getEncoder().wrap(output)) {
									in.transferTo(out);
								} catch (WTException e) {
									throw new IOException(e);
								}
							};
						}
					}
				}
			}
		}
		// With no thumbnail, the response is a 200 with an empty body rather than an error.
		return output -> {
			// nothing to do
		};
	}

	/**
	 * Get the requested {@link VersionResource}
	 *
	 * @param versionResourceId version resource identifier
	 * @return the resource for the given identifier
	 */
	@GET
	@Path("/version")
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
	public Response getVersion(@QueryParam("version") String versionResourceId) {
		OslcErrorUtils.assertRequiredParameter("version", versionResourceId);
		VersionResource versionResource = new GetVersionResource(versionResourceId).call();
		return OslcResponses.ok(versionResource).build(request, headers);
	}

	/**
	 * Redirect to the Windchill page of the requested part
	 *
	 * @param identifier the resource identifier of the requested part
	 */
	@GET
	@Produces("text/html")
	public Response getHtml(@QueryParam("resource") String identifier) {
		OslcErrorUtils.assertRequiredParameter("resource", identifier);
		ConfigContext configContext = ConfigContexts.of(request, response);
		WTPart part = new GetWindchillPart(request, configContext, identifier).getWTPart();
		// The Windchill page URL is built from the short obid, not from the full identifier.
		String versionResourceIdentifier = ObIdUtils.getShortObid(part);
		URI partWindchillPage = AmURIFactory.getInstance().getPartWindchillPage(versionResourceIdentifier, configContext);
		// A 307 redirect, so clients do not cache it as permanent.
		return Response.temporaryRedirect(partWindchillPage).build();
	}

	/**
	 * Get the Compact of the {@link WindchillPart}
	 *
	 * @param identifier the resource identifier of the requested part
	 */
	@GET
	@Produces({ "application/x-oslc-compact+xml", "application/x-oslc-compact+json" })
	public Response getCompact(@QueryParam("resource") String identifier) {
		OslcErrorUtils.assertRequiredParameter("resource", identifier);

		// gracefully fall back to the latest version if the configuration context is not accessible,
		// which happens when Windchill is not connected to Global Configuration Management
		String obid = ObIdUtils.getObid(identifier);
		AmURIFactory uriFactory = AmURIFactory.getInstance();
		ConfigContext configContext = ConfigContexts.of(request, response);
		WindchillPart amResource = null;
		try {
			amResource = new GetWindchillPart(request, ConfigContexts.of(request, response), obid).call();
		} catch (WebApplicationException e) {
			// Only a 401 falls back to the latest version through an empty context. Any other
			// status is rethrown unchanged.
			if (e.getResponse().getStatus() == HttpServletResponse.SC_UNAUTHORIZED) {
				LOGGER.debug("Cannot GET configuration context {} as Windchill is not connected to GCM. Returning the Compact for the latest version of Part {} instead", configContext, obid);
				amResource = new GetWindchillPart(request, ConfigContext.empty(), obid).call();
			} else {
				// different error
				throw e;
			}
		}

		Compact compact = new Compact();
		compact.setAbout(amResource.getAbout());
		compact.setTitle(getResourceLabel(amResource));
		compact.setIcon(uriFactory.getStaticImagesResourcesURI("WindchillPart.gif"));

		Preview smallPreview = new Preview();
		smallPreview.setHintHeight("500px");
		smallPreview.setHintWidth("580px");
		// The previews still use the requested context, even when the title came from the
		// latest-version fallback.
		smallPreview.setDocument(uriFactory.getPartSmallPreview(obid, configContext));
		compact.setSmallPreview(smallPreview);

		Preview largePreview = new Preview();
		// The large preview shares the small preview's size hints, since both serve the same page.
		largePreview.setHintHeight(smallPreview.getHintHeight());
		largePreview.setHintWidth(smallPreview.getHintWidth());
		largePreview.setDocument(uriFactory.getPartLargePreview(obid, configContext));
		compact.setLargePreview(largePreview);

		// use local path if the request comes from a local application
		String referer = request.getHeader(HEADER_REFERER);
		// Previews are rewritten to local paths only when a Referer is present and points at this
		// server.
		if (Strings.nonEmpty(referer) && Uris.isLocalResource(request, URI.create(referer))) {
			URIFactory.replacePreviewPath(compact.getSmallPreview());
			URIFactory.replacePreviewPath(compact.getLargePreview());
		}

		return OslcResponses
				.ok(compact)
				.build(request, headers);
	}

	/**
	 * Get the small preview of the requested part
	 *
	 * @param identifier the resource identifier of the requested part
	 */
	@GET
	@Path("smallPreview")
	@Produces("text/html")
	public void getSmallPreview(@QueryParam("resource") String identifier) throws ServletException, IOException {
		OslcErrorUtils.assertRequiredParameter("resource", identifier);
		String obid = ObIdUtils.getObid(identifier);
		// The large preview also ends up here, so both previews render this JSP.
		getPreview(obid, "/netmarkets/jsp/dorlenex/oslc/am/am_resource_preview_small.jsp");
	}

	/**
	 * Get the large preview of the requested part
	 *
	 * @param resourceId the resource identifier of the requested part
	 */
	@GET
	@Path("largePreview")
	@Produces("text/html")
	public void getLargePreview(@QueryParam("resource") String resourceId) throws ServletException, IOException {
		// reuse the small preview as large preview
		getSmallPreview(resourceId);
	}

	/**
	 * Update the requested {@link WindchillPart}
	 *
	 * @param eTagHeader the ETag header
	 * @param identifier the resource identifier of the requested part
	 * @return the resource for the given identifier
	 */
	@PUT
	@Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
	public Response putOne(@HeaderParam(HttpHeaders.IF_MATCH) String eTagHeader, @QueryParam("resource") String identifier) {

		// get the new part from payload
		WindchillPart newPart = OslcStreams.toEntity(WindchillPart.class, request, headers);

		// get original part
		String obid = ObIdUtils.getObid(identifier);
		ConfigContext configContext = ConfigContexts.of(request, response);
		GetWindchillPart command = new GetWindchillPart(request, configContext, obid);
		WTPart originalWTPart = command.getWTPart();
		WindchillPartFactory factory = new WindchillPartFactory();
		// Built straight from the stored part so the ETag is compared against the current state,
		// not against the payload.
		WindchillPart originalPart = factory.create(originalWTPart);

		// check ETag
		if (Strings.nonEmpty(eTagHeader) && !originalPart.hasETag(eTagHeader)) {
			String message = Messages.AMResourceService_INVALID_ETAG;
			OslcError error = OslcErrors.preconditionFailed(Errors.AMResourceService_INVALID_ETAG, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		// update the part
		WindchillPart updatedPart = originalPart;
		// Returns whether any link changed. Only then is the part read again, so the returned ETag
		// reflects the new links.
		boolean updated = new UpdateLinks(originalWTPart, request, newPart, originalPart, AMResourceShape.PART, AmURIFactory.getInstance().getAMBaseURI()).call();
		if (updated) {
			// Reread with the same context as the original lookup, so the response stays in that
			// configuration.
			updatedPart = new GetWindchillPart(request, configContext, obid).call();
		}

		return OslcResponses
				.ok(updatedPart)
				.header(HttpHeaders.ETAG, updatedPart.getETag())
				.build(request, headers);
	}

	@Override
	public String getResourceTitle(WindchillPart resource) {
		return resource.getTitle();
	}

	@Override
	public String getResourceStatus(WindchillPart resource) {
		return resource.getState();
	}

	private void getPreview(String oid, String previewPage) throws ServletException, IOException {
		WindchillPart amResource = new GetWindchillPart(request, ConfigContexts.of(request, response), oid).call();
		// The JSP reads the attributes "amResource", "configContext" and "containerLabel" from the
		// request.
		request.setAttribute("amResource", amResource);
		
		// re-add the context if present
		ConfigContext configContext = ConfigContexts.of(request, response);
		if (configContext.isPresent()) {
			// Stored as a string, and only when present. The JSP sees no attribute when there is
			// no context.
			request.setAttribute("configContext", configContext.get().toString());
		}

		String containerLabel = WindchillObjectUtils.getContainerLabel(oid);
		request.setAttribute("containerLabel", containerLabel);
		// X-Frame-Options is set to allow all so the preview page can be shown inside another
		// application's frame.
		WindchillRequestDispatcher.forwardWithXFrameOptionsAllowAll(request, response, previewPage);
	}
}
