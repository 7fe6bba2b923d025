package com.dorlenex.oslc.broker.internal.core.services;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.broker.internal.nls.Messages;
import com.dorlenex.oslc.broker.internal.process.services.Domains;
import com.dorlenex.oslc.broker.process.BrokerArtifactResolver;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.config.ConfigContexts;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.GlobalConfigurationResolver;
import com.dorlenex.oslc.server.process.LinkingType;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.model.ConfigurationTrace;
import com.dorlenex.oslc.server.services.ProxyService;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A service providing functions to act as proxy between other applications, as a kind of bridge.
 */
public class BrokerProxyService extends ProxyService {
  private static final Logger LOGGER = LoggerFactory.getLogger(BrokerProxyService.class);
  
  @Context
  private HttpServletRequest request;
  @Context
  private HttpServletResponse response;
  @Context
  private HttpHeaders headers;
  private String localStaticResourcesPattern;

  
  /**
   * Redirects to a link target, applying a configuration context when one is provided or can be implied.
   * 
   * If no friend is registered for the target, an OSLC server error is returned instead.
   * 
   * @param sourceId ID of the source resource
   * @param sourceType Type of the source resource
   * @param propertyDefinition the property definition being traversed (i.e, link type)
   * @param target target url to redirect to.

   * @return An HTTP redirect for the given target.
   */
  @GET
  @Path("/link")
  @Produces("text/html")
  public Response redirectToProxyTargetHome(@QueryParam("source") final String sourceId, @QueryParam("source-type") final String sourceType, @QueryParam("link-type") final URI propertyDefinition, @QueryParam("target") final URI target) {
    RequestParameters.requireNonNull(sourceId, "source");
    RequestParameters.requireNonNull(sourceType, "source-type");
    RequestParameters.requireNonNull(propertyDefinition, "link-type");
    RequestParameters.requireNonNull(target, "target");

    // The friend check comes before any configuration context work, so an unknown target gets an
    // OSLC server error instead of a redirect.
    final Optional<Friend> targetFriend = OAuthServer.getInstance().getFriendProvider().getFriend(target);
    if(targetFriend.isEmpty()) {
      final Messages messages = Messages.getInstance();
      String message = NLS.bind(messages.Common_NO_TARGET_FRIEND, new Object[] {target});
      String description = messages.Common_NO_TARGET_FRIEND_DESCRIPTION;
      OslcError error = OslcErrors.serverError(Errors.BrokerProxyService_NO_TARGET_FRIEND, message)
          .description(description)
          .build();
      return OslcResponses.of(error, LOGGER).build(request, headers);
    }
    
    URI redirectLocation = getProxyTargetHome(sourceId, sourceType, propertyDefinition, target);
    // Answers with 303 See Other, so the client follows with a GET on the target.
    return Response.seeOther(redirectLocation).build();
  }

  private URI getProxyTargetHome(final String sourceId, final String sourceType, final URI propertyDefinition, final URI target) {
    // Precedence: a context already in the target wins, then one carried by the current request,
    // and only then one implied from the source.
    if (ConfigContext.from(target).isPresent()) {
      // Configuration context already included in the URI.
      return target;
    }
    
    ConfigContext configContext = ConfigContexts.of(request, response);
    if (!configContext.isPresent()) {
      // No config context provided by the client.
      configContext = getImpliedConfigContext(sourceId, sourceType, propertyDefinition);
    }
    
    return configContext.apply(target);
  }
  
  private ConfigContext getImpliedConfigContext(final String sourceId, final String sourceType, final URI propertyDefinition) {
    // The configuration context can only be inferred when the source is a change request.
    ResourceType resourceType = Domains.resolveSupportedResourceType(sourceType);
    // A context is implied only when the source type resolves to a change request and deliverables
    // are among the supported resource types.
    if (ResourceType.CHANGE_REQUEST != resourceType || !ResourceType.supportedValues().contains(ResourceType.DELIVERABLE)) {
      // No deliverable support, no implied config context.
      return ConfigContext.empty();
    }
    
    // The cast requires the installed resolver to be a BrokerArtifactResolver; any other
    // implementation fails here with a ClassCastException.
    BrokerArtifactResolver artifactResolver = (BrokerArtifactResolver) ApplicationArtifactResolver.getInstance();
    Optional<ApplicationArtifact> artifact = artifactResolver.resolveArtifact(sourceId, resourceType);
    if (artifact.isEmpty()) {
      // No matching artifact.
      return ConfigContext.empty();
    }

    LinkingType linkingType;
    try {
      // A linking store failure is logged and ends in no context, so the redirect still happens
      // without one.
      linkingType = LinkingType.of(propertyDefinition, artifact.get());
    } catch (LinkingTypesStoreException e) {
      LOGGER.error("Cannot determine the GC context: an error occurred while accessing the linking store", e); //$NON-NLS-1$
      return ConfigContext.empty();
    }
    
    // Only target is relevant for implied GC context.
    if (!isConfigurationManagedDomain(linkingType.getTargetDomain())) {
      // No GC context inferred by broker for non configuration managed domain. 
      return ConfigContext.empty();
    }
    
    // Reached only when the link target is an architecture, quality or requirement domain.
    String containerId = artifactResolver.getArtifactAdapter(artifact.get()).getContainerId();
    Optional<ApplicationContainer> container = artifactResolver.resolveContainer(containerId, request);
    // The user can see the artifact but not its container; the redirect then goes ahead without a
    // context.
    if (container.isEmpty()) {
      LOGGER.warn("Cannot determine the GC context: user has access to artifact {} but not to its container {}", sourceId, containerId); //$NON-NLS-1$
      return ConfigContext.empty();
    }
    
    GlobalConfigurationResolver gcResolver = GlobalConfigurationResolver.getInstance();
    Optional<ConfigurationTrace> configurationTrace = gcResolver.resolve(artifact.get(), container.get(), linkingType);
    if (configurationTrace.isEmpty()) {
      // No configuration trace: no config context.
      return ConfigContext.empty();
    }
    
    // The trace may carry no configuration, which also yields an empty context.
    return ConfigContext.ofNullable(configurationTrace.get().getConfiguration());    
  }
  
  private boolean isConfigurationManagedDomain(final URI domain) {
    // Only architecture, quality and requirement management count as configuration managed; a null
    // domain matches none and gives false.
    if (!Domain.ARCHITECTURE_MANAGEMENT.getURI().equals(domain) 
         && !Domain.QUALITY_MANAGEMENT.getURI().equals(domain) 
                 && !Domain.REQUIREMENT_MANAGEMENT.getURI().equals(domain)) {
      return false;
    }
    return true;
  }
  
  /**
   * Gets local resources, forwarding to the broker web resources location.
   * @param resource The relative URI within the broker web resources location
   * @return The response of the forwarded request for the given resource.
   */
  @GET
  @Path("/local/{resource:.+}")
  public Response getLocalResource(@PathParam("resource") final String resource) {
    // The pattern is built once per instance on first use; the synchronized setter checks null
    // again, so two concurrent first requests compute it only once.
    if (this.localStaticResourcesPattern == null) {
      setLocalStaticResourcesPattern();
    }
    // The pattern ends with '/' unless it is empty, so the resource is appended directly, e.g.
    // "/web/" + "img/a.png" gives "/web/img/a.png".
    return OslcRequests.of(request).forwardTo(localStaticResourcesPattern + resource, response);
  }
  
  /**
   * Normalizes the broker pattern to start and end with '/': "web" becomes "/web/", and "/web/" is
   * kept as is. An empty pattern gives "", and the resource path is then forwarded unchanged.
   */
  private synchronized void setLocalStaticResourcesPattern() {
    if(this.localStaticResourcesPattern == null) {
      String brokerPattern = Broker.getInstance().getWebResourcesPattern();
      if(Strings.isEmpty(brokerPattern)) {
        this.localStaticResourcesPattern = "";
      } else {
        StringBuilder sanitizedBrokerPattern = new StringBuilder(brokerPattern);
        // The pattern is not empty here, so reading its first and last characters is in range.
        if(sanitizedBrokerPattern.charAt(0) != '/') {
          sanitizedBrokerPattern.insert(0, '/');
        }
        if(sanitizedBrokerPattern.charAt(sanitizedBrokerPattern.length() - 1) != '/') {
          sanitizedBrokerPattern.append('/');
        }
        this.localStaticResourcesPattern = sanitizedBrokerPattern.toString();
      }
    }
  }
}
