/*
 * Exposes change-management endpoints under /cm. The query endpoints run GetQueryChangeObjects and
 * wrap the result in a GenericEntity so its generic type survives for serialization. The dialog
 * endpoints set request attributes and forward to JSP pages through WindchillRequestDispatcher.
 * The resource shape and layout endpoints check an optional soft type against those known for the
 * shape's Windchill class before running their command. Required parameters are asserted through
 * OslcErrorUtils before the command or forward that needs them.
 */
package com.dorlenex.oslc.app.wc.server.cm.services;

import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.command.GetCMResourceShape;
import com.dorlenex.oslc.app.wc.server.cm.command.GetCMResourceShapes;
import com.dorlenex.oslc.app.wc.server.cm.command.GetQueryChangeObjects;
import com.dorlenex.oslc.app.wc.server.cm.command.GetWindchillLayout;
import com.dorlenex.oslc.app.wc.server.cm.model.CMResourceShape;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeObject;
import com.dorlenex.oslc.app.wc.server.cm.nls.Errors;
import com.dorlenex.oslc.app.wc.server.cm.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.db.CustomAttributesDbOperation;
import com.dorlenex.oslc.app.wc.server.common.model.WindchillLayout;
import com.dorlenex.oslc.app.wc.server.common.owasp.WindchillObidPolicy;
import com.dorlenex.oslc.app.wc.server.common.services.WindchillRequestDispatcher;
import com.dorlenex.oslc.app.wc.server.common.util.OslcErrorUtils;
import com.dorlenex.oslc.app.wc.server.process.TypeExclusionUtils;
import com.dorlenex.oslc.app.wc.server.process.model.DialogType;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.config.ConfigContexts;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.GenericEntity;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcService;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSLC Service class related to the CM domain
 */
@Path("/cm")
@OslcService("http://open-services.net/ns/cm#")
public class CMService {
    /**
     * Used only for the two soft type errors below.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CMService.class);
    /**
     * Injected per request; request and headers go into each response build, request and response
     * into each JSP forward.
     */
    @Context
    private HttpServletRequest request;
    @Context
    private HttpServletResponse response;
    @Context
    private HttpHeaders headers;

    @GET
    @Path("query")
    @Produces({
            "application/rdf+xml",
            "application/xml",
            "text/xml",
            "application/json",
            "text/turtle",
    })
    public Response getQueryChangeObjects(@QueryParam("serviceProvider") String serviceProviderId,
                                          @QueryParam("type") String type) {
        // GET and POST share executeQuery, and both read only query parameters.
        return executeQuery(serviceProviderId, type);
    }

    @POST
    @Path("query")
    @Consumes("application/x-www-form-urlencoded")
    @Produces({
            "application/rdf+xml",
            "application/xml",
            "text/xml",
            "application/json",
            "text/turtle",
    })
    public Response postQueryChangeObjects(@QueryParam("serviceProvider") String serviceProviderId,
                                           @QueryParam("type") String type) {
        // Although this endpoint consumes form-encoded bodies, its parameters still come from the
        // query string through @QueryParam.
        return executeQuery(serviceProviderId, type);
    }

    private Response executeQuery(final String serviceProviderId, final String type) {
        // Checked before the type, so a missing provider fails even when the type is empty.
        OslcErrorUtils.assertRequiredParameter("serviceProvider", serviceProviderId);

        ResponseInfoCollection<WindchillChangeObject> changeObjects;
        if (Strings.isEmpty(type)) { // no type given: answer with an empty collection
            // The (String) cast selects the constructor overload taking a String next-page value;
            // the collection is empty and reports a total of 0.
            GenericEntity<ResponseInfoCollection<WindchillChangeObject>> genericEntity =
                    createGenericEntity(new ResponseInfoCollection<>(Collections.emptyList(), null, 0, (String) null));
            return OslcResponses.ok(genericEntity).build(request, headers);
        }
        // call() runs the query for this provider and type against the request.
        changeObjects = new GetQueryChangeObjects<>(request, serviceProviderId, type).call();
        GenericEntity<ResponseInfoCollection<WindchillChangeObject>> genericEntity = createGenericEntity(changeObjects);
        return OslcResponses.ok(genericEntity).build(request, headers);
    }

    @GET
    @Path("selectionDialog/query")
    @Produces({
            "application/rdf+xml",
            "application/xml",
            "text/xml",
            "application/json",
            "text/turtle",
    })
    public Response getChangeObjects(@QueryParam("serviceProvider") String serviceProviderId,
                                     @QueryParam("type") String type,
                                     @QueryParam("linkType") String linkType,
                                     @QueryParam("globalConfigurationUri") String globalConfigurationUri,
                                     @QueryParam("softType") String softType) {
        OslcErrorUtils.assertRequiredParameter("serviceProvider", serviceProviderId);
        // Here type is required, unlike executeQuery, where an empty type gives an empty result.
        OslcErrorUtils.assertRequiredParameter("type", type);

        Set<String> allowedSoftTypes = new HashSet<>();

        // Without softType, the allowed set is every key of getAllowedTypes for the shape parsed
        // from type and the selection dialog. With softType, the set holds that one value
        // (softType "X" gives {"X"}), with no check against the shape here.
        if (Strings.isEmpty(softType)) {
            allowedSoftTypes.addAll(TypeExclusionUtils.getAllowedTypes(CMResourceShape.fromPathParam(type), DialogType.SELECTION).keySet());
        } else {
            allowedSoftTypes.add(softType);
        }

        // linkType and globalConfigurationUri are handed to the command unchanged and are null
        // when absent from the query.
        ResponseInfoCollection<WindchillChangeObject> changeObjects =
                new GetQueryChangeObjects<>(request, serviceProviderId, type, linkType, globalConfigurationUri, allowedSoftTypes).call();
        GenericEntity<ResponseInfoCollection<WindchillChangeObject>> genericEntity = createGenericEntity(changeObjects);
        return OslcResponses.ok(genericEntity).build(request, headers);
    }

    @GET
    @Path("/creationDialog/{serviceProvider}")
    @Consumes(value = {"text/html", "*/*"})
    public void creationDialog(@PathParam(value = "serviceProvider") String serviceProviderId, @QueryParam(value = "oslc:usage") String usage) throws ServletException, IOException {
        OslcErrorUtils.assertRequiredParameter("serviceProvider", serviceProviderId);
        // Built from the request and response; its value, when present, is passed to the JSP as
        // encoded text.
        ConfigContext configContext = ConfigContexts.of(request, response);
        // Values are URL-encoded in UTF-8 before being set as attributes, so the JSP receives
        // encoded text; for example, "a b:c" becomes "a+b%3Ac".
        final String serviceProvider = URLEncoder.encode(serviceProviderId, StandardCharsets.UTF_8.name());

        // oslcUsage is set only when the usage parameter was given.
        if (usage != null) {
            String oslcUsage = URLEncoder.encode(usage, StandardCharsets.UTF_8.name());
            request.setAttribute("oslcUsage", oslcUsage);
        }
        if (configContext.isPresent()) {
            String oslcConfigContext = URLEncoder.encode(configContext.get().toString(), StandardCharsets.UTF_8.name());
            request.setAttribute("oslcConfigContext", oslcConfigContext);
        }
        request.setAttribute("serviceProvider", serviceProvider);
        WindchillRequestDispatcher.forwardWithXFrameOptionsAllowAll(request, response,
                "/netmarkets/jsp/dorlenex/oslc/administration/change-request-creation-dialog.jsp");
    }

    @GET
    @Path("plan/selectionDialog")
    @Consumes(value = {"text/html", "*/*"})
    public void planSelectionDialog(@QueryParam("serviceProvider") String serviceProviderId) throws ServletException, IOException {
        // This forward sets no request attributes.
        WindchillRequestDispatcher.forwardWithXFrameOptionsAllowAll(request, response,
                "/netmarkets/jsp/dorlenex/oslc/cm/plan_selector.jsp");
    }

    @GET
    @Path("/selectionDialog")
    @Consumes(value = {"text/html", "*/*"})
    public void selectionDialog(@QueryParam("serviceProvider") String serviceProviderId) throws ServletException, IOException {
        // Sanitizing comes first, so the required check and every attribute below use the
        // sanitized id.
        String obid = WindchillObidPolicy.sanitize(serviceProviderId);
        OslcErrorUtils.assertRequiredParameter("serviceProvider", obid);
        CmURIFactory uriFactory = CmURIFactory.getInstance();
        request.setAttribute("providerId", obid);
        // All URIs come from the shared CmURIFactory instance and are built from the same
        // sanitized id.
        request.setAttribute("queryUri", uriFactory.getCMServiceProviderSelectionDialogQuery(obid));
        request.setAttribute("providerUri", uriFactory.getCMServiceProvider(obid));
        // One "all shapes" URI is set for each of the three change object kinds.
        request.setAttribute("changeRequestUri", uriFactory.getCMResourceShapeAll("WindchillChangeRequest", obid));
        request.setAttribute("changeNoticeUri", uriFactory.getCMResourceShapeAll("WindchillChangeNotice", obid));
        request.setAttribute("problemReportUri", uriFactory.getCMResourceShapeAll("WindchillProblemReport", obid));
        WindchillRequestDispatcher.forwardWithXFrameOptionsAllowAll(request, response,
                "/netmarkets/jsp/dorlenex/oslc/cm/changeobject_selector.jsp");
    }

    @GET
    @Path("resourceShape/{id}/{serviceProvider}")
    @Produces({
            "application/rdf+xml",
            "application/xml",
            "text/xml",
            "application/json",
            "text/turtle",
    })
    public Response getResourceShape(@PathParam("id") String idParam, @PathParam(value = "serviceProvider") String serviceProviderId,
                                     @QueryParam("softType") String softType) {

        // A null softType skips the check. Otherwise it must be a key of the soft types found for
        // the shape's Windchill class, or a bad-request error is thrown before the shape is built.
        if (softType != null && !new CustomAttributesDbOperation().getWindchillSoftTypes(CMResourceShape.fromString(idParam).getWindchillObjectClass()).keySet().contains(softType)) {
            // The message gets the rejected soft type and the simple name of the Windchill class
            // as its two arguments.
            final String message = NLS.bind(Messages.CMService_ResourceShape_INVALID_SOFT_TYPE, new Object[]{softType, CMResourceShape.fromString(idParam).getWindchillObjectClass().getSimpleName()});
            OslcError error = OslcErrors.badRequest(Errors.CMService_ResourceShape_INVALID_SOFT_TYPE, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        // An absent softType becomes Optional.empty(), so the command sees no soft type.
        ResourceShape resourceShape = new GetCMResourceShape(CMResourceShape.fromString(idParam), serviceProviderId, Optional.ofNullable(softType)).call();
        return OslcResponses.ok(resourceShape).build(request, headers);
    }

    private GenericEntity<ResponseInfoCollection<WindchillChangeObject>> createGenericEntity(ResponseInfoCollection<WindchillChangeObject> changeObjects) {
        // The empty anonymous subclass keeps the full generic type
        // ResponseInfoCollection<WindchillChangeObject> at run time, which a plain GenericEntity
        // built from the instance would lose to erasure.
        return new GenericEntity<ResponseInfoCollection<WindchillChangeObject>>(changeObjects) {
        };
    }

    @GET
    @Path("resourceShape/{id}/all/{serviceProvider}")
    @Produces({
            "application/rdf+xml",
            "application/xml",
            "text/xml",
            "application/json",
            "text/turtle",
    })
    public Response getResourceShapes(@PathParam("id") String idParam, @PathParam(value = "serviceProvider") String serviceProviderId,
                                      @QueryParam("dialogType") Integer dialogType) {
        Collection<ResourceShape> resourcesCollection = new GetCMResourceShapes(CMResourceShape.fromString(idParam), serviceProviderId, DialogType.fromInteger(dialogType)).call();

        // The total count is the collection size, so three shapes give a total of 3; the (String)
        // cast picks the String next-page overload.
        ResponseInfoCollection<ResourceShape> responseCollection = new ResponseInfoCollection<ResourceShape>(resourcesCollection, null, resourcesCollection.size(), (String) null);
        // Same anonymous-subclass pattern as createGenericEntity, applied here to shapes.
        GenericEntity<ResponseInfoCollection<ResourceShape>> genericEntity = new GenericEntity<ResponseInfoCollection<ResourceShape>>(responseCollection) {
        };
        return OslcResponses.ok(genericEntity).build(request, headers);
    }

    @GET
    @Path("layout/{id}/{serviceProvider}")
    @Produces({
            "application/rdf+xml",
            "application/xml",
            "text/xml",
            "application/json",
            "text/turtle",
    })
    public Response getLayout(@PathParam("id") String idParam, @PathParam(value = "serviceProvider") String serviceProviderId,
                              @QueryParam("softType") String softType) {

        // Same soft type check as getResourceShape, but it reports the layout error id and
        // message.
        if (softType != null && !new CustomAttributesDbOperation().getWindchillSoftTypes(CMResourceShape.fromString(idParam).getWindchillObjectClass()).keySet().contains(softType)) {
            final String message = NLS.bind(Messages.CMService_Layout_INVALID_SOFT_TYPE, new Object[]{softType, CMResourceShape.fromString(idParam).getWindchillObjectClass().getSimpleName()});
            OslcError error = OslcErrors.badRequest(Errors.CMService_Layout_INVALID_SOFT_TYPE, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        WindchillLayout windchillLayout = new GetWindchillLayout(CMResourceShape.fromString(idParam), serviceProviderId, Optional.ofNullable(softType)).call();
        return OslcResponses.ok(windchillLayout).build(request, headers);
    }
}
