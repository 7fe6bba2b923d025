/*
 * Serves the Compact (preview) of a linked resource for a linking artifact and decorates the
 * response with link-handling hints. call() first checks the friend's scheme policy to see whether
 * the Compact may only be fetched on explicit user request. It then fetches the Compact through a
 * client request, turning remote 404 (with a config context) and 406 replies into OSLC errors, and
 * sets the appearance and on-demand headers. When the link lacks a configuration context, it may
 * attach a warning feedback. Policy and GC-association answers are memoized in static caches
 * shared by all instances, and each cache is locked while it is read and filled; subclasses supply
 * the hint and warning texts.
 */
package com.dorlenex.oslc.server.process.internal.links.services;

import com.dorlenex.oslc.app.jazz.model.GlobalConfigurationAware;
import com.dorlenex.oslc.app.jazz.model.JazzProcess;
import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.app.jazz.requests.GetGlobalConfigurationFriend;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.Friends;
import com.dorlenex.oslc.client.requests.GetCompact;
import com.dorlenex.oslc.client.requests.cache.ServiceProviderCache;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.OslcResponses.OslcResponseBuilder;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.model.DorlenexFeedback;
import com.dorlenex.oslc.server.oauth.RedirectOAuthException;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.LinkingType;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.LinksAppearanceStore;
import com.dorlenex.oslc.server.process.internal.ContainerFriendProvider;
import com.dorlenex.oslc.server.process.internal.LinkingArtifact;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.internal.preview.PreviewCustomizer;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.scheme.model.FriendPolicy;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;
import com.dorlenex.solstice.core.util.Throwables;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.net.URI;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the hint text for a Compact missing in a configuration context and the warning
 * text for a link lacking a context.
 */
public abstract class GetLinkCompact extends LinkingEndpoint {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(GetLinkCompact.class);
    
    /**
     * Cache of Boolean, indicating whether a container is associated with any GC enabled project,
     * keyed by container ID and linking group.
     */
    private static final Cache<String, Boolean> GC_ASSOCIATED_PROJECTS_CACHE = Caches.projectGcAssociations();
    
    /**
     * Keyed by container ID and the identifier of the friend serving the link, or an empty
     * identifier when no friend matches; the value is whether link appearance is disabled.
     */
    private static final Cache<Map.Entry<String, String>, Boolean> LINK_APPEARANCE_CACHE = Caches.linkAppearanceEnabled();
    /**
     * Same key as the appearance cache; the value is whether the friend's scheme policy demands
     * on-demand Compact fetching.
     */
    private static final Cache<Map.Entry<String, String>, Boolean> COMPACT_ON_DEMAND_CACHE = Caches.linkCompactOnDemand();

    /**
     * A true from either source wins: the scheme policy is checked first and the global store
     * second; a null policy flag counts as false.
     */
    private static boolean isLinkAppearanceDisabled(Optional<FriendPolicy> friendPolicy) {
        boolean isLinkAppearanceSchemeDisabled = friendPolicy.isPresent() &&
                Boolean.TRUE.equals(friendPolicy.get().isLinkAppearanceDisabled());
        
        // If the store cannot be read, only the scheme policy decides, so a store failure alone
        // never disables link appearance; with no policy and a failing store the result is false.
        try {
            if (isLinkAppearanceSchemeDisabled || LinksAppearanceStore.isLinksAppearanceDisabled())
                return true;
        } catch (SettingStoreException e) {
            LOGGER.warn("Could not determine whether link appearance was disabled by the store", e);
            return isLinkAppearanceSchemeDisabled;
        }
        
        return false;
    }
    
    /**
     * The lock is held while the value is computed, so each key is computed once, but concurrent
     * lookups for any key wait on each other; a store setting cached here is seen changed only
     * once the cache no longer holds the entry.
     */
    private static boolean isLinkAppearanceDisabled(String container, Optional<Friend> friend, ContainerFriendProvider friendProvider) {
        Map.Entry<String, String> cacheKey = new AbstractMap.SimpleEntry<>(container, friend.map(Friend::getIdentifier).orElse(""));
        Boolean isLinkAppearanceDisabled;
        synchronized (LINK_APPEARANCE_CACHE) {
            isLinkAppearanceDisabled = LINK_APPEARANCE_CACHE.getIfPresent(cacheKey);
            if (isLinkAppearanceDisabled == null) {
                // With no friend, the flatMap yields no policy and only the store setting counts.
                isLinkAppearanceDisabled = isLinkAppearanceDisabled(friend.flatMap(friendProvider.getProcessSchemePolicySet()::getFriendPolicy));
                LINK_APPEARANCE_CACHE.put(cacheKey, isLinkAppearanceDisabled);
            }
        }
        return isLinkAppearanceDisabled;
    }
    
    /**
     * True only when a friend exists, its scheme policy is found, and the policy flag is exactly
     * TRUE; a null flag or a missing friend gives false, and that result is cached too.
     */
    private static boolean mustFetchCompactOnDemand(String container, Optional<Friend> friend, ContainerFriendProvider friendProvider) {
        
        Map.Entry<String, String> cacheKey = new AbstractMap.SimpleEntry<>(container, friend.map(Friend::getIdentifier).orElse(""));
        Boolean mustFetchCompactOnDemand;
        synchronized (COMPACT_ON_DEMAND_CACHE) {
            mustFetchCompactOnDemand = COMPACT_ON_DEMAND_CACHE.getIfPresent(cacheKey);
            if (mustFetchCompactOnDemand == null) {
                Optional<FriendPolicy> friendPolicy = friend.flatMap(friendProvider.getProcessSchemePolicySet()::getFriendPolicy);
                mustFetchCompactOnDemand = friendPolicy.isPresent() && Boolean.TRUE.equals(friendPolicy.get().isCompactFetchedOnDemand());
                COMPACT_ON_DEMAND_CACHE.put(cacheKey, mustFetchCompactOnDemand);
            }
        }
        return mustFetchCompactOnDemand;
    }
    
    protected final URI link;
    protected final LinkingType linkingType;
    /**
     * Parsed from the requestedByUser query parameter; a missing parameter or any value other than
     * "true" (ignoring case) yields false.
     */
    private final boolean requestedByUser;
    
    protected GetLinkCompact(URI link, URI linkingType, LinkingArtifact linkedArtifact, HttpServletRequest request, HttpHeaders headers) throws LinkingTypesStoreException {
        
        super(linkedArtifact, request, headers);
        
        // The null check must come before LinkingType.forLinkCompact so that resolution never
        // receives a null linking type.
        RequestParameters.requireNonNull(linkingType, "linkingType");
        this.requestedByUser = Boolean.parseBoolean(request.getParameter("requestedByUser"));
        this.linkingType = LinkingType.forLinkCompact(linkingType, linkedArtifact.getArtifact());
        this.link = RequestParameters.requireNonNull(link, "url");
    }
    
    /**
     * The returned text, if any, is appended after a space to the generic not-found description.
     */
    protected abstract Optional<String> getMissingCompactInContextHint(URI link, ApplicationArtifact sourceArtifact, ApplicationContainer sourceProject,
            LinkingType linkingType);

    /**
     * Builds a 404 OSLC error that keeps the remote failure, for a link that names a configuration
     * context the remote side could not resolve.
     */
    private WebApplicationException missingCompactInContextException(ClientWebException e) {
        Messages messages = Messages.getInstance();
        String message = messages.GetLinkCompact_NOT_FOUND_IN_CONTEXT;
        StringBuilder sb = new StringBuilder(messages.GetLinkCompact_NOT_FOUND_IN_CONTEXT_DESCRIPTION);
        Optional<String> hint = getMissingCompactInContextHint(link, linkingArtifact.getArtifact(), linkingArtifact.getContainer(), linkingType);
        if (hint.isPresent()) {
            sb.append(' ');
            sb.append(hint.get());
        }

        OslcError error = OslcErrors.notFound(Errors.GetLinkCompact_NOT_FOUND_IN_CONTEXT, message)
                    .description(sb.toString())
                    .remoteError(e)
                    .build();
        return OslcResponses.of(error, LOGGER).buildException();
    }

    /**
     * Maps a remote 406 to a local 406 error, keeping the remote failure as cause.
     */
    private WebApplicationException compactNotProvidedException(ClientWebException e) {
        Messages messages = Messages.getInstance();
        OslcError error = OslcErrors.status(Status.NOT_ACCEPTABLE, Errors.GetLinkCompact_NOT_PROVIDED, messages.GetLinkCompact_NOT_PROVIDED)
                .description(messages.GetLinkCompact_NOT_PROVIDED_DESCRIPTION)
                .remoteError(e)
                .build();
        return OslcResponses.of(error, LOGGER).buildException();
    }
    
    /**
     * One ServiceProvider object is reused and its publisher and GC flag are overwritten on each
     * pass, so only the current URI's data is tested. The first provider whose linking artifact is
     * GC aware ends the loop with true. Failing URIs are logged and skipped, and an empty
     * collection gives false.
     */
    private boolean isAnyProjectConfigurationEnabled(Collection<URI> serviceProviderUris) {
        return WebAppResourceRequest.call(request, (client) -> {
            ServiceProvider serviceProvider = new ServiceProvider();
            ServiceProviderCache cache = ServiceProviderCache.getInstance();
            for (URI spUri : serviceProviderUris) {
                try {
                    serviceProvider.setPublisher(cache.getPublisher(client, spUri).orElse(null));
                    JazzProcess.setGlobalConfigurationAware(serviceProvider, cache.getGlobalConfigurationAware(client, spUri));
                    if (GlobalConfigurationAware.forLinkingArtifactOf(serviceProvider) == GlobalConfigurationAware.YES)
                        return true;
                } catch (RuntimeException e) {
                    String errorMessage = "Could not determine if application is GC enabled: " + spUri;
                    // A failure caused by an OAuth redirect only means no session exists yet, so
                    // it is logged at debug level instead of warn.
                    if (e instanceof ClientRuntimeException
                            && Throwables.getCauseInChain(e, RedirectOAuthException.class).isPresent()) {
                        LOGGER.debug("{} as there's no OAuth session yet.", errorMessage);
                    } else {
                        LOGGER.warn(errorMessage, e);
                    }
                }
            }
            return false;
        });
    }

    /**
     * Gathers the distinct service provider URIs of associations matching this linking type; the
     * set drops duplicates, and with no match no remote call is made.
     */
    private boolean isProjectAssociatedWithAnyGCEnabledProject() throws LinkingTypesStoreException {
        Collection<URI> linkProjects = new HashSet<>();
        for (ProjectAreaAssociation association : getAssociations()) {
            if (linkingType.corresponds(association))
                linkProjects.add(association.getServiceProvider().getAbout());
        }
        if (linkProjects.isEmpty()) {
            return false;
        }
        return isAnyProjectConfigurationEnabled(linkProjects);
    }

    protected abstract String getMissingContextWarningMessage(Compact compact, ApplicationArtifact sourceArtifact,
            ApplicationContainer sourceProject,LinkingType linkingType) throws Exception;
    
    /**
     * Returns the subclass warning only when the container is associated with a GC-enabled
     * project; any exception, including one from the subclass, is logged and gives an empty
     * result, as does a null message.
     */
    private Optional<String> getMissingContextWarning(Compact compact) {
        try {
            Boolean isProjectGCAssociated;
            synchronized (GC_ASSOCIATED_PROJECTS_CACHE) {
                // Key example: container "p1" and linking group "g" give "p1:g", so all links of
                // the same group in a container share one remote check.
                String cacheKey = linkingArtifact.getContainer().getId() + ':' + linkingType.getLinkingGroup();
                isProjectGCAssociated = GC_ASSOCIATED_PROJECTS_CACHE.getIfPresent(cacheKey);
                if (isProjectGCAssociated == null) {
                    isProjectGCAssociated = isProjectAssociatedWithAnyGCEnabledProject();
                    GC_ASSOCIATED_PROJECTS_CACHE.put(cacheKey, isProjectGCAssociated);
                }
            }
            if (Boolean.TRUE.equals(isProjectGCAssociated))
                return Optional.ofNullable(getMissingContextWarningMessage(compact, linkingArtifact.getArtifact(),
                        linkingArtifact.getContainer(), linkingType));
        } catch (Exception e) {
            LOGGER.error("Could not determine whether GC is misconfigured for Compact of {}", compact.getAbout(), e);
        }
        
        return Optional.empty();
    }

    /**
     * A link counts as GC only if a friend serves it and that friend yields a global configuration
     * friend.
     */
    private boolean isGcUri(URI uri, ContainerFriendProvider friendProvider) {
        Optional<Friend> linkFriend = friendProvider.getDelegate().getFriend(uri);
        if (!linkFriend.isPresent())
            return false;
        
        return new GetGlobalConfigurationFriend(Friends.createFriendProvider(linkFriend.get())).call()
                .isPresent();
    }
    
    /**
     * Order matters: the on-demand policy is enforced before any remote fetch, and the Compact is
     * fetched before headers and feedback are set on it.
     */
    @Override
    public Response call() throws LinkingTypesStoreException {

        ContainerFriendProvider friendProvider = getContainerFriends();
        Optional<Friend> friend = friendProvider.getDelegate().getFriend(link);
        boolean mustFetchCompactOnDemand = mustFetchCompactOnDemand(linkingArtifact.getContainer().getId(), friend, friendProvider);
        // Without an explicit user request under an on-demand policy, a 409 is returned with the
        // header set to true, so the client can retry with requestedByUser=true.
        if (!requestedByUser && mustFetchCompactOnDemand) {
            String message = "The OSLC scheme only grants accessing a Compact for this friend when actively requested by the user.";
            OslcError error = OslcErrors.status(Status.CONFLICT, Errors.GetLinkCompact_FETCH_ON_DEMAND, message)
                .build();
            throw OslcResponses.of(error, LOGGER)
                .header("X-com-dorlenex-fetch-compacts-on-demand", mustFetchCompactOnDemand)
                .buildException();
        }

        // A 404 is mapped to the in-context error only when the link carries a configuration
        // context; a 404 without one and any other status are rethrown as they are.
        Compact compact = WebAppResourceRequest.call(request, (client) -> {
            try {
                return new GetCompact(client, link).get();
            } catch (ClientWebException e) {
                if (e.getResponse().getStatusCode() == Status.NOT_FOUND.getStatusCode()
                        && ConfigContext.from(link).isPresent())
                    throw missingCompactInContextException(e);
                else if (e.getResponse().getStatusCode() == Status.NOT_ACCEPTABLE.getStatusCode())
                    throw compactNotProvidedException(e);
                throw e;
            }
        });

        // Customization receives null when no friend serves the link.
        PreviewCustomizer.customize(compact, friend.orElse(null));
        boolean isLinkAppearanceDisabled = isLinkAppearanceDisabled(linkingArtifact.getContainer().getId(), friend, friendProvider);
        OslcResponseBuilder responseBuilder = OslcResponses.ok(compact)
                .header("X-com-dorlenex-prevent-link-appearance", isLinkAppearanceDisabled);
        
        // Also sent on success, so the client learns the policy even for a fetch that was allowed.
        responseBuilder.header("X-com-dorlenex-fetch-compacts-on-demand", mustFetchCompactOnDemand);
        
        // The warning is added to the Compact as an extended feedback property only when the link
        // lacks a context it is expected to carry.
        if (isConfigContextMissing(friendProvider)) {
            Optional<String> missingContextWarning = getMissingContextWarning(compact);
            if (missingContextWarning.isPresent()) {
                Feedback feedback = Feedback.warning(missingContextWarning.get());
                Resources.setExtendedProperty(compact, DorlenexFeedback.qname("http://www.dorlenex.com/ns/feedback#feedback"), feedback);
            }
        }
        
        // Built against the request and headers so that the response can follow what the client
        // asked for.
        return responseBuilder.build(request, headers);
    }

    /**
     * Decision chain: a link carrying a config context or served by a GC friend needs none, and
     * neither does an unknown link type. For a change management source range, only links whose
     * property has a deliverable type are expected to carry a context; any other source namespace
     * counts as missing.
     */
    private boolean isConfigContextMissing(ContainerFriendProvider friendProvider) throws LinkingTypesStoreException {
        if (ConfigContext.from(link).isPresent())
            return false;
        
        if (isGcUri(link, friendProvider))
            return false;
        
        Optional<LinkType> linkType = linkingType.getLinkType();
        if (!linkType.isPresent()) {
            return false;
        }
        // The source range is parsed as a QName and only its namespace URI is compared below.
        String sourceNamespace = Namespace.parseQName(linkType.get().getSourceRange().toString()).getNamespaceURI();
        // For change management sources, only links to deliverables are expected to carry a config context
        if ("http://open-services.net/ns/cm#".equals(sourceNamespace)) {
            return LinkType.getDeliverableType(linkType.get().getPropertyDefinition()).isPresent();
        }
        return true;
    }


}
