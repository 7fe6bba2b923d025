/*
 * Serves OSLC Component resources under /config/component. The main GET returns either one
 * component or the container of all components, serialized by OslcResponses in the RDF, XML, JSON
 * or Turtle form that the request and headers select. The HTML GET instead redirects a browser to
 * a Windchill page, and /shape returns the ResourceShape. The request, headers and response fields
 * are injected by the JAX-RS runtime before a method runs, and every response build reads them.
 */
package com.dorlenex.oslc.app.wc.server.config.services;

import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.config.command.GetComponent;
import com.dorlenex.oslc.app.wc.server.config.command.GetComponentShape;
import com.dorlenex.oslc.app.wc.server.config.command.GetComponents;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationDbOperation;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.domain.config.model.Component;
import com.dorlenex.oslc.domain.config.model.ComponentContainer;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.config.ConfigContexts;
import com.dorlenex.solstice.core.util.Strings;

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

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.ResourceShape;

/**
 * Service to retrieve {@link Component} resources.
 */
@Path("/config/component")
public class ComponentService {

    @Context
    private HttpServletRequest request;
    @Context
    private HttpHeaders headers;
    /**
     * Only getHtml uses this, to build the ConfigContext for the service provider redirect.
     */
    @Context
    private HttpServletResponse response;

    /**
     * Returns one {@link Component} resource by identifier, or all components when no identifier is given.
     *
     * @param identifier the identifier of the component to retrieve
     * @return the {@link Component} resource, or the container of all components.
     */
    @GET
    @Produces ({"application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle"})
    public Response get(@QueryParam("identifier") String identifier) {

        // A missing identifier means a listing request, so the whole ComponentContainer is
        // returned instead of a single component.
        if (Strings.isEmpty(identifier)) {
            ComponentContainer componentContainer = new GetComponents().call();
            return OslcResponses.ok(componentContainer).build(request, headers);
        }

        Component component = new GetComponent(identifier).call();
        return OslcResponses.ok(component).build(request, headers);
    }

    @GET
    @Produces ({"text/html"})
    public Response getHtml(@QueryParam("identifier") String identifier, @QueryParam("jazz_config.local_path") String configurationId) {
        if ((headers.getAcceptableMediaTypes().size() == 1) && headers.getAcceptableMediaTypes().get(0).isWildcardType()) {
            return get(identifier);
        }

        // A local configuration id takes precedence: the redirect goes to that stored
        // configuration's info page and the identifier is ignored. Otherwise the component
        // identifier is shortened to its object id and resolved in the request's configuration
        // context.
        if (Strings.nonEmpty(configurationId)) {
            OslcLocalConfiguration configuration = new OslcLocalConfigurationDbOperation().get(configurationId);
            URI configurationURI = URIFactory.getInstance().getWindchillInfoPage(ObIdUtils.getUfid(configuration));
            return Response.temporaryRedirect(configurationURI).build();
        } else {
            ConfigContext configContext = ConfigContexts.of(request, response);
            URI productURI = URIFactory.getInstance().getWindchillPageOfServiceProvider(ObIdUtils.getShortObid(identifier), configContext);
            return Response.temporaryRedirect(productURI).build();
        }
    }

    /**
     * Returns the OSLC shape for the {@link Component} resource.
     *
     * @return the shape.
     */
    @GET
    @Path ("/shape")
    @Produces ({"application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle"})
    public Response getShape() {
        ResourceShape resourceShape = new GetComponentShape().call();
        return OslcResponses.ok(resourceShape).build(request, headers);
    }

}
