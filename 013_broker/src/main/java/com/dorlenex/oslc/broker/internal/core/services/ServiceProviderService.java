package com.dorlenex.oslc.broker.internal.core.services;

import com.dorlenex.oslc.app.jazz.model.JazzProcess;
import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.ResourceFactory;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.broker.internal.process.services.Domains;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.oslc.server.process.types.DomainProjectAreas;
import com.dorlenex.oslc.server.trs.MissingTrsFeedException;
import com.dorlenex.oslc.server.trs.services.TrsFeedManager;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.util.Optional;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.Service;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the {@link ServiceProvider} for a {@link ProjectArea} of the broker proxied applications.
 * 
 */
@Path("/{domain}/provider/{id}")
public class ServiceProviderService {
  private static final Logger LOGGER = LoggerFactory.getLogger(ServiceProviderService.class);

  @Context
  private HttpServletRequest request;
  @Context
  private HttpHeaders headers;
  
  /**
   * Produces an OSLC {@link ServiceProvider} for a given domain, from a specified container.
   * 
   * @param domainId Identifier of the OSLC domain.
   * @param id identifier of the container.
   * @return {@link ServiceProvider} containing supported {@link Service} resources, or an OSLC error if the container
   *         does not exist, is not accessible or does not enable the domain.
   */
  @GET
  @Produces({"application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle"})
  public Response getServiceProvider(@PathParam("domain") final String domainId, @PathParam("id") final String id) {
    Domain domain = Domains.resolveSupportedDomain(domainId);
    Set<String> domainProjectAreas = DomainProjectAreas.get(domain);
    
    // Resolve the specified container as an implicit project area.
    Optional<ApplicationContainer> container = ApplicationArtifactResolver.getInstance().resolveContainer(id, request);
    // A missing or inaccessible container and a container where the domain is not enabled get the
    // same not-found error. The response therefore does not tell these cases apart.
    if (container.isEmpty() || !isProjectAreaDomainEnabled(container.get().getId(), domain, domainProjectAreas)) {
      // No project area or unhandled domain for this container.
      String message = NLS.bind("The service provider {0} does not exist or access is restricted", new Object[] {id}); //$NON-NLS-1$
      OslcError error = OslcErrors.notFound(Errors.ServiceProviderService_NOT_FOUND, message)
          .build();
      return OslcResponses.of(error, LOGGER).build(request, headers);
    }

    ResourceFactory resourceFactory = Broker.getInstance().getResourceFactory();
    ProjectArea projectArea = resourceFactory.createProjectArea(container.get());
    ServiceProvider serviceProvider = resourceFactory.createServiceProvider(domain, projectArea);
    
    // Apply some GC specific hints on the service provider.
    try {
      // The setting is looked up with the id of the resolved container.
      boolean configurationEnabled = ProjectAreaStore.getInstance().isConfigurationManagementEnabled(container.get().getId());
      setGlobalConfigurationAware(domain, serviceProvider, configurationEnabled);
    } catch (SettingStoreException e) {
      // Details the reason in the OSLC error.
      String message = NLS.bind("Could not determine whether GC is enabled on service provider {0}", new Object[] {id}); //$NON-NLS-1$
      OslcError error = OslcErrors.serverError(Errors.ServiceProviderService_GC_AWARENESS_NOT_AVAILABLE, message)
          .cause(e)
          .build();
      // If the configuration setting cannot be read, the whole request fails; no service provider
      // is returned without the hints.
      return OslcResponses.of(error, LOGGER).build(request, headers);
    }
    
    createServices(domain, container.get(), serviceProvider, resourceFactory);
    
    // Force the abbreviated XML form for service providers.
    System.setProperty("oslc.forceXMLAbbreviatedForServiceProviders", Boolean.TRUE.toString()); //$NON-NLS-1$
    
    return OslcResponses.ok(serviceProvider).build(request, headers);
  }

  /**
   * Indicates whether a given domain is enabled in a given project area.
   * 
   * @param projectAreaIdentifier the identifier of the project area.
   * @param domain the domain to test. Cannot be <code>null</code>.
   * @param domainProjectAreas the identifiers of the project areas in which the domain is enabled.
   * 
   * @return <code>true</code> if the given domain is enabled in the given project area, <code>false</code> otherwise.
   */
  static boolean isProjectAreaDomainEnabled(final String projectAreaIdentifier, final Domain domain, final Set<String> domainProjectAreas) {
    // SCM is always enabled, other domains must be enabled in the project area.
    return domain == Domain.SOFTWARE_CONFIGURATION_MANAGEMENT || domainProjectAreas.contains(projectAreaIdentifier);
  }
  
  private void setGlobalConfigurationAware(final Domain domain, final ServiceProvider serviceProvider, final boolean configurationEnabled) {
    // Change and software configuration management providers get hints only when configuration is
    // enabled, and then only "compatible". With configuration disabled, they get no hint at all.
    // Other domains always get "yes" or "no" together with the link index flag.
    if (Domain.CHANGE_MANAGEMENT == domain || Domain.SOFTWARE_CONFIGURATION_MANAGEMENT == domain) {
      // For change and SCM domains, it is compatible with the GC context.
      // Set it compatible only if GC is enabled at the service provider level
      if (configurationEnabled) {
        JazzProcess.setGlobalConfigurationAware(serviceProvider, "compatible"); //$NON-NLS-1$
        JazzProcess.setSupportContributionsToLinkIndexProvider(serviceProvider, isContributingToTrs(domain));
      }
    } else {
      JazzProcess.setGlobalConfigurationAware(serviceProvider, configurationEnabled ? "yes" : "no"); //$NON-NLS-1$ //$NON-NLS-2$
      JazzProcess.setSupportContributionsToLinkIndexProvider(serviceProvider, isContributingToTrs(domain));
    }
  }
  
  private boolean isContributingToTrs(final Domain domain) {
    try {
      // A domain contributes to TRS when a feed controller exists for its identifier. A missing
      // feed counts as not contributing.
      return TrsFeedManager.getInstance().getFeedController(Domains.getIdentifier(domain)) != null;
    } catch (MissingTrsFeedException ex) {
      return false;
    }
  }
  
  private void createServices(final Domain domain, final ApplicationContainer container, final ServiceProvider serviceProvider, final ResourceFactory resourceFactory) {
    // Software configuration management providers do not use the resource factory services. They
    // get a single service built from the domain URI.
    if (Domain.SOFTWARE_CONFIGURATION_MANAGEMENT == domain) {
      // SCM service providers expose a single SCM service.
      serviceProvider.addService(createScmService());
    } else {
      resourceFactory.createServiceProviderServices(domain, container).forEach(serviceProvider::addService);
    }
  }
  
  private Service createScmService() {
    return new Service(Domain.SOFTWARE_CONFIGURATION_MANAGEMENT.getURI());
  }
}
