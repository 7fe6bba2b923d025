package com.dorlenex.oslc.broker.internal.core.services;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.ResourceFactory;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.broker.internal.process.services.Domains;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.oslc.server.process.ProjectAreaStoreException;
import com.dorlenex.oslc.server.process.types.DomainProjectAreas;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the {@link ServiceProviderCatalog} for applications supporting a given OSLC {@link Domain}.
 * <br/>
 * A {@link ServiceProvider} is listed for each accessible {@link ProjectArea} in which the domain is enabled.
 */
@Path("/{domain}/catalog")
public class ServiceProviderCatalogService {
  private static final Logger LOGGER = LoggerFactory.getLogger(ServiceProviderCatalogService.class);

  @Context
  private HttpServletRequest request;
  @Context
  private HttpHeaders headers;
  
  /**
   * Produces an OSLC {@link ServiceProviderCatalog}, meant to address a given domain, for the current user perspective.
   * 
   * @param domainId Identifier of the OSLC domain.
   * @return {@link ServiceProviderCatalog} containing the list of available {@link ServiceProvider}
   * 
   * @throws WebApplicationException if the project areas cannot be read.
   */
  @GET
  @Produces({"application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle"})
  public Response getCatalog(@PathParam("domain") final String domainId) {
    Domain domain = Domains.resolveSupportedDomain(domainId);

    ResourceFactory resourceFactory = Broker.getInstance().getResourceFactory();
    ServiceProviderCatalog catalog = resourceFactory.createServiceProviderCatalog(domain);
    
    try {
      // List each user accessible projectAreas, from which ServiceProvider resources are available.
      Set<String> domainProjectAreas = DomainProjectAreas.get(domain);
      // Only accessible project areas are listed, and of those only the ones where the domain is
      // enabled. Software configuration management is always enabled, so every accessible area is
      // listed for it.
      ProjectAreaStore.getInstance().getAccessibleProjectAreas().forEach(projectArea -> {
        if(ServiceProviderService.isProjectAreaDomainEnabled(projectArea.getIdentifier(), domain, domainProjectAreas)) {
          ServiceProvider serviceProvider = resourceFactory.createServiceProvider(domain, projectArea);
          catalog.addServiceProvider(serviceProvider);          
        }
      });   
    } catch (WebApplicationException e){
      // WebApplicationException is a RuntimeException, so it is caught first and rethrown as is.
      // This keeps its status from being replaced by the generic server error below.
      throw e;
    } catch (ProjectAreaStoreException | RuntimeException e) {
      String message = "Failed to read project areas";
      OslcError error = OslcErrors.serverError(Errors.ServiceProviderCatalogService_UNAVAILABLE_PROJECTS, message)
          .cause(e)
          .build();
      // Any other store or runtime failure becomes a server error that keeps the original cause,
      // and no partial catalog is returned.
      throw OslcResponses.of(error, LOGGER).buildException();
    }
 
    // Force the abbreviated XML form for service providers.
    System.setProperty("oslc.forceXMLAbbreviatedForServiceProviders", Boolean.TRUE.toString()); //$NON-NLS-1$

    // The abbreviated form property is set JVM-wide before the response is serialized, and it
    // stays set for later requests.
    return OslcResponses.ok(catalog).build(request, headers);
  }
}
