package com.dorlenex.oslc.app.wc.server.config.services;

import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.oslc.app.wc.server.common.services.WindchillRequestDispatcher;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.OslcErrorUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.command.GetConfiguration;
import com.dorlenex.oslc.app.wc.server.config.command.GetConfigurationCompact;
import com.dorlenex.oslc.app.wc.server.config.command.GetConfigurationShape;
import com.dorlenex.oslc.app.wc.server.config.command.GetConfigurations;
import com.dorlenex.oslc.app.wc.server.config.command.GetLocalContextSelections;
import com.dorlenex.oslc.app.wc.server.config.command.GetSelections;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationType;
import com.dorlenex.oslc.app.wc.server.config.nls.Errors;
import com.dorlenex.oslc.app.wc.server.config.nls.Messages;
import com.dorlenex.oslc.app.wc.server.core.command.GetWindchillPerson;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.domain.config.model.ConfigurationContainer;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.inf.container.WTContainer;

/**
 * Service to retrieve {@link Configuration} resources.
 * 
 * A Configuration is a local filter, which has a name and a type (stream or baseline), stored in the Windchill
 * database as an {@link OslcLocalConfiguration}.
 */
@SuppressWarnings("nls")
@Path ("/config/configuration")
public class ConfigurationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationService.class);
    // This name serves as the query parameter of every endpoint and as the request attribute read
    // by the preview JSP.
    private static final String IDENTIFIER = "identifier";
    private static final String HEADER_REFERER = "Referer";

    @Context
    private HttpServletRequest request;
    @Context
    private HttpServletResponse response;

    @Context
    private HttpHeaders headers;

    /**
     * Returns one {@link Configuration} resource by identifier. Or all configurations of a given component, if the
     * request is performed for a component and not a configuration.
     * 
     * @param identifier the configuration identifier
     * @param componentIdentifier the component identifier
     * @return the configuration.
     */
    @GET
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
    public Response get(@QueryParam(IDENTIFIER) String identifier, @QueryParam("component") String componentIdentifier) {
        // When both parameters are given, identifier wins and component is ignored.
        if (Strings.nonEmpty(identifier)) {
            Configuration configuration = new GetConfiguration(identifier).call();
            return OslcResponses.ok(configuration).build(request, headers);
        } else if (Strings.nonEmpty(componentIdentifier)) {
            ConfigurationContainer configurations = new GetConfigurations(componentIdentifier).call();
            return OslcResponses.ok(configurations).build(request, headers);
        } else {
            // With neither parameter, a bad request is thrown as an exception and logged through
            // LOGGER rather than returned.
            String message = "Missing required query parameter 'identifier' or 'component'";
            OslcError error = OslcErrors.badRequest(Errors.ConfigurationService_GET_BAD_REQUEST, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Redirects to the Windchill information page of one configuration.
     * 
     * @param identifier the configuration identifier
     * @return the redirect response.
     */
    @GET
    @Produces({ "text/html" })
    public Response getHtml(@QueryParam(IDENTIFIER) String identifier) {
        // This rejects a missing identifier before any database lookup.
        OslcErrorUtils.assertRequiredParameter(IDENTIFIER, identifier);

        OslcLocalConfiguration configuration = new OslcLocalConfigurationDbOperation().get(identifier);
        URI configurationURI = URIFactory.getInstance().getWindchillInfoPage(ObIdUtils.getUfid(configuration));
        return Response.temporaryRedirect(configurationURI).build();
    }

    /**
     * Returns a compact view of one {@link Configuration} resource by identifier
     * 
     * @param identifier the configuration identifier
     * @return the configuration.
     */
    @GET
    @Produces({ "application/x-oslc-compact+xml", "application/x-oslc-compact+json" })
    public Response getCompact(@QueryParam(IDENTIFIER) String identifier) {

        OslcErrorUtils.assertRequiredParameter(IDENTIFIER, identifier);
        Compact compact = new GetConfigurationCompact(identifier).call();

        // A missing Referer leaves the preview URIs unchanged.
        String referer = request.getHeader(HEADER_REFERER);

        // The referer header is used as a hint to know whether the compact is requested from a local resource
        if (Strings.nonEmpty(referer) && Uris.isLocalResource(request, URI.create(referer))) {
            // Both small and large preview paths are rewritten, and only for requests coming from
            // a local resource.
            URIFactory.replacePreviewPath(compact.getSmallPreview());
            URIFactory.replacePreviewPath(compact.getLargePreview());
        }

        return OslcResponses.ok(compact).build(request, headers);
    }

    // The small and large previews render the same JSP. They differ only by path.
    @GET
    @Path("smallPreview")
    @Produces({ "text/html" })
    public void getSmallPreview(@QueryParam(IDENTIFIER) String identifier) throws ServletException, IOException {
        getPreview(identifier);
    }

    @GET
    @Path("largePreview")
    @Produces({ "text/html" })
    public void getLargePreview(@QueryParam(IDENTIFIER) String identifier) throws ServletException, IOException {
        getPreview(identifier);
    }

    // This collects the request attributes the preview JSP reads, then forwards to it. The
    // identifier is both the OSLC configuration identifier and the database key of the local
    // configuration.
    private void getPreview(String identifier) throws ServletException, IOException {
        OslcErrorUtils.assertRequiredParameter(IDENTIFIER, identifier);
        Configuration configuration = new GetConfiguration(identifier).call();

        // The component URI must carry an "identifier" query parameter. Otherwise orElseThrow
        // raises NoSuchElementException.
        String componentIdentifier = Uris.getQueryParam(configuration.getComponent(), "identifier").orElseThrow();
        WTContainer container = WindchillObjectUtils.getContainer(componentIdentifier);

        OslcLocalConfigurationDbOperation oslcLocalConfigurationDbOperation = new OslcLocalConfigurationDbOperation();
        OslcLocalConfiguration localConf = oslcLocalConfigurationDbOperation.get(identifier);

        request.setAttribute(IDENTIFIER, identifier);
        request.setAttribute("configuration", configuration);
        request.setAttribute("container", container);
        // The JSP receives only the name of the Windchill navigation criteria, not the criteria
        // object.
        request.setAttribute("windchillFilter", localConf.getWindchillInstanceNavigationCriteria().getName());
        // With no modifiers the "contributors" attribute is left unset rather than set to an empty
        // array.
        if (configuration.getModifiedBy().length > 0) {
            request.setAttribute("contributors", createModifiersList(configuration.getModifiedBy()));
        }

        WindchillRequestDispatcher.forwardWithXFrameOptionsAllowAll(request, response, "/netmarkets/jsp/dorlenex/oslc/configuration/configuration_preview.jsp");
    }

    // This builds a JSON array string with one object per URI, for example [{"name":"User
    // 1","uri":"…/person/user%201"}]. It performs one person lookup per URI.
    private String createModifiersList(URI[] modifiedBy) {
        JsonArrayBuilder builder = Json.createArrayBuilder();
        for (URI uri : modifiedBy) {
            JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
            objectBuilder.add("name", getUserName(uri));
            objectBuilder.add("uri", uri.toString());
            builder.add(objectBuilder);
        }
        return builder.build().toString();
    }

    private String getUserName(URI uri) {
        String prefix = "/oslc-connect/person/";
        String path = uri.getPath();
        // The text after the person prefix of the already decoded path is the user id. For example,
        // "/oslc-connect/person/user%201" yields "user 1".
        String identifier = path.substring(path.indexOf(prefix) + prefix.length());
        Person person = new GetWindchillPerson(identifier).call();
        return person.getName();
    }

    /**
     * Returns one or more top structure selections.
     * 
     * @param identifier the configuration identifier
     * @param pagingId the id of the paging (used after first response when more pages)
     * @param pageNumber the page number, when the paging id is set
     * @return the selections response.
     */
    @GET
    @Path("/selections")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
    public Response getSelections(@QueryParam(IDENTIFIER) String identifier, @QueryParam("pagingId") Long pagingId, @QueryParam("pageNumber") int pageNumber) {
        // An absent pageNumber binds to 0 because the parameter is a primitive int. Missing paging
        // data therefore always starts a new paging from the first page.
        if (pageNumber < 1 || pagingId == null) {
            // first call to service
            return new GetSelections(request, headers, identifier).call();
        } else {
            // subsequent calls to service
            return new GetSelections(request, headers, identifier, pagingId.longValue(), pageNumber).call();
        }
    }

    // This returns local context selections as JSON, by default page 1 with 20 entries. Without a
    // pagingId, a new paging starts and page is ignored.
    @GET
    @Path("/selections/detail")
    @Produces("application/json")
    public Response getSelectionsDetail(@QueryParam(IDENTIFIER) String configurationId, @QueryParam("pagingId") Long pagingId, @QueryParam("page") @DefaultValue("1") int page,
            @QueryParam("pageSize") @DefaultValue("20") int pageSize) {

        OslcErrorUtils.assertRequiredParameter(IDENTIFIER, configurationId);

        JsonObject result;
        if (pagingId == null) {
            result = new GetLocalContextSelections(configurationId, pageSize).call();

        } else {
            result = new GetLocalContextSelections(configurationId, pagingId, page, pageSize).call();
        }

        return OslcResponses.ok(result).build(request, headers);
    }

    /**
     * Creation is not supported, so always returns a "bad request" response.
     * 
     * @param identifier the configuration identifier
     * @return the response.
     */
    @POST
    @Path("/baselines")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
    public Response postBaselines(@QueryParam(IDENTIFIER) String identifier) {
        // This always fails, whatever identifier is given, because baselines cannot be created
        // through OSLC.
        String message = Messages.ConfigurationService_BASELINES_CREATION_NOT_ALLOWED;
        OslcError error = OslcErrors.badRequest(Errors.ConfigurationService_BASELINES_CREATION_NOT_ALLOWED, message).build();
        throw OslcResponses.of(error, LOGGER).buildException();
    }

    /**
     * Returns the OSLC shape for stream configurations.
     *
     * @return the shape.
     */
    @GET
    @Path ("/shape/stream")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
    public Response getStreamShape() {
        // Stream and baseline shapes are served separately because the shape depends on the
        // configuration type.
        ResourceShape shape = new GetConfigurationShape(OslcLocalConfigurationType.STREAM).call();
        return OslcResponses.ok(shape).build(request, headers);
    }

    /**
     * Returns the OSLC shape for baseline configurations.
     *
     * @return the shape.
     */
    @GET
    @Path ("/shape/baseline")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
    public Response getBaselineShape() {
        ResourceShape shape = new GetConfigurationShape(OslcLocalConfigurationType.BASELINE).call();
        return OslcResponses.ok(shape).build(request, headers);
    }

}
