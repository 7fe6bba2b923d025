/*
 * Serves the linking dialog settings at /cm/process/linkingSettings, kept as two server settings
 * through OslcServerSettingDbOperation: the flag "SimplifiedCreationDialogs" and the JSON object
 * "TypeExclusion". The GET reads the flag and the stored exclusion map and builds a
 * LinkingSettings with exclusions for three change classes. One POST rewrites only the flag; the
 * other takes a full LinkingSettings body and rewrites both settings. Database failures become
 * server errors that are logged and thrown, using the Errors and Messages of the process package
 * rather than cm.nls.
 */
package com.dorlenex.oslc.app.wc.server.cm.services;

import com.dorlenex.oslc.app.wc.server.admin.db.OslcServerSettingDbOperation;
import com.dorlenex.oslc.app.wc.server.process.TypeExclusionUtils;
import com.dorlenex.oslc.app.wc.server.process.model.DialogAvailability;
import com.dorlenex.oslc.app.wc.server.process.model.LinkingSettings;
import com.dorlenex.oslc.app.wc.server.process.nls.Errors;
import com.dorlenex.oslc.app.wc.server.process.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.rmi.RemoteException;
import java.util.Map;

import org.eclipse.lyo.oslc4j.core.annotation.OslcService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.util.WTException;

@OslcService("http://namespaces.dorlenex.com/windchill/process#")
@Path("/cm/process/linkingSettings")
public class CMLinkingSettingsService {

    /**
     * Injected by JAX-RS per request; request and headers go into every response build, and
     * request also into the body parser in saveLinkingSettings.
     */
    @Context
    private HttpServletRequest request;
    @Context
    private HttpServletResponse response;
    @Context
    private HttpHeaders headers;

    private static final Logger LOGGER = LoggerFactory.getLogger(CMLinkingSettingsService.class);

    @GET
    @Produces({
            "application/rdf+xml",
            "application/xml",
            "text/xml",
            "application/json",
            "text/turtle",
    })
    public Response getLinkingSettings() {

        LinkingSettings linkingSettings = new LinkingSettings();
        Map<String, DialogAvailability> dialogAvailability = null;
        try {
            // Boolean.valueOf yields true only for the text "true" in any letter case, so a
            // missing setting (null) or any other text gives false.
            linkingSettings.setSimplifiedCreation(Boolean.valueOf(new OslcServerSettingDbOperation().getValue("SimplifiedCreationDialogs")));
            // Read once and shared by the three getChildren calls below.
            dialogAvailability = TypeExclusionUtils.getExcludedTypesMapFromDb();

            // Each call pairs a root change class name with the stored map; exclusions are added
            // for change orders, change requests and change issues, in that order.
            linkingSettings.addTypeExclusion(TypeExclusionUtils.getChildren("wt.change2.WTChangeOrder2", dialogAvailability));
            linkingSettings.addTypeExclusion(TypeExclusionUtils.getChildren("wt.change2.WTChangeRequest2", dialogAvailability));
            linkingSettings.addTypeExclusion(TypeExclusionUtils.getChildren("wt.change2.WTChangeIssue", dialogAvailability));
        } catch (WTException | RemoteException e) {
            String message = Messages.LinkingSettingsService_GET_SETTINGS_ERROR;
            OslcError error = OslcErrors.serverError(Errors.LinkingSettingsService_GET_SETTINGS_ERROR, message)
                    .cause(e).build();
            // buildException returns the exception, which is thrown here, so this branch never
            // reaches the return below.
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        return OslcResponses.ok(linkingSettings).build(request, headers);
    }

    @POST
    @Path("simplifiedCreation")
    @Produces({
            "application/rdf+xml",
            "application/xml",
            "text/xml",
            "application/json",
            "text/turtle",
    })
    public Response setSimplifiedCreationDialog(@QueryParam("simplified") Boolean simplifiedCreation) {
        try {
            // Stored as "true" or "false" via toString, the text the GET reads back with
            // Boolean.valueOf.
            new OslcServerSettingDbOperation().save("SimplifiedCreationDialogs", simplifiedCreation.toString());
        } catch (WTException e) {
            String message = Messages.LinkingSettingsService_CREATE_SETTINGS_ERROR;
            OslcError error = OslcErrors.serverError(Errors.LinkingSettingsService_CREATE_SETTINGS_ERROR, message)
                    .cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        return OslcResponses.ok().build(request, headers);
    }

    @POST
    @Consumes({
            "application/rdf+xml",
            "application/xml",
            "text/xml",
            "application/json",
            "text/turtle",
    })
    @Produces({
            "application/rdf+xml",
            "application/xml",
            "text/xml",
            "application/json",
            "text/turtle",
    })
    public Response saveLinkingSettings() {
        // Parsed from the request body using the request headers.
        LinkingSettings linkingSettings = OslcStreams.toEntity(LinkingSettings.class, request, headers);
        // The exclusions are converted to a map and wrapped in a JSON builder before the try, so
        // an error in this step is not turned into the settings error below.
        JsonObjectBuilder jsonBuilder = Json.createObjectBuilder(TypeExclusionUtils.getExcludedTypesAsMap(linkingSettings.getTypeExclusions()));
        try {
            // The flag is written first, then the exclusions as one JSON object string; a
            // WTException from either write produces the same error.
            new OslcServerSettingDbOperation().save("SimplifiedCreationDialogs", linkingSettings.getSimplifiedCreation().toString());
            new OslcServerSettingDbOperation().save("TypeExclusion", jsonBuilder.build().toString());
        } catch (WTException e) {
            String message = Messages.LinkingSettingsService_CREATE_SETTINGS_ERROR;
            OslcError error = OslcErrors.serverError(Errors.LinkingSettingsService_CREATE_SETTINGS_ERROR, message)
                    .cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        // The parsed settings are echoed back with a success alert.
        return OslcResponses.ok(linkingSettings).alertSuccess(Messages.LinkingSettingsService_SUCCESS_UPDATE).build(request, headers);
    }
}
