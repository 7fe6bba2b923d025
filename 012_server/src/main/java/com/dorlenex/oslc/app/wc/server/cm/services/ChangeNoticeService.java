/*
 * Exposes change notices, stored as WTChangeOrder2 records, as OSLC resources at /cm/changeNotice.
 * Most read paths convert the query id to an obid, load the record through
 * WTChangeNoticeDbOperation and map it with WindchillChangeNoticeFactory. The RDF, compact and
 * preview variants share that load-and-map step but serialize it, summarize it or forward it to a
 * JSP. The HTML variant instead sanitizes the id and redirects. Update checks If-Match against the
 * current ETag, applies link changes through UpdateLinks and reloads only when something changed.
 * Create validates the soft type before calling CreateWindchillChangeNotice, and delete is guarded
 * by administrator access and the developer-tools setting.
 */
package com.dorlenex.oslc.app.wc.server.cm.services;

import com.dorlenex.oslc.app.wc.server.admin.services.ConfigurationAdminService;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.command.CreateWindchillChangeNotice;
import com.dorlenex.oslc.app.wc.server.cm.db.WTChangeNoticeDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.model.CMResourceShape;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeNotice;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeNoticeFactory;
import com.dorlenex.oslc.app.wc.server.cm.nls.Errors;
import com.dorlenex.oslc.app.wc.server.cm.nls.Messages;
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
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.ChangeOrder2;
import wt.change2.WTChangeOrder2;

@OslcService("http://open-services.net/ns/cm#")
@Path("/cm/changeNotice")
public class ChangeNoticeService extends AbstractResourceService<WindchillChangeNotice> implements IChangeObjectService {

   private static final Logger LOGGER       = LoggerFactory.getLogger(ChangeNoticeService.class);

   /**
    * Query parameter name used by every per-resource endpoint here to carry the change notice
    * identifier; creation does not read it.
    */
   private static final String PARAM_CHANGE_NOTICE = "changeNotice";

   /**
    * Fixed label handed to the preview JSP under the typeLabel attribute.
    */
   private static final String TYPE_LABEL   = "Change Notice";

   /**
    * These three fields are injected per request and read by the factories, entity parsing and
    * response building, so the handlers only work inside a live request.
    */
   @Context
   private HttpServletRequest  request;
   @Context
   private HttpServletResponse response;
   @Context
   private HttpHeaders         headers;

   @GET
   @Produces({
           OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, OslcMediaType.TEXT_XML,
           OslcMediaType.APPLICATION_JSON, OslcMediaType.TEXT_TURTLE
   })
   public Response getChangeNotice(@QueryParam(PARAM_CHANGE_NOTICE) final String changeNoticeId) {
      // The query value becomes an obid before lookup. The full GET, the update and the preview
      // all build the resource with the factory flag true, while the compact view passes false.
      final String obid = ObIdUtils.getObid(changeNoticeId);
      final WTChangeOrder2 wtChangeNotice = WTChangeNoticeDbOperation.getInstance().getChangeNotice(obid);

      final WindchillChangeNoticeFactory factory = new WindchillChangeNoticeFactory(this.request);
      final WindchillChangeNotice changeNotice = factory.create(wtChangeNotice, true);

      // The ETag sent here is the value a client returns in If-Match on PUT, and
      // updateChangeNotice compares it with the current state.
      return OslcResponses.ok(changeNotice)
              .header(HttpHeaders.ETAG, changeNotice.getETag())
              .build(this.request, this.headers);
   }

   @GET
   @Produces(MediaType.TEXT_HTML)
   public Response getChangeNoticeHTML(@QueryParam(PARAM_CHANGE_NOTICE) final String changeNoticeId) {
      // Unlike the other readers, this one sanitizes the raw value with WindchillObidPolicy and
      // rejects a missing result via assertRequiredParameter before the value is built into the
      // redirect URI.
      final String obid = WindchillObidPolicy.sanitize(changeNoticeId);
      OslcErrorUtils.assertRequiredParameter(PARAM_CHANGE_NOTICE, obid);

      final URI uri = CmURIFactory.getInstance().getChangeNoticeWindchillPage(obid);
      // Returns a temporary redirect to the native change notice page instead of rendering HTML
      // itself.
      return Response.temporaryRedirect(uri).build();
   }

   @GET
   @Produces(OslcMediaType.APPLICATION_X_OSLC_COMPACT_XML)
   public Response getCompact(@QueryParam(PARAM_CHANGE_NOTICE) final String changeNoticeId) {
      final String obid = ObIdUtils.getObid(changeNoticeId);
      final WTChangeOrder2 result = WTChangeNoticeDbOperation.getInstance().getChangeNotice(obid);

      final WindchillChangeNoticeFactory factory = new WindchillChangeNoticeFactory(this.request);
      // Built with false, unlike the full GET; only the identifier and the label are taken from
      // this result below.
      final WindchillChangeNotice changeNotice = factory.create(result, false);

      final Compact compact = new Compact();
      final CmURIFactory uriFactory = CmURIFactory.getInstance();
      // The about URI is rebuilt from the resource identifier, while the preview URIs below are
      // built from the raw query value as the client sent it.
      compact.setAbout(uriFactory.getChangeNotice(changeNotice.getIdentifier()));
      compact.setTitle(getResourceLabel(changeNotice));
      compact.setIcon(uriFactory.getStaticImagesResourcesURI("WindchillChangeNoticeIcon.gif")); 	   // $NON-NLS-1$
      buildPreview(
           uriFactory.getChangeNoticeSmallPreview(changeNoticeId),
           uriFactory.getChangeNoticeLargePreview(changeNoticeId),
           compact);
      return OslcResponses.ok(compact)
              .build(this.request, this.headers);
   }

   @GET
   @Path("smallPreview")
   @Produces(MediaType.TEXT_HTML)
   public void getSmallPreview(@QueryParam(PARAM_CHANGE_NOTICE) final String changeNoticeId) throws ServletException, IOException {
      final String obid = ObIdUtils.getObid(changeNoticeId);
      getPreview(obid, "/netmarkets/jsp/dorlenex/oslc/cm/changeobject_preview_small.jsp"); // $NON-NLS-1$
   }

   @GET
   @Path("largePreview")
   @Produces(MediaType.TEXT_HTML)
   public void getLargePreview(@QueryParam(PARAM_CHANGE_NOTICE) final String changeNoticeId) throws ServletException, IOException {
      getSmallPreview(changeNoticeId);
   }

   /**
    * Publishes the mapped change notice, the type label, the container label and the first creator
    * and contributor as request attributes, then forwards to the JSP at path. The attribute names
    * are the contract with that JSP, so renaming one means the page no longer finds it.
    */
   private void getPreview(final String changeNoticeId, final String path) throws ServletException, IOException {
      final String obid = ObIdUtils.getObid(changeNoticeId);
      final WTChangeOrder2 wtChangeNotice = WTChangeNoticeDbOperation.getInstance().getChangeNotice(obid);

      final WindchillChangeNoticeFactory factory = new WindchillChangeNoticeFactory(this.request);
      final WindchillChangeNotice changeNotice = factory.create(wtChangeNotice, true);
      this.request.setAttribute("changeObject", changeNotice); // $NON-NLS-1$
      this.request.setAttribute("typeLabel", TYPE_LABEL);      // $NON-NLS-1$

      final String containerLabel = WindchillObjectUtils.getContainerLabel(obid);
      this.request.setAttribute("containerLabel", containerLabel); // $NON-NLS-1$

      // resolve the first creator and contributor as persons
      final Map<URI, Person> persons = new HashMap<>();
      if (changeNotice.getCreators().length != 0) {
         final Person person = resolvePerson(changeNotice.getCreators()[0], persons, this.request);
         if (person != null) {
            this.request.setAttribute("creator", person);
         }
      }
      if (changeNotice.getContributors().length != 0) {
         final Person person = resolvePerson(changeNotice.getContributors()[0], persons, this.request);
         if (person != null) {
            this.request.setAttribute("contributor", person);
         }
      }

      WindchillRequestDispatcher.forwardWithXFrameOptionsAllowAll(this.request, this.response, path);
   }

   @PUT
   @Consumes({
           OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, OslcMediaType.TEXT_XML,
           OslcMediaType.APPLICATION_JSON, OslcMediaType.TEXT_TURTLE
   })
   @Produces({
           OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, OslcMediaType.TEXT_XML,
           OslcMediaType.APPLICATION_JSON, OslcMediaType.TEXT_TURTLE
   })
   public Response updateChangeNotice(@HeaderParam(HttpHeaders.IF_MATCH) final String eTagHeader,
           @QueryParam(PARAM_CHANGE_NOTICE) final String changeNoticeId) {

      // The body is parsed before the stored record is loaded, so a malformed payload fails before
      // any database lookup.
      final WindchillChangeNotice newChangeNotice = OslcStreams.toEntity(WindchillChangeNotice.class, this.request,
              this.headers);
      final String obid = ObIdUtils.getObid(changeNoticeId);

      final WTChangeNoticeDbOperation dbOperation = WTChangeNoticeDbOperation.getInstance();
      final WTChangeOrder2 originalWTChangeNotice = dbOperation.getChangeNotice(obid);
      final WindchillChangeNoticeFactory factory = new WindchillChangeNoticeFactory(this.request);
      final WindchillChangeNotice originalChangeNotice = factory.create(originalWTChangeNotice, true);

      // A missing or empty If-Match skips the check entirely. Only a header that is present but
      // does not match the current ETag produces a precondition-failed error.
      if (Strings.nonEmpty(eTagHeader) && !originalChangeNotice.hasETag(eTagHeader)) {
         // precondition failed
         final String message = Messages.ChangeNoticeService_INVALID_ETAG;
         final OslcError error = OslcErrors.preconditionFailed(Errors.ChangeNoticeService_INVALID_ETAG, message)
                 .build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }

      // Defaults to the already loaded state, so an update that changes nothing is answered
      // without a second database read.
      WindchillChangeNotice updatedChangeNotice = originalChangeNotice;

      // UpdateLinks receives the posted and current resources, the CHANGE_NOTICE shape and the CM
      // base URI. Its boolean result alone decides whether to reload, and nothing else in this
      // method writes the posted content.
      final boolean updated = new UpdateLinks(originalWTChangeNotice, this.request, newChangeNotice, originalChangeNotice,
              CMResourceShape.CHANGE_NOTICE, CmURIFactory.getInstance().getCMBaseURI()).call();

      if (updated) {
         // Reloading makes the returned body and its ETag reflect the stored state after the link
         // change.
         final WTChangeOrder2 updatedWTChangeNotice = dbOperation.getChangeNotice(obid);
         updatedChangeNotice = factory.create(updatedWTChangeNotice, true);
      }

      return OslcResponses.ok(updatedChangeNotice)
              .header(HttpHeaders.ETAG, updatedChangeNotice.getETag())
              .build(this.request, this.headers);
   }

   @POST
   @Consumes({
           OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, OslcMediaType.TEXT_XML,
           OslcMediaType.APPLICATION_JSON, OslcMediaType.TEXT_TURTLE
   })
   @Produces({
           OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, OslcMediaType.TEXT_XML,
           OslcMediaType.APPLICATION_JSON, OslcMediaType.TEXT_TURTLE
   })
   public Response createChangeNotice(@QueryParam("serviceProvider") final String serviceProviderId,
           @QueryParam("softType") String changeNoticeSoftType, @QueryParam("oslc:usage") final String usage) {

      // With no softType, the base WTChangeOrder2 class name is used. A supplied name must be a
      // key among the soft types of ChangeOrder2; otherwise the request fails as a bad request
      // naming that type. This check runs before the body is parsed.
      if (changeNoticeSoftType == null) {
         changeNoticeSoftType = WTChangeOrder2.class.getName();
      } else if (!new CustomAttributesDbOperation().getWindchillSoftTypes(ChangeOrder2.class).keySet()
                                                   .contains(changeNoticeSoftType)) {
         final String message = NLS.bind(Messages.ChangeNoticeService_INVALID_SOFT_TYPE, new Object[] { changeNoticeSoftType });
         final OslcError error = OslcErrors.badRequest(Errors.ChangeNoticeService_INVALID_SOFT_TYPE, message)
                 .build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }

      final WindchillChangeNotice changeNotice = OslcStreams.toEntity(WindchillChangeNotice.class, this.request,
              this.headers);

      // An empty or missing oslc:usage yields a null link type; any other value is mapped to a
      // property definition URI by LinkType.
      final URI linkType = Strings.isEmpty(usage) ? null : LinkType.getUsagePropertyDefinition(usage);

      // Creation receives the service provider id exactly as given, the resolved soft type, the
      // optional link type and a config context built from the live request and response.
      final WindchillChangeNotice changeNoticeCreated = new CreateWindchillChangeNotice(changeNotice, this.request,
              serviceProviderId, changeNoticeSoftType, linkType, ConfigContexts.of(this.request, this.response))
                      .call();

      // The created resource is returned with a Location header set to its about URI, so the
      // client learns where it now lives.
      return OslcResponses.ok(changeNoticeCreated)
              .header(HttpHeaders.LOCATION, changeNoticeCreated.getAbout())
              .build(this.request, this.headers);
   }

   @DELETE
   @Produces({
           OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_XML, OslcMediaType.TEXT_XML,
           OslcMediaType.APPLICATION_JSON, OslcMediaType.TEXT_TURTLE
   })
   public Response deleteChangeNotice(@QueryParam(PARAM_CHANGE_NOTICE) final String changeNoticeId) {

      // Both guards, administrator access and then the developer-tools setting, run before the
      // delete call is reached.
      OAuthServer.getInstance().validateAdministratorAccess(this.request);
      new ConfigurationAdminService().checkDeveloperTools();

      WTChangeNoticeDbOperation.getInstance().delete(changeNoticeId);
      return OslcResponses.ok()
              .build(this.request, this.headers);
   }


   @Override
   public String getResourceTitle(final WindchillChangeNotice resource) {
      return resource.getTitle();
   }


   @Override
   public String getResourceStatus(final WindchillChangeNotice resource) {
      return resource.getStatus();
   }



}
