/*
 * Serves one AM service provider at /am/provider, chosen by the serviceProvider query parameter,
 * as RDF, XML, JSON or Turtle, or as HTML. The RDF path first resolves the remote configuration
 * when the request carries a config context, then builds the provider with GetAMServiceProvider.
 * The HTML path either falls back to the RDF path or renders details through
 * getServiceProviderHtmlDetailsResponse, inherited from ServiceProviderServiceCommon.
 */
package com.dorlenex.oslc.app.wc.server.am.services;

import com.dorlenex.oslc.app.wc.server.am.command.GetAMServiceProvider;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.ServiceProviderServiceCommon;
import com.dorlenex.oslc.app.wc.server.config.command.GetRemoteConfiguration;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.config.ConfigContexts;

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

import org.eclipse.lyo.oslc4j.core.annotation.OslcService;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

@Path("/am/provider")
@OslcService("http://open-services.net/ns/am#")
public class AMServiceProviderService implements ServiceProviderServiceCommon {

    @Context
    private HttpServletRequest request;

    @Context
    private HttpServletResponse response;

    @Context
    private HttpHeaders headers;

    @GET
    @Produces({ //
            "application/rdf+xml", //
            MediaType.APPLICATION_XML, //
            MediaType.TEXT_XML, //
            "application/json", //
            "text/turtle" //
    })
    public Response get(@QueryParam("serviceProvider") String serviceProviderId) {
        // The configuration is resolved before the provider is built, and its result is not kept
        // here; with no context this step is skipped.
        ConfigContext configContext = ConfigContexts.of(request, response);
        if (configContext.isPresent()) {
            new GetRemoteConfiguration(request, configContext.get()).call();
        }
    	// The raw parameter is passed as received, while the HTML path first converts it with
    	// ObIdUtils.getObid.
    	ServiceProvider serviceProvider = new GetAMServiceProvider(serviceProviderId).call();
        return OslcResponses.ok(serviceProvider).build(this.request, this.headers);
    }
    
    /**
     * JAX-RS selects this method when text/html is the preferred Accept type.
     */
    @GET
    @Produces({ //
            MediaType.TEXT_HTML 
    })
    public Response getHtml(@QueryParam("serviceProvider") String serviceProviderId) {
    	// a single wildcard Accept type is served as RDF rather than HTML
    	if (headers.getAcceptableMediaTypes().size() == 1 && headers.getAcceptableMediaTypes().get(0).isWildcardType()) {
    		return get(serviceProviderId);
    	}
    	String obid = ObIdUtils.getObid(serviceProviderId);
    	return getServiceProviderHtmlDetailsResponse(obid);
    }
}
