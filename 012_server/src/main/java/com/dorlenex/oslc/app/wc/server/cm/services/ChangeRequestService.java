/*
 * Serves change requests as an OSLC Change Management resource: RDF, XML, JSON and Turtle reads,
 * an HTML redirect, a compact view with previews, JSP preview pages, link updates, creation and
 * deletion. Most read and update paths turn the query parameter into an obid with ObIdUtils, load
 * the WTChangeRequest2 through the WTChangeRequestDbOperation singleton, and convert it with a
 * WindchillChangeRequestFactory built on the current servlet request. The injected request,
 * response and headers belong to the current call. They are used both to build responses and to
 * pass attributes to the forwarded preview JSP. Person lookup and preview hints come from the
 * IChangeObjectService default methods.
 */
package com.dorlenex.oslc.app.wc.server.cm.services;

import com.dorlenex.oslc.app.wc.server.admin.services.ConfigurationAdminService;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.command.CreateWindchillChangeRequest;
import com.dorlenex.oslc.app.wc.server.cm.db.WTChangeRequestDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.model.CMResourceShape;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeRequest;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeRequestFactory;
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

import wt.change2.ChangeRequest2;
import wt.change2.WTChangeRequest2;

/**
 * Registered as the OSLC CM service, so every resource method here is reached under the
 * /cm/changeRequest path.
 */
@OslcService("http://open-services.net/ns/cm#")
@Path("/cm/changeRequest")
public class ChangeRequestService extends AbstractResourceService<WindchillChangeRequest> implements IChangeObjectService {

   /**
    * JAX-RS injects this for each request. getPreview also uses it to carry the attributes that
    * the forwarded JSP reads.
    */
   @Context
   private HttpServletRequest request;
   @Context
   private HttpServletResponse response;
   @Context
   private HttpHeaders       headers;

   /**
    * Passed to OslcResponses.of when the ETag or soft-type checks fail, so those errors are logged
    * under this class.
    */
   private static final Logger LOGGER                 = LoggerFactory.getLogger(ChangeRequestService.class);

   /**
    * The query parameter name shared by the read, preview, update and delete endpoints.
    */
   private static final String PARAM_CHANGE_REQUEST   = "changeRequest";
   /**
    * Sent to the preview JSP as the typeLabel attribute.
    */
   private static final String TYPE_LABEL             = "Change Request";

   /**
    * Content negotiation picks one of the five listed formats. The ETag header lets a client send
    * the value back as If-Match to updateChangeRequest. The factory's second argument is true
    * here, as in getPreview and the update path; only getCompact passes false.
    */
   @GET
   @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
   public Response getChangeRequest(
            @QueryParam(ChangeRequestService.PARAM_CHANGE_REQUEST) final String changeRequestId)
   {
      final String obid = ObIdUtils.getObid(changeRequestId);
      final WTChangeRequest2 wtChangeRequest = WTChangeRequestDbOperation.getInstance().getChangeRequest(obid);

      final WindchillChangeRequestFactory factory = new WindchillChangeRequestFactory(request);
      final WindchillChangeRequest changeRequest = factory.create(wtChangeRequest, true);
      return OslcResponses.ok(changeRequest).header("ETag", changeRequest.getETag())
               .build(request, headers);
   }

   /**
    * Chosen when the client accepts text/html. The id is cleaned with WindchillObidPolicy rather
    * than ObIdUtils and checked as a required parameter before any URI is built. The reply is a
    * temporary (307) redirect to the Windchill page of the object.
    */
   @GET
   @Produces(MediaType.TEXT_HTML)
   public Response getChangeRequestHTML(
            @QueryParam(ChangeRequestService.PARAM_CHANGE_REQUEST) final String changeRequestId)
   {
      final String obid = WindchillObidPolicy.sanitize(changeRequestId);
      OslcErrorUtils.assertRequiredParameter(ChangeRequestService.PARAM_CHANGE_REQUEST, obid);

      final URI uri = CmURIFactory.getInstance().getChangeRequestWindchillPage(obid);

      return Response.temporaryRedirect(uri).build();
   }

   /**
    * The about URI is rebuilt from the loaded resource's identifier. The preview URIs, by
    * contrast, are built from the raw query value as received.
    */
   @GET
   @Produces("application/x-oslc-compact+xml")
   public Response getCompact(@QueryParam(ChangeRequestService.PARAM_CHANGE_REQUEST) final String changeRequestId)
   {

      final String obid = ObIdUtils.getObid(changeRequestId);
      final WTChangeRequest2 wtChangeRequest = WTChangeRequestDbOperation.getInstance().getChangeRequest(obid);

      final WindchillChangeRequestFactory factory = new WindchillChangeRequestFactory(request);
      final WindchillChangeRequest changeRequest = factory.create(wtChangeRequest, false);

      final Compact compact = new Compact();
      final CmURIFactory uriFactory = CmURIFactory.getInstance();
      compact.setAbout(uriFactory.getChangeRequest(changeRequest.getIdentifier()));
      // getResourceLabel is inherited from AbstractResourceService, and this class feeds it
      // through the getResourceTitle and getResourceStatus overrides.
      compact.setTitle(getResourceLabel(changeRequest));

      compact.setIcon(uriFactory.getStaticImagesResourcesURI("WindchillChangeRequestIcon.gif"));

      // Both previews get the same size hints from buildPreview and differ only in their document
      // URI.
      buildPreview(uriFactory.getChangeRequestSmallPreview(changeRequestId),
               uriFactory.getChangeRequestLargePreview(changeRequestId), compact);

      return OslcResponses.ok(compact).build(request, headers);
   }

   /**
    * Returns nothing itself: the response is written by the forwarded JSP.
    */
   @GET
   @Path("smallPreview")
   @Produces(MediaType.TEXT_HTML)
   public void getSmallPreview(
            @QueryParam(ChangeRequestService.PARAM_CHANGE_REQUEST) final String changeRequestId)
            throws ServletException, IOException
   {
      final String obid = ObIdUtils.getObid(changeRequestId);
      this.getPreview(obid, "/netmarkets/jsp/dorlenex/oslc/cm/changeobject_preview_small.jsp");
   }

   /**
    * Resolves to the same JSP and the same attributes as the small preview.
    */
   @GET
   @Path("largePreview")
   @Produces(MediaType.TEXT_HTML)
   public void getLargePreview(
            @QueryParam(ChangeRequestService.PARAM_CHANGE_REQUEST) final String changeRequestId)
            throws ServletException, IOException
   {
      // The large preview shares the small preview page.
      getSmallPreview(changeRequestId);
   }

   /**
    * Sets the request attributes the preview JSP expects, then forwards. The attributes must be
    * set before the forward, or the JSP renders without them.
    */
   private void getPreview(final String changeRequestId, final String path) throws ServletException, IOException {
      final String obid = ObIdUtils.getObid(changeRequestId);
      final WTChangeRequest2 wtChangeRequest = WTChangeRequestDbOperation.getInstance().getChangeRequest(obid);

      final WindchillChangeRequestFactory factory = new WindchillChangeRequestFactory(request);
      final WindchillChangeRequest changeRequest = factory.create(wtChangeRequest, true);
      // The JSP receives the static resources base URI as a string, for building its image and
      // style links.
      final String staticResourceUri = URIFactory.getInstance().getStaticResourcesURI().toString();

      request.setAttribute("staticResourceUrl", staticResourceUri);
      request.setAttribute("changeObject", changeRequest);
      request.setAttribute("typeLabel", TYPE_LABEL);

      // Looked up by obid rather than from the converted resource.
      final String containerLabel = WindchillObjectUtils.getContainerLabel(obid);
      request.setAttribute("containerLabel", containerLabel);

      // resolve person
      final Map<URI, Person> persons = new HashMap<>();

      // Only the first creator and the first contributor are shown. An empty array, or a person
      // that resolves to null, leaves the attribute unset.
      if (changeRequest.getCreators().length != 0) {
         final Person person = resolvePerson(changeRequest.getCreators()[0], persons, request);
         if (person != null) {
            request.setAttribute("creator", person);
         }
      }
      if (changeRequest.getContributors().length != 0) {
         final Person person = resolvePerson(changeRequest.getContributors()[0], persons, request);
         if (person != null) {
            request.setAttribute("contributor", person);
         }
      }

      // Forwarding hands the rest of the response to the JSP, so nothing should be written to the
      // response after this call.
      WindchillRequestDispatcher.forwardWithXFrameOptionsAllowAll(request, response, path);
   }

   /**
    * Only links are applied from the request body: UpdateLinks compares the new entity with the
    * stored one. The body is parsed before the object is loaded.
    */
   @PUT
   @Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
   @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
   public Response updateChangeRequest(@HeaderParam(HttpHeaders.IF_MATCH) final String eTagHeader,
            @QueryParam(ChangeRequestService.PARAM_CHANGE_REQUEST) final String changeRequestId)
   {
      final WindchillChangeRequest newChangeRequest = OslcStreams.toEntity(WindchillChangeRequest.class, request, headers);

      final String obid = ObIdUtils.getObid(changeRequestId);
      final WTChangeRequestDbOperation dbOperation = WTChangeRequestDbOperation.getInstance();
      final WTChangeRequest2 originalWTChangeRequest = dbOperation.getChangeRequest(obid);
      final WindchillChangeRequestFactory factory = new WindchillChangeRequestFactory(request);
      final WindchillChangeRequest originalChangeRequest = factory.create(originalWTChangeRequest, true);

      // If-Match is optional: an absent or empty header skips the check. For example, a client
      // that read ETag "e1" and sends If-Match "e1" after someone else changed the links gets a
      // 412 precondition-failed error instead of overwriting.
      if (Strings.nonEmpty(eTagHeader)
               && !originalChangeRequest.hasETag(eTagHeader))
      {
         final String message = Messages.ChangeRequestService_INVALID_ETAG;

         final OslcError error = OslcErrors
                  .preconditionFailed(Errors.ChangeRequestService_INVALID_ETAG, message)
                  .build();
         throw OslcResponses.of(error, ChangeRequestService.LOGGER).buildException();
      }

      // Starts from the already loaded resource, so a request that changes no links returns it
      // without a second database read.
      WindchillChangeRequest updatedChangeRequest = originalChangeRequest;
      // The CM base URI and the CHANGE_REQUEST shape tell UpdateLinks how to read the link
      // properties. It returns true only when it changed something.
      final boolean updated = new UpdateLinks(originalWTChangeRequest, request, newChangeRequest, originalChangeRequest,
               CMResourceShape.CHANGE_REQUEST, CmURIFactory.getInstance().getCMBaseURI()).call();

      if (updated) {
         // links changed => reload the resource
         final WTChangeRequest2 updatedWTChangeRequest = dbOperation.getChangeRequest(obid);
         updatedChangeRequest = factory.create(updatedWTChangeRequest, true);
      }

      return OslcResponses.ok(updatedChangeRequest).header("ETag", updatedChangeRequest.getETag())
               .build(request, headers);
   }

   // Creation factory

   @POST
   @Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
   @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
   public Response createChangeRequest(@QueryParam("serviceProvider") String serviceProviderId,
            @QueryParam("softType") final String changeRequestSoftType,
            @QueryParam("oslc:usage") final String usage)
   {
      // A missing softType falls back to the base change request class name. Any other value,
      // including an empty string, must be one of the Windchill soft types known for
      // ChangeRequest2, or the request fails as a bad request before the body is read.
      String type = changeRequestSoftType;
      if (type == null) {
         // fall back to default type
         type = "wt.change2.WTChangeRequest2";
      }
      else {
         // The list of available soft types is fetched on every create call; only its keys are
         // compared with the requested type.
         final Map<?, ?> availableTypes = new CustomAttributesDbOperation()
                  .getWindchillSoftTypes(ChangeRequest2.class);
         if (availableTypes.keySet().contains(type) == false) {
            final String message = NLS.bind(Messages.ChangeRequestService_INVALID_SOFT_TYPE,
                     new Object[] { changeRequestSoftType });
            final OslcError error = OslcErrors.badRequest(Errors.ChangeRequestService_INVALID_SOFT_TYPE, message).build();
            throw OslcResponses.of(error, ChangeRequestService.LOGGER).buildException();
         }
      }

      final WindchillChangeRequest changeRequest = OslcStreams.toEntity(WindchillChangeRequest.class, request, headers);
      // A null or empty oslc:usage gives no link type. Otherwise the usage is mapped to a property
      // URI by LinkType and handed to the create command.
      final URI linkType = Strings.isEmpty(usage) ? null : LinkType.getUsagePropertyDefinition(usage);
      // The create command receives the parsed entity, the target service provider, the resolved
      // type and the configuration contexts of this request and response.
      final WindchillChangeRequest changeRequestCreated = new CreateWindchillChangeRequest(changeRequest, request, serviceProviderId,
               type, linkType, ConfigContexts.of(request, response)).call();

      // The Location header carries the about URI of the new resource so the client can read it
      // next.
      return OslcResponses.ok(changeRequestCreated)
               .header("Location", changeRequestCreated.getAbout())
               .build(request, headers);
   }

   /**
    * Administrator access is checked first, then the developer-tools setting, and only then is the
    * object deleted. The id is passed to the delete operation as received, without the getObid
    * step the other endpoints use.
    */
   @DELETE
   @Produces({ "application/rdf+xml", "application/xml",
         "text/xml", "application/json", "text/turtle" })
   public Response deleteChangeRequest(
            @QueryParam(ChangeRequestService.PARAM_CHANGE_REQUEST) final String changeRequestId) {
      OAuthServer.getInstance().validateAdministratorAccess(request);
      new ConfigurationAdminService().checkDeveloperTools();
      WTChangeRequestDbOperation.getInstance().delete(changeRequestId);
      return OslcResponses.ok().build(request, headers);
   }

   @Override
   public String getResourceTitle(final WindchillChangeRequest resource) {
      return resource.getTitle();
   }

   @Override
   public String getResourceStatus(final WindchillChangeRequest resource) {
      return resource.getStatus();
   }

}
