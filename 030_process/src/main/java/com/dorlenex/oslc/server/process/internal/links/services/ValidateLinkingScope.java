/*
 * Screens, before a link is created, whether the resource named as linkingResource in a screening
 * context can be linked under the given linking type, service provider and optional configuration.
 * The constructor checks the required parameters and resolves the linking URI at once, so a
 * malformed URI or one from another context fails with a bad-request exception before call() runs.
 * call() first requires a friend for that URI that is both known and enabled, and throws if it is
 * not. It then fetches the resource and runs the range, artifact-type mapping, process-scheme and
 * service-provider checks in that order. The first failing check is returned as error feedback
 * inside a normal OK response; a resource that passes every check may have its compact URI
 * replaced by a correlator URI, and any global-configuration feedback is attached.
 */
package com.dorlenex.oslc.server.process.internal.links.services;

import com.dorlenex.oslc.app.jazz.internal.rm.DOORSFamily;
import com.dorlenex.oslc.app.jazz.internal.rm.DOORSNext;
import com.dorlenex.oslc.app.jazz.internal.rm.requests.GetCorrelatorCompactUri;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.process.LinkingType;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.ContainerFriendProvider;
import com.dorlenex.oslc.server.process.internal.LinkingArtifact;
import com.dorlenex.oslc.server.process.internal.LinkingResource;
import com.dorlenex.oslc.server.process.internal.OslcUriConverter;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicies;
import com.dorlenex.oslc.server.process.internal.types.ArtifactTypePolicies;
import com.dorlenex.oslc.server.process.internal.uriconverters.DOORSFamilyClientUriConverter;
import com.dorlenex.oslc.server.process.links.model.LinkingScopeValidation;
import com.dorlenex.oslc.server.process.links.model.LinkingScreeningContext;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.model.ResourceType;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicySet;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Throwables;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Perform preliminary checks to see if a link could be created based on a specified target and a linking context (linking resource, linking type, partial configuration).
 * <p>
 * The checks performed by this class are the following:
 * <ul>
 * <li>The target shall correspond to a OSLC resource that is one of the supported resource type.</li>
 * <li>Given a linking type, the target resource type must match the link type range.</li>
 * <li>The target resource shall not be disabled.</li>
 * <li>The target resource shall be linkable from the specified service provider.</li>
 * </ul>
 */
public class ValidateLinkingScope extends LinkingEndpoint {

   private static final Logger LOGGER = LoggerFactory.getLogger(ValidateLinkingScope.class);

   /**
    * Resolves the raw URL into the URI used for every later lookup. URIs that
    * DOORSFamilyClientUriConverter recognizes are converted against the service provider and
    * returned without the context check. Every other URI goes through OslcUriConverter and must
    * have the same context as the service provider. Both failure paths throw a bad-request
    * exception, so no instance is ever built around an unusable URI.
    */
   private static URI getLinkingUri(String url, URI serviceProvider, HttpServletRequest request) {
      try {
         URI uri = new URI(url);
         if (DOORSFamilyClientUriConverter.isConvertible(uri)) {
            return DOORSFamilyClientUriConverter.convert(uri, serviceProvider);
         }
         URI linkingUri = OslcUriConverter.convert(uri, request);
         // Uris.getContext is compared on both sides, so an artifact served from a different
         // context than the service provider is rejected as foreign rather than screened.
         if (!Uris.getContext(linkingUri).equals(Uris.getContext(serviceProvider))) {
            String message = NLS.bind(Messages.getInstance().LinkingScopeValidator_FOREIGN_ARTIFACT, url);
            OslcError error = OslcErrors.badRequest(Errors.LinkingScopeValidator_FOREIGN_ARTIFACT, message)
               .build();
            throw OslcResponses.of(error, LOGGER).buildException();
         }
         return linkingUri;
      } catch (URISyntaxException e) {
         // A URISyntaxException here comes only from parsing the raw URL; the message echoes the
         // URL so the caller can see which input was malformed.
         String message = NLS.bind(Messages.getInstance().LinkingScopeValidator_INVALID_LINKING_URI, url);
         OslcError error = OslcErrors.badRequest(Errors.LinkingScopeValidator_INVALID_LINKING_URI, message)
            .build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }
   }

   private final LinkingScreeningContext linkingContext;
   /**
    * Computed once in the constructor and reused by call() for both friend lookups and for
    * fetching the resource.
    */
   private final URI linkingUri;

   public ValidateLinkingScope(LinkingArtifact linkingArtifact, LinkingScreeningContext linkingContext,
      HttpServletRequest request, HttpHeaders headers) {
      super(linkingArtifact, request, headers);
      // The required parameters are checked before getLinkingUri runs, so a missing value is
      // reported by name instead of failing later inside URI conversion. The configuration is not
      // required, because call() wraps it with ConfigContext.ofNullable.
      String linkingResource = RequestParameters.requireNonNull(linkingContext.getLinkingResource(), "linkingResource");
      RequestParameters.requireNonNull(linkingContext.getServiceProvider(), "serviceProvider");
      RequestParameters.requireNonNull(linkingContext.getLinkingType(), "linkingType");
      this.linkingUri = getLinkingUri(linkingResource, linkingContext.getServiceProvider(), request);
      this.linkingContext = linkingContext;
   }

   /**
    * A resource that matches the context's service provider passes. Otherwise the check passes
    * only when the associated provider satisfies isDWAServiceProviderURI but not
    * isDWAModuleServiceProviderURI; such a provider accepts a resource that belongs to another
    * provider.
    */
   private boolean serviceProviderMatches(LinkingResource linkingResource, LinkingScreeningContext linkingContext) {
      URI associatedSP = linkingContext.getServiceProvider();
      if (linkingResource.matchesServiceProvider(associatedSP)) {
         return true;
      }
      return DOORSFamily.isDWAServiceProviderURI(associatedSP) && !DOORSFamily.isDWAModuleServiceProviderURI(associatedSP);
   }

   /**
    * Asks the correlator service for a replacement compact URI through a web-app client built from
    * the request. A 404 keeps the original URI, so the link can still proceed. Any other web error
    * is rethrown unchanged. A client runtime failure becomes a server error that carries the root
    * cause.
    */
   private URI getCorrelatorCompactUri(URI compactUri, HttpServletRequest request) {
      return WebAppResourceRequest.call(request, client -> {
         try {
            return new GetCorrelatorCompactUri(compactUri, client).call();
         } catch (ClientWebException e) {
            if (e.getResponse().getStatusCode() == 404) {
               LOGGER.debug("Correlator service NOT FOUND. CLM <= 6.0.6.1 is assumed.");
               return compactUri;
            }
            throw e;
         } catch (ClientRuntimeException e) {
            Throwable cause = Throwables.getRootCause(e);
            String message = Messages.getInstance().LinkingScopeValidator_UNAVAILABLE_LEGACY_COMPACT;
            OslcError error = OslcErrors.serverError(Errors.LinkingScopeValidator_UNAVAILABLE_LEGACY_COMPACT, message)
               .cause(cause)
               .build();
            throw OslcResponses.of(error, LOGGER).buildException();
         }
      });
   }

   /**
    * Returns false at once when the container has no scheme policies. Otherwise it returns true as
    * soon as any one of the resource's RDF types has linking disabled, for this friend, on the
    * link type's property definition.
    */
   private boolean isLinkTypeSchemeDisabledForLinkingResource(LinkType linkType, LinkingResource resource, Friend friend, ContainerFriendProvider containerFriendProvider) {
      ProcessSchemePolicySet policies = containerFriendProvider.getProcessSchemePolicySet();
      if (policies.isEmpty()) {
         return false;
      }
      return resource.getRdfTypes().stream().anyMatch(
         resourceType -> ProcessSchemePolicies.isLinkingDisabled(friend, resourceType, linkType.getPropertyDefinition(), policies));
   }

   /**
    * Returns true when no target type is in the resource's range. With an empty targetTypes
    * collection the loop never runs, so the result is true and the range check fails.
    */
   private boolean noneMatchRange(LinkingResource linkingResource, Collection<ResourceType> targetTypes) throws LinkingTypesStoreException {
      for (ResourceType targetType : targetTypes) {
         if (linkingResource.matchesRange(targetType)) {
            return false;
         }
      }
      return true;
   }

   /**
    * The friend checks throw exceptions, but every screening failure after the resource is fetched
    * is reported as error feedback in an OK response. The order also matters: a range mismatch is
    * reported ahead of any mapping, scheme or service-provider problem.
    */
   @Override
   public Response call() throws LinkingTypesStoreException {
      Messages msgs = Messages.getInstance();
      ConfigContext configuration = ConfigContext.ofNullable(linkingContext.getConfiguration());
      LinkingType linkingType = LinkingType.of(linkingContext.getLinkingType(), linkingArtifact.getArtifact());
      ContainerFriendProvider containerFriendProvider = getContainerFriends();

      // The delegate lookup tells whether any friend serves the URI at all. The provider's own
      // lookup below then decides whether that friend can be used; an empty result there is
      // reported as a disabled friend rather than a missing one.
      Optional<Friend> resourceFriend = containerFriendProvider.getDelegate().getFriend(linkingUri);
      if (!resourceFriend.isPresent()) {
         throw OslcResponses.of(PostLinkingScope.missingFriendError(msgs), LOGGER).buildException();
      }
      resourceFriend = containerFriendProvider.getFriend(linkingUri);
      if (!resourceFriend.isPresent()) {
         throw OslcResponses.of(PostLinkingScope.disabledFriendError(msgs), LOGGER).buildException();
      }
      Friend friend = resourceFriend.get();

      // The fetch happens only after a usable friend is found, so no remote call is made for URIs
      // that no friend serves.
      LinkingResource linkingResource = new GetLinkingResource(linkingUri, configuration, request).call();

      // The range, artifact-type mapping and scheme checks apply only when the linking type
      // resolves to a link type. Without one, only the service-provider check below runs.
      Optional<LinkType> linkType = linkingType.getLinkType();
      if (linkType.isPresent()) {
         if (noneMatchRange(linkingResource, linkingType.getTargetTypes())) {
            String message = msgs.LinkingScopeValidator_RANGE_MISMATCH;
            return OslcResponses.ok(new LinkingScopeValidation(linkingResource.getCompact(), Feedback.error(message)))
               .build(request, headers);
         }
         // The lambda returns a message only when the artifact's mapping disables linking for this
         // property definition; null from the helper therefore means either that no mapping
         // applies or that linking is allowed.
         String msg = ArtifactTypePolicies.ifImplementedAndApplicableOn(linkingArtifact.getArtifact(), mapping -> {
            if (ArtifactTypePolicies.isLinkingDisabled(linkType.get().getPropertyDefinition(), mapping)) {
               return msgs.LinkingScopeValidator_ARTIFACT_TYPE_MAPPING_DISABLED;
            }
            return null;
         });
         if (msg != null) {
            return OslcResponses.ok(new LinkingScopeValidation(linkingResource.getCompact(), Feedback.error(msg)))
               .build(request, headers);
         }
         if (isLinkTypeSchemeDisabledForLinkingResource(linkType.get(), linkingResource, friend, containerFriendProvider)) {
            String message = msgs.LinkingScopeValidator_SCHEME_DISABLED;
            return OslcResponses.ok(new LinkingScopeValidation(linkingResource.getCompact(), Feedback.error(message)))
               .build(request, headers);
         }
      }

      if (!serviceProviderMatches(linkingResource, linkingContext)) {
         String message = msgs.LinkingScopeValidator_SP_MISMATCH;
         return OslcResponses.ok(new LinkingScopeValidation(linkingResource.getCompact(), Feedback.error(message)))
            .build(request, headers);
      }

      // Only resources whose service provider satisfies isPublisherOf get the correlator lookup.
      // The compact is changed in place, so the responses below carry the replaced about URI.
      if (DOORSNext.isPublisherOf(linkingResource.getServiceProvider())) {
         Compact compact = linkingResource.getCompact();
         compact.setAbout(getCorrelatorCompactUri(compact.getAbout(), request));
      }

      // Global-configuration feedback is returned together with the compact, so a caller still
      // receives the resource's details alongside that feedback.
      Optional<Feedback> gcFeedback = linkingResource.getGlobalConfigurationFeedback();
      if (gcFeedback.isPresent()) {
         return OslcResponses.ok(new LinkingScopeValidation(linkingResource.getCompact(), gcFeedback.get()))
            .build(request, headers);
      }

      // Reached only when every check passes and there is no global-configuration feedback; the
      // response then holds the compact alone.
      return OslcResponses.ok(new LinkingScopeValidation(linkingResource.getCompact())).build(request, headers);
   }

}
