/*
 * Works out which container scopes, each holding link types, can serve a link from the request's
 * artifact to one of the posted target URIs. The first target that resolves sets the candidate
 * scopes, taken from the project area associations of the artifact's container. The scopes then
 * pass through a fixed series of filters: friend definitions, enabled friends, optional artifact
 * type mapping, linking scheme, and the subclass hook customizeScopes. A filter that leaves
 * nothing ends the request with an error. When a requested linking type drops out along the way, a
 * warning is added, and only the first such warning is kept.
 */
package com.dorlenex.oslc.server.process.internal.links.services;

import com.dorlenex.oslc.app.jazz.internal.rm.DOORSFamily;
import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.core.nls.Article;
import com.dorlenex.oslc.server.core.nls.Term;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.LinkingType;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStore;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStoreException;
import com.dorlenex.oslc.server.process.internal.ContainerFriendProvider;
import com.dorlenex.oslc.server.process.internal.LinkingArtifact;
import com.dorlenex.oslc.server.process.internal.LinkingResource;
import com.dorlenex.oslc.server.process.internal.OslcUriConverter;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.internal.types.ArtifactTypePolicies;
import com.dorlenex.oslc.server.process.links.model.ContainerScope;
import com.dorlenex.oslc.server.process.links.model.LinkingRawResources;
import com.dorlenex.oslc.server.process.links.model.LinkingScope;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.model.ResourceType;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.IResource;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply customizeScopes, the last filter that call() applies, and inherit the whole
 * resolution and filtering sequence.
 */
public abstract class PostLinkingScope extends LinkingEndpoint {

    private static final Logger LOGGER = LoggerFactory.getLogger(PostLinkingScope.class);
    /**
     * Key and value of the oslc:usage extended property that marks the requested link type as the
     * default one in the response.
     */
    private static final QName PROPERTY_USAGE = Namespace.parseQName("http://open-services.net/ns/core#usage");
    private static final URI DEFAULT_USAGE = URI.create("http://open-services.net/ns/core#default");

    /**
     * Never null and never empty once the constructor returns.
     */
    private final LinkingRawResources linkingRawResources;

    private static List<URI> getLinkingResourceUris(LinkingRawResources resources) {
        List<URI> linkingResources = new ArrayList<>(resources.getLinkingResources().length);
        for (String linkingResource : resources.getLinkingResources()) {
            try {
                URI uri = new URI(linkingResource);
                if (uri.getScheme() == null) {
                    LOGGER.trace("'{}' relative linking resource ignored", linkingResource);
                    continue;
                }
                linkingResources.add(uri);
                LOGGER.trace("'{}' linking resource URI added", linkingResource);
            } catch (URISyntaxException e) {
                LOGGER.trace("'{}' bad formed URI ignored", linkingResource);
            }
        }
        return linkingResources;
    }
    
    /**
     * Reported with status 409 when no scope survives the friend-definition filter in call().
     */
    static OslcError missingFriendError(Messages msgs) {
        return OslcErrors.status(Status.CONFLICT, Errors.PostLinkingScope_MISSING_FRIEND, msgs.PostLinkingScope_MISSING_FRIEND).build();
    }
    
    /**
     * Reported with status 409 when scopes survive the friend-definition filter but none survives
     * the enabled-friend filter.
     */
    static OslcError disabledFriendError(Messages msgs) {
        return OslcErrors.status(Status.CONFLICT, Errors.PostLinkingScope_DISABLED_FRIEND, msgs.PostLinkingScope_DISABLED_FRIEND).build();
    }
    
    protected PostLinkingScope(LinkingArtifact linkingArtifact, LinkingRawResources linkingRawResources, HttpServletRequest request, HttpHeaders headers) {
        super(linkingArtifact, request, headers);
        
        this.linkingRawResources = Objects.requireNonNull(linkingRawResources, "linkingRawResources cannot be null");
        // An empty value is passed on as null, so RequestParameters.requireNonNull treats empty
        // raw resources the same as an absent parameter.
        RequestParameters.requireNonNull(linkingRawResources.isEmpty() ? null : linkingRawResources, "linkingRawResources");
    }

    /**
     * Used for DOORS client and DWA targets, which are never resolved to a service provider. Each
     * association of the container whose service provider URI is a DWA one is passed to
     * scopeAssociation, and the link types are not narrowed by range.
     */
    private Map<URI, ContainerScope> getScopeForDoorsAssociatedProjects(ApplicationContainer container) throws ProjectAreaAssociationStoreException, LinkingTypesStoreException {
        
        Map<URI, ContainerScope> containerScopes = new HashMap<>();
        
        ProjectAreaAssociationStore store = ProjectAreaAssociationStore.getInstance();
        for (ProjectAreaAssociation association : store.getAssociations(container.getId())) {
            URI spUri = association.getServiceProvider().getAbout();
            if (DOORSFamily.isDWAServiceProviderURI(spUri)) {
                scopeAssociation(association, containerScopes, IResource::getAbout);
            }
        }
        return containerScopes;
    }
    
    /**
     * Takes only the associations whose service provider matches the resolved target, then keeps
     * in each scope just the link types whose target range accepts the target's RDF types.
     */
    private Map<URI, ContainerScope> getScopesForLinkingResource(LinkingResource linkingResource, ApplicationContainer container) throws ProjectAreaAssociationStoreException, LinkingTypesStoreException {

        Map<URI, ContainerScope> containerScope = new HashMap<>();

        ProjectAreaAssociationStore associationStore = ProjectAreaAssociationStore.getInstance();
        for (ProjectAreaAssociation association : associationStore.getAssociations(container.getId())) {
            URI spUri = association.getServiceProvider().getAbout();
            if (linkingResource.matchesServiceProvider(spUri)) {
                scopeAssociation(association, containerScope, IResource::getAbout);
            }
        }

        // filter out link types that don't match range
        for (ContainerScope scope : containerScope.values()) {
            // A scope can end up with zero link types here. It stays in the map so call() can tell
            // a range mismatch apart from having no associations at all.
            List<LinkType> linkTypes = new ArrayList<>();
            for (LinkType linkType : scope.getLinkTypes()) {
                if (linkingResource.matchesRange(linkType.getTargetRange())) {
                    linkTypes.add(linkType);
                }
            }
            scope.setLinkTypes(linkTypes.toArray(size -> new LinkType[size]));
        }
        
        return containerScope;
        
    }
    
    /**
     * Returns false when no linking type was requested or recognised, so no warning follows.
     * Otherwise it returns true when no link type in any scope matches, which also holds for an
     * empty collection.
     */
    private boolean isLinkingTypeMissingInScopes(Optional<LinkingType> linkingType, Collection<ContainerScope> scopes) {
        if (!linkingType.isPresent()) {
            return false;
        }
        return scopes.stream().noneMatch(scope -> Arrays.stream(scope.getLinkTypes()).anyMatch(linkingType.get()::matches));
    }
    
    /**
     * Does nothing when no linking type is present. Link types that match get the default usage.
     * The others lose oslc:usage only if its value is the default, so any other usage value is
     * kept.
     */
    private void applyDefaultLinkTypeToScopes(Optional<LinkingType> optionalLinkingType, Collection<ContainerScope> scopes) {
        optionalLinkingType.ifPresent(linkingType -> {
            scopes.forEach(scope -> {
                Arrays.stream(scope.getLinkTypes()).forEach(linkType -> {
                    if (linkingType.matches(linkType)) {
                        // mark the requested link type as the default one through oslc:usage
                        Resources.setExtendedProperty(linkType, PROPERTY_USAGE, DEFAULT_USAGE);
                    } else if (linkType.getExtendedProperties() != null) {
                        // remove default usage for other link types, if it was present
                        linkType.getExtendedProperties().remove(PROPERTY_USAGE, DEFAULT_USAGE);
                    }
                });
            });
        });
    }
    
    @Override
    public Response call() throws LinkingTypesStoreException {

        Messages msgs = Messages.getInstance();

        List<URI> linkingResourceUris = getLinkingResourceUris(linkingRawResources);
        if (linkingResourceUris.isEmpty()) {
            String message = msgs.PostLinkingScope_INVALID_RESOURCES;
            final OslcError error = OslcErrors.badRequest(Errors.PostLinkingScope_INVALID_RESOURCES, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        
        // LinkingType.of may return null for an unknown type. That gives an empty Optional, so the
        // request goes on as if no type had been sent.
        Optional<URI> rawLinkingType = Optional.ofNullable(linkingRawResources.getLinkingType());
        Optional<LinkingType> linkingType;
        if (rawLinkingType.isPresent()) {
            linkingType = Optional.ofNullable(LinkingType.of(rawLinkingType.get(), linkingArtifact.getArtifact()));
        } else {
            linkingType = Optional.empty();
        }

        // Stays empty if every target URI fails to resolve. The checks after the loop then report
        // either the first failure or unknown resources.
        Map<URI, ContainerScope> containerScopes = Collections.emptyMap();
        // Stays null on the DOORS path, which skips the range-based warning further down.
        LinkingResource linkingResource = null;
        WebApplicationException cause = null;
        // the first resolvable link target determines the container scopes
        for (URI uri : linkingResourceUris) {
            try {
                // DOORS client and DWA URIs skip conversion and service provider lookup; their
                // scopes come from every DWA association of the container.
                if (DOORSFamily.isClientURI(uri) || DOORSFamily.isDWAURI(uri)) {
                    containerScopes = getScopeForDoorsAssociatedProjects(linkingArtifact.getContainer());
                }
                else {
                    // before anything else, convert it using related URI converter policy (if any)
                    uri = OslcUriConverter.convert(uri, request);

                    // get service provider
                    ServiceProvider provider = new GetLinkingServiceProvider(uri, request).call();
                    
                    // get rdf types
                    Collection<URI> rdfTypes = GetLinkingResource.getRdfTypes(uri, request);

                    // build the minimum linking resource for later checks
                    linkingResource = new LinkingResource(uri, rdfTypes, provider);
                    
                    containerScopes = getScopesForLinkingResource(linkingResource, linkingArtifact.getContainer());
                }
                // Only the first target that resolves counts; any later URIs are never examined.
                break;
            } catch (ProjectAreaAssociationStoreException e) {
                // A failing association store stops the request at once with a server error, and
                // no further targets are tried.
                String projectTerm = Article.PARTITIVE.singular(Term.PROJECT);
                String message = NLS.bind(msgs.LinkingEndpoint_UNAVAILABLE_ASSOCIATIONS, new Object[] { projectTerm });
                final OslcError error = OslcErrors.serverError(Errors.PostLinkingScope_UNAVAILABLE_ASSOCIATIONS, message).build();
                throw OslcResponses.of(error, LOGGER).buildException();
            } catch (URISyntaxException e) {
                // A malformed converted URI just moves on to the next target without recording a
                // cause.
                LOGGER.trace("'{}' bad formed URI ignored", uri);
            } catch (WebApplicationException e) {
                // check authorization
                if (e.getResponse().getStatus() == Status.UNAUTHORIZED.getStatusCode()) {
                    throw e;
                }
                // Only the first failure is kept. It is thrown later only if no scope remains, so
                // one good target outweighs earlier failures.
                if (cause == null) {
                    // keep the first encountered exception
                    cause = e;
                }
                LOGGER.trace("'{}' unresolvable resource URI", uri, e);
            }            
        }
        
        // remove from the collection the container scopes with an empty array of link types
        boolean associationsExist = !containerScopes.values().isEmpty();
        containerScopes.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        if (containerScopes.isEmpty()) {
            // no container scope is available
            if (cause != null) {
                // A resolution failure takes precedence over the range-mismatch and
                // unknown-resources errors.
                throw cause;
            }

            if (associationsExist) {
                String message = msgs.PostLinkingScope_MISMATCH_RANGE;
                final OslcError error = OslcErrors.badRequest(Errors.PostLinkingScope_MISMATCH_RANGE, message).build();
                throw OslcResponses.of(error, LOGGER).buildException();
            } else {
                String projectTerm = Article.DEFINITE.singular(Term.PROJECT);
                String message = NLS.bind(msgs.PostLinkingScope_UNKNOWN_RESOURCES, new Object[] { projectTerm });
                final OslcError error = OslcErrors.badRequest(Errors.PostLinkingScope_UNKNOWN_RESOURCES, message).build();
                throw OslcResponses.of(error, LOGGER).buildException();                
            }
        }
        
        // Holds at most one warning and its advice. Every later check requires the feedback to be
        // empty, so the earliest stage that loses the requested linking type is the one reported.
        Feedback feedback = new Feedback();

        // The requested type is missing before any filter runs. If the resolved target fits the
        // type's target types, the project lacks that link type; otherwise the type does not suit
        // this target.
        if (isLinkingTypeMissingInScopes(linkingType, containerScopes.values())) {
            if (linkingResource != null && anyMatchRange(linkingResource, linkingType.get().getTargetTypes())) {
                final String projectTermDefinite = Article.DEFINITE.singular(Term.PROJECT);
                final String projectTermPartitive = Article.PARTITIVE.singular(Term.PROJECT);
                feedback.addWarning(NLS.bind(msgs.PostLinkingScope_MISSING_LINKTYPE, new Object[] { projectTermDefinite }))
                    .addInfo(NLS.bind(msgs.PostLinkingScope_MISSING_LINKTYPE_ADVICE, new Object[] { projectTermPartitive }));
            }
            else {
                feedback.addWarning(msgs.PostLinkingScope_WRONG_LINK_TYPE);
            }
        }
        
        ContainerFriendProvider containerFriendsProvider = getContainerFriends();
        // The first friend pass uses the provider's delegate, and the second pass below uses the
        // provider itself. An empty result after each pass has its own 409 error, so the two
        // causes stay distinguishable.
        filterScopes(containerScopes, scopes -> scopeFriends(scopes, containerFriendsProvider.getDelegate()));

        if (containerScopes.isEmpty()) {
            throw OslcResponses.of(missingFriendError(msgs), LOGGER).buildException();
        }
        if (feedback.isEmpty() && isLinkingTypeMissingInScopes(linkingType, containerScopes.values())) {
            feedback.addWarning(msgs.PostLinkingScope_UNFRIENDED_LINKTYPE).addInfo(msgs.PostLinkingScope_UNFRIENDED_LINKTYPE_ADVICE);
        }
        
        // Runs on what the delegate pass left, so the warnings follow the order in which the
        // scopes were removed.
        filterScopes(containerScopes, scopes -> scopeFriends(scopes, containerFriendsProvider));

        if (containerScopes.isEmpty()) {
            throw OslcResponses.of(disabledFriendError(msgs), LOGGER).buildException();
        }
        if (feedback.isEmpty() && isLinkingTypeMissingInScopes(linkingType, containerScopes.values())) {
            feedback.addWarning(msgs.PostLinkingScope_DISABLED_FRIEND_LINKTYPE).addInfo(msgs.PostLinkingScope_DISABLED_FRIEND_LINKTYPE_ADVICE);
        }
        
        // The artifact type mapping filter and its error apply only when a mapping store is
        // implemented; otherwise this stage is skipped entirely.
        if (ArtifactTypePolicies.isArtifactTypeMappingStoreImplemented()) {
            filterScopes(containerScopes, this::scopeArtifactTypeMapping);
            if (containerScopes.isEmpty()) {
                String message = msgs.PostLinkingScope_ARTIFACT_TYPE_MAPPING_DISABLED;
                final OslcError error = OslcErrors.status(Status.CONFLICT, Errors.PostLinkingScope_ARTIFACT_TYPE_MAPPING_DISABLED, message).build();
                throw OslcResponses.of(error, LOGGER).buildException();                    
            }
            if (feedback.isEmpty() && isLinkingTypeMissingInScopes(linkingType, containerScopes.values())) {
                feedback.addWarning(msgs.PostLinkingScope_ARTIFACT_TYPE_MAPPING_DISABLED_LINKTYPE).addInfo(msgs.PostLinkingScope_DISABLED_LINKTYPE_ADVICE);
            }
        }
        
        // Linking scheme filter, using the same friend provider as the friend passes.
        filterScopes(containerScopes, scopes -> scopeLinkingScheme(scopes, containerFriendsProvider));

        if (containerScopes.isEmpty()) {
            String message = msgs.PostLinkingScope_SCHEME_DISABLED;
            final OslcError error = OslcErrors.status(Status.CONFLICT, Errors.PostLinkingScope_SCHEME_DISABLED, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();            
        }

        if (feedback.isEmpty() && isLinkingTypeMissingInScopes(linkingType, containerScopes.values())) {
            feedback.addWarning(msgs.PostLinkingScope_SCHEME_DISABLED_LINKTYPE).addInfo(msgs.PostLinkingScope_DISABLED_LINKTYPE_ADVICE);
        }

        // Last filter, the subclass hook, which sees the scopes left after every earlier stage.
        filterScopes(containerScopes, scopes -> customizeScopes(scopes, linkingArtifact.getArtifact(), linkingArtifact.getContainer()));
        
        if (containerScopes.isEmpty()) {
            String message = msgs.PostLinkingScope_DISABLED_RESOURCES;
            final OslcError error = OslcErrors.status(Status.CONFLICT, Errors.PostLinkingScope_DISABLED_RESOURCES, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();            
        }
        
        if (feedback.isEmpty() && isLinkingTypeMissingInScopes(linkingType, containerScopes.values())) {
            feedback.addWarning(msgs.PostLinkingScope_DISABLED_LINKTYPE).addInfo(msgs.PostLinkingScope_DISABLED_LINKTYPE_ADVICE);
        }
        

        // The default link type is marked only when nothing was warned about. With feedback, link
        // types keep whatever usage they already had.
        if (feedback.isEmpty()) {
            applyDefaultLinkTypeToScopes(linkingType, containerScopes.values());
            return OslcResponses.ok(new LinkingScope(containerScopes.values())).build(request, headers);            
        }
        return OslcResponses.ok(new LinkingScope(containerScopes.values(), feedback)).build(request, headers);
    }
    
    /**
     * Returns true at the first target type whose range accepts the resolved target, and false for
     * an empty collection.
     */
    private boolean anyMatchRange(LinkingResource linkingResource, Collection<ResourceType> targetTypes) throws LinkingTypesStoreException {
        for (ResourceType targetType : targetTypes) {
            if (linkingResource.matchesRange(targetType)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Subclass step that may narrow the scopes for the given artifact and container; if none are
     * left, call() answers 409 with the disabled-resources error.
     */
    protected abstract void customizeScopes(Collection<ContainerScope> scopes, ApplicationArtifact artifact, ApplicationContainer container);
    
}
