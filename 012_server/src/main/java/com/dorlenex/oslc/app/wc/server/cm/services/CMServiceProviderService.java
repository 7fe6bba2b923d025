/*
 * Serves the OSLC Change Management service provider document at /cm/provider. The GET for RDF,
 * XML, JSON and Turtle builds a ServiceProvider through GetCMServiceProvider and serializes it
 * with OslcResponses, which receives the injected request and headers when building the response.
 * The HTML GET reads those same injected headers to choose between two paths. It either reuses the
 * RDF handler or returns an HTML details page from the getServiceProviderHtmlDetailsResponse
 * helper of ServiceProviderServiceCommon.
 */
package com.dorlenex.oslc.app.wc.server.cm.services;

import com.dorlenex.oslc.app.wc.server.cm.command.GetCMServiceProvider;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.ServiceProviderServiceCommon;
import com.dorlenex.oslc.server.OslcResponses;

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
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

@Path("/cm/provider")
@OslcService("http://open-services.net/ns/cm#")
public class CMServiceProviderService implements ServiceProviderServiceCommon {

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
   public Response get(@QueryParam("serviceProvider") final String serviceProviderId) {

      final ServiceProvider serviceProvider = new GetCMServiceProvider(serviceProviderId).call();
      return OslcResponses.ok(serviceProvider)
              .build(this.request, this.headers);
   }

   @GET
   @Produces(MediaType.TEXT_HTML)
   public Response getHtml(@QueryParam("serviceProvider") final String serviceProviderId) {
      if ((this.headers.getAcceptableMediaTypes().size() == 1) && this.headers.getAcceptableMediaTypes().get(0).isWildcardType()) {
         // a lone wildcard Accept header gets the RDF representation
         return get(serviceProviderId);
      } else {
         // HTML details page of the service provider
         final String obid = ObIdUtils.getObid(serviceProviderId);
         // This branch reduces the query value to an obid before looking up the details page. The
         // RDF branch passes the value unchanged to GetCMServiceProvider.
         return getServiceProviderHtmlDetailsResponse(obid);
      }
   }

}
