package com.dorlenex.oslc.broker;

import com.dorlenex.oslc.app.jazz.model.JazzFoundation;
import com.dorlenex.oslc.app.jazz.model.JazzNetProcess;
import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.broker.internal.core.model.BrokerNamespace;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.broker.internal.process.services.Domains;
import com.dorlenex.oslc.core.acc.model.Acc;
import com.dorlenex.oslc.core.acc.model.AccessContext;
import com.dorlenex.oslc.core.acc.model.AccessContextList;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.trs.services.TrsFeedManager;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.NLS;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Publisher;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.eclipse.lyo.oslc4j.core.model.ResourceShapeFactory;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resource factory to create standard Core Resources from Broker model.
 */
public abstract class ResourceFactory {

  private static final Logger LOGGER = LoggerFactory.getLogger(ResourceFactory.class);

  private final URIFactory uriFactory;

  protected ResourceFactory() {
    // The URI factory is read from the Broker singleton once, at construction time. The Broker
    // must already be set up before any subclass is created, and this instance keeps that one
    // factory for its whole life.
    this.uriFactory = Broker.getInstance().getURIFactory();
  }

  /**
   * Accesses to the URI factory
   *
   * @return URI factory
   */
  protected URIFactory getURIFactory() {
    return this.uriFactory;
  }

  /**
   * Creates a new root services
   *
   * @return a root services
   */
  public RootServices createRootServices() {
    RootServices rootServices = new RootServices();
    rootServices.setAbout(this.uriFactory.getRootServices());
    rootServices.setTitle(Broker.getInstance().getBrokerName());
    rootServices.setPublisher(this.uriFactory.getPublisher());
    rootServices.setOAuthRequestToken(this.uriFactory.getOAuthRequestToken());
    rootServices.setOAuthUserAuthorization(this.uriFactory.getOAuthAuthorize());
    rootServices.setOAuthAccessToken(this.uriFactory.getOAuthAccessToken());
    rootServices.setOAuthRequestConsumerKey(this.uriFactory.getOAuthRequestKey());
    rootServices.setOAuthApprovalModule(this.uriFactory.getOAuthApproveKey());
    // The OAuth domain is the base URI built with nothing added to it, given as a string.
    rootServices.setOAuthDomain(this.uriFactory.builder().build().toString());
    rootServices.setOAuthRealmName(Broker.getInstance().getRealm());
    for (Domain domain : Domains.getSupportedDomains()) {
      URI catalogLocation = this.uriFactory.getServiceProviderCatalog(domain);
      // Each supported domain maps to its own catalog setter. A domain with no case here is only
      // logged, and root services then has no catalog entry for it.
      switch (domain) {
        case ARCHITECTURE_MANAGEMENT -> rootServices.setAmCatalog(catalogLocation);
        case CHANGE_MANAGEMENT -> rootServices.setCmCatalog(catalogLocation);
        case CONFIGURATION_MANAGEMENT -> rootServices.setConfigCatalog(catalogLocation);
        case QUALITY_MANAGEMENT -> rootServices.setQmCatalog(catalogLocation);
        case REQUIREMENT_MANAGEMENT -> rootServices.setRmCatalog(catalogLocation);
        case SOFTWARE_CONFIGURATION_MANAGEMENT -> rootServices.setScmCatalog(catalogLocation);
        default -> LOGGER.warn("Unsupported domain: {}", domain);
      }
    }
    // The TRS feed manager adds its own entries to this same root services object before the
    // Broker extended properties are set.
    TrsFeedManager.getInstance().populateRootServices(rootServices);
    QName adminPageProperty = BrokerNamespace.getInstance().getQName("http://www.dorlenex.com/ns/broker#adminHomePage");
    QName adminHelpPageProperty = BrokerNamespace.getInstance().getQName("http://www.dorlenex.com/ns/broker#adminHelpHomePage");
    Resources.setExtendedProperty(rootServices, adminPageProperty, this.uriFactory.getAdminHomePage());
    Resources.setExtendedProperty(rootServices, adminHelpPageProperty, this.uriFactory.getAdminHelpPage());
    return rootServices;
  }

  /**
   * Creates a new OSLC Publisher Resource
   *
   * @return a new OSLC Publisher Resource
   */
  public Publisher createPublisher() {
    Publisher resource = new Publisher();
    resource.setAbout(this.uriFactory.getPublisher());
    resource.setTitle(Broker.getInstance().getBrokerName());
    resource.setLabel(Broker.getInstance().getApplicationName());
    resource.setIdentifier(Broker.getInstance().getIdentifier());
    resource.setIcon(this.uriFactory.getPublisherIcon());
    QName versionProperty = JazzFoundation.getInstance().getQName("http://jazz.net/xmlns/prod/jazz/jfs/1.0/version");
    Resources.setExtendedProperty(resource, versionProperty, getPublisherVersion());
    QName productImageProperty = BrokerNamespace.getInstance().getQName("http://www.dorlenex.com/ns/broker#productImage");
    Resources.setExtendedProperty(resource, productImageProperty, this.uriFactory.getPublisherProductImage());
    return resource;
  }

  /**
   * This returns the bundle version of the concrete Broker class. If OSGi classes cannot be
   * loaded, it returns null, and the version property is set with that null.
   */
  private String getPublisherVersion() {
    try {
      Class<?> brokerClass = Broker.getInstance().getClass();
      Bundle bundle = FrameworkUtil.getBundle(brokerClass);
      // outside an OSGi framework (a plain servlet container) the class has no bundle
      return bundle == null ? null : bundle.getVersion().toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }

  /**
   * Creates a new OSLC Project Area Resource
   *
   * @param container the application container
   * @return a new OSLC Project Area Resource
   */
  public ProjectArea createProjectArea(ApplicationContainer container) {
    ProjectArea projectArea = new ProjectArea();
    projectArea.setIdentifier(container.getId());
    // The project area identifier is the container id, so the about URI and the access context URI
    // are both keyed by the same id.
    projectArea.setAbout(this.uriFactory.getProjectArea(container.getId()));
    projectArea.setAccessContext(this.uriFactory.getAccessContext(container.getId()));
    projectArea.setTitle(container.getResource().getLabel());
    return projectArea;
  }

  /**
   * Creates OSLC Service Provider Resources from project area Resource
   *
   * @param projectArea ProjectArea
   * @return Collection of Service Providers, one per supported domain, for passed in projectArea
   */
  public Collection<ServiceProvider> createProjectAreaServiceProviders(ProjectArea projectArea) {
  // This builds one provider per supported domain, each with exactly one Service that carries only
  // the domain URI. Stream.toList() returns an unmodifiable list.
  return Domains.getSupportedDomains().stream().map(domain -> {
    ServiceProvider serviceProvider = createServiceProvider(domain, projectArea);
    Service service = new Service();
    service.setDomain(domain.getURI()); 
    serviceProvider.addService(service);
    return serviceProvider;
  }).toList();
  }

  /**
   * Factory to create {@linkplain AccessContextList} resource
   *
   * @return ACC container {@linkplain AccessContextList} resource
   */
  public AccessContextList createAccessContextList() {
    AccessContextList resource = new AccessContextList();
    resource.setAbout(this.uriFactory.getAccessContextList());
    return resource;
  }

  /**
   * Factory to create {@linkplain AccessContext} instances for normal project area resources
   *
   * @param projectArea - the project area
   * @return the access context
   */
  public AccessContext createAccessContext(ProjectArea projectArea) {
    AccessContext resource = new AccessContext();
    // Since the URI comes from the identifier, it matches the access context that
    // createProjectArea set for the same container.
    resource.setAbout(this.uriFactory.getAccessContext(projectArea.getIdentifier()));
    resource.setTitle(projectArea.getTitle());
    resource.setDescription(projectArea.getDescription());
    return resource;
  }

  /**
   * Creates a service provider catalog.
   *
   * @param domain the domain
   * @return a service provider catalog
   */
  public ServiceProviderCatalog createServiceProviderCatalog(Domain domain) {
    ServiceProviderCatalog catalog = new ServiceProviderCatalog();
    catalog.setAbout(this.uriFactory.getServiceProviderCatalog(domain));
    // The domain title is localized using the locales from Locales.getLocales().
    catalog.setTitle("OSLC catalog for " + domain.getTitle(Locales.getLocales()));
    catalog.addDomain(domain.getURI());
    // A new Publisher is built on every call, which reads the bundle version again each time.
    catalog.setPublisher(createPublisher());
    return catalog;
  }

  /**
   * Creates an OSLC service provider resource.
   *
   * @param domain the domain
   * @param projectArea the project area of the container
   * @return an OSLC service provider
   */
  public ServiceProvider createServiceProvider(Domain domain, ProjectArea projectArea) {
    ServiceProvider serviceProvider = new ServiceProvider();
    serviceProvider.setAbout(this.uriFactory.getServiceProvider(domain, projectArea.getIdentifier()));
    serviceProvider.setTitle(getServiceProviderTitle(domain, projectArea));
    serviceProvider.setDescription(projectArea.getDescription());
    // The details point at the project area resource of the same identifier.
    serviceProvider.setDetails(new URI[] { this.uriFactory.getProjectArea(projectArea.getIdentifier()) });
    serviceProvider.setPublisher(createPublisher());
    return serviceProvider;
  }

  private String getServiceProviderTitle(Domain domain, ProjectArea projectArea) {
    String title = projectArea.getTitle();
    // The domain suffix is added only when several domains are supported. For example, a project
    // titled "Alpha" with domain identifier "rm" becomes "Alpha (RM)".
    if (Domains.isMultipleDomains()) {
      title += " (" + Domains.getIdentifier(domain).toUpperCase() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }
    return title;
  }
  /**
   * Creates OSLC Service Provider Services Resources for passed in domain and container
   *
   * @param domain Domain
   * @param container ApplicationContainer
   * @return Collection of OSLC Service Resources
   */
  public abstract Collection<Service> createServiceProviderServices(Domain domain, ApplicationContainer container);

  /**
   * Creates resource shape for a particular resource type.
   *
   * @param resourceType the resource type
   * @param resourceClass the resource class
   * @param containerId the container id
   * @return resource shape
   */
  public ResourceShape createResourceShape(ResourceType resourceType, Class<? extends IExtendedResource> resourceClass, String containerId) {
    try {
      Domain domain = resourceType.getDomain();
      // The base URI carries protocol, host, port and context, and the property definitions of the
      // shape are derived from it. Empty shape paths are passed because the about URI is replaced
      // right after.
      URI baseUri = Uris.getContext(this.uriFactory.getRootServices()); // the full URI base path, with protocol/host/port/context
      ResourceShape shape = ResourceShapeFactory.createResourceShape(baseUri.toString(), "", "", resourceClass);
      shape.setAbout(this.uriFactory.getResourceShape(containerId, resourceType));
      // The service provider, project area and access context links are all keyed by containerId,
      // so they agree with the resources created for that container.
      ResourceProperties.setURI(shape, "http://open-services.net/ns/core#serviceProvider", this.uriFactory.getServiceProvider(domain, containerId));
      JazzNetProcess.setProjectArea(shape, this.uriFactory.getProjectArea(containerId));
      Acc.setAccessContext(shape, this.uriFactory.getAccessContext(containerId));
      return shape;
    } catch (URISyntaxException | OslcCoreApplicationException e) {
      String message = NLS.bind("Could not build the resource shape of: {0}", new Object[] { resourceClass });
      OslcError error = OslcErrors.badRequest(Errors.DomainResourceService_INVALID_RESOURCE_SHAPE, message)
        .cause(e)
        .build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }
}
