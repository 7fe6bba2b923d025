/*
 * Base for the REST linking endpoints, each a Callable producing a JAX-RS Response for one linking
 * artifact, request and header set. Subclasses build per-container scopes from project area
 * associations with scopeAssociation, collecting them in a map keyed by service provider URI. They
 * then pass that map to filterScopes along with scope filters such as scopeFriends,
 * scopeArtifactTypeMapping or scopeLinkingScheme, which narrow or clear each scope's link types in
 * place. Store failures met while loading associations or friends are turned into OSLC server
 * error exceptions rather than returned.
 */
package com.dorlenex.oslc.server.process.internal.links.services;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.oauth.Friends;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.model.Usage;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.core.nls.Article;
import com.dorlenex.oslc.server.core.nls.Term;
import com.dorlenex.oslc.server.oauth.FriendStore;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.LinkingTypesStore;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStore;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStoreException;
import com.dorlenex.oslc.server.process.internal.ContainerFriendProvider;
import com.dorlenex.oslc.server.process.internal.LinkingArtifact;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicies;
import com.dorlenex.oslc.server.process.internal.types.ArtifactTypePolicies;
import com.dorlenex.oslc.server.process.links.model.ContainerScope;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.model.ResourceType;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicySet;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class LinkingEndpoint implements Callable<Response> {

    /**
     * One narrowing step run by filterScopes; it mutates the given scopes in place and any
     * LinkingTypesStoreException it throws stops filterScopes and reaches the caller.
     */
    @FunctionalInterface
    protected static interface ContainerScopesFilter {

        void filter(Collection<ContainerScope> scopes) throws LinkingTypesStoreException;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(LinkingEndpoint.class);

    protected final HttpServletRequest request;

    protected final HttpHeaders headers;

    protected final LinkingArtifact linkingArtifact;

    private final FriendStore friendStore;

    LinkingEndpoint(final LinkingArtifact linkingArtifact, final HttpServletRequest request, final HttpHeaders headers) {
        // linkingArtifact goes through RequestParameters, while request and headers are checked
        // with Objects.requireNonNull, which throws NullPointerException with the given message.
        this.linkingArtifact = RequestParameters.requireNonNull(linkingArtifact, "linkingArtifact");
        this.request = Objects.requireNonNull(request, "request cannot be null");
        this.headers = Objects.requireNonNull(headers, "headers cannot be null");
        // The friend store is taken once from the OAuthServer singleton here; getContainerFriends
        // rereads every friend from it on each call.
        this.friendStore = OAuthServer.getInstance().getFriendStore();
    }

    /**
     * Returns whatever the association store holds for the artifact's container id; a store
     * failure is logged and rethrown as an OSLC server error whose message names the project term,
     * so callers never receive ProjectAreaAssociationStoreException.
     */
    protected Collection<ProjectAreaAssociation> getAssociations() {
        try {
            final ApplicationContainer container = this.linkingArtifact.getContainer();
            return ProjectAreaAssociationStore.getInstance().getAssociations(container.getId());
        } catch (final ProjectAreaAssociationStoreException e) {
            final OslcErrors.ErrorId errorId = Errors.LinkingEndpoint_UNAVAILABLE_ASSOCIATIONS;
            final String projectTerm = Article.PARTITIVE.singular(Term.PROJECT);
            final String message =
                NLS.bind(Messages.getInstance().LinkingEndpoint_UNAVAILABLE_ASSOCIATIONS, new Object[] { projectTerm });
            final OslcError error = OslcErrors.serverError(errorId, message).cause(e).build();
            throw OslcResponses.of(error, LinkingEndpoint.LOGGER).buildException();
        }
    }

    /**
     * Scopes are keyed by the URI uriResolver gives, so associations whose providers resolve to
     * the same URI share one scope and their link types accumulate; the scope keeps the title of
     * the first provider seen for that URI.
     */
    final void scopeAssociation(
        final ProjectAreaAssociation association,
        final Map<URI, ContainerScope> containerScopes,
        final Function<ServiceProvider, URI> uriResolver) throws LinkingTypesStoreException {
        final ServiceProvider provider = association.getServiceProvider();
        final URI providerUri = uriResolver.apply(provider);
        ContainerScope containerScope = containerScopes.get(providerUri);
        // The scope is put in the map before the link types are resolved, so it stays there even
        // when the association type is unknown and adds nothing.
        if (containerScope == null) {
            containerScope = new ContainerScope();
            containerScopes.put(providerUri, containerScope);
            containerScope.setServiceProvider(new Link(providerUri, provider.getTitle()));
        }
        try {
            // Only user-selectable link types whose source range fits the artifact are added; an
            // unknown association type surfaces as IllegalArgumentException and is logged and
            // skipped instead of failing the request.
            for (final LinkType linkType : LinkType.forAssociationType(association.getLinkType())) {
                if (linkType.isUserSelectable() && this.isLinkTypeArtifactCompatible(linkType)) {
                    containerScope.addLinkType(linkType);
                }
            }
        } catch (final IllegalArgumentException e) {
            LinkingEndpoint.LOGGER.warn("There is no known association type {}. It will be ignored.", association.getLinkType());
        }
    }

    /**
     * An artifact with no resource types accepts every link type; otherwise the link type's source
     * range must equal one of them, e.g. types {A, B} accept a source range of B but reject C.
     */
    final boolean isLinkTypeArtifactCompatible(final LinkType linkType) {
        final Collection<URI> linkingArtifactTypes = this.linkingArtifact.getArtifact().getResourceTypes();
        if (linkingArtifactTypes.isEmpty()) {
            return true;
        }
        return linkingArtifactTypes.stream().anyMatch(artifactType -> Objects.equals(artifactType, linkType.getSourceRange()));
    }

    /**
     * Wraps all stored friends in a provider scoped to the artifact's container id; a
     * ConsumerStoreException becomes a logged OSLC server error exception.
     */
    final ContainerFriendProvider getContainerFriends() {
        try {
            final FriendProvider storedFriendsProvider = Friends.createFriendProvider(this.friendStore.getAllFriends());
            return ContainerFriendProvider.of(this.linkingArtifact.getContainer().getId(), storedFriendsProvider);
        } catch (final ConsumerStoreException e) {
            final OslcErrors.ErrorId errorId = Errors.LinkingEndpoint_UNAVAILABLE_FRIENDS;
            final String message = Messages.getInstance().LinkingEndpoint_UNAVAILABLE_FRIENDS;
            final OslcError error = OslcErrors.serverError(errorId, message).cause(e).build();
            throw OslcResponses.of(error, LinkingEndpoint.LOGGER).buildException();
        }
    }

    @SafeVarargs
    final void filterScopes(final Map<URI, ContainerScope> scopes, final ContainerScopesFilter... filters) throws LinkingTypesStoreException {
        // Filters run in the given order on the map's live values, so each one sees only the
        // scopes that earlier filters left non-empty.
        for (final ContainerScopesFilter filter : filters) {
            filter.filter(scopes.values());
            // Removing through entrySet drops the entries from the map itself, not from a copy.
            scopes.entrySet().removeIf(entry -> entry.getValue().isEmpty());
            // Once no scope is left the remaining filters are not run.
            if (scopes.isEmpty()) {
                break;
            }
        }
    }

    /**
     * Restrict the list of containers scopes as per available friends
     */
    final void scopeFriends(final Collection<ContainerScope> scopes, final FriendProvider friends) {
        // The lookup key is the scope's service provider URI; a scope without a friend keeps its
        // place in the collection but has its link types set to null.
        for (final ContainerScope scope : scopes) {
            final Optional<Friend> friend = friends.getFriend(scope.getServiceProvider().getValue());
            if (!friend.isPresent()) {
                scope.setLinkTypes(null);
            }
        }
    }

    /**
     * Restrict the list of containers scopes and link type scopes as per artifact type.
     */
    final void scopeArtifactTypeMapping(final Collection<ContainerScope> scopes) throws LinkingTypesStoreException {

        // The mapping callback runs only when artifact type policies are implemented and apply to
        // the artifact; it returns null because the callback must yield a value.
        ArtifactTypePolicies.ifImplementedAndApplicableOn(this.linkingArtifact.getArtifact(), mapping -> {

            // Without a resource type set on the mapping, every scope loses all its link types.
            if (!ArtifactTypePolicies.isResourceTypeSetOn(mapping)) {
                scopes.forEach(scope -> scope.setLinkTypes(null));
                return null;
            }

            final Set<URI> disabledLinkTypes = ArtifactTypePolicies.getDisabledLinkTypesOf(mapping);
            // Link types whose property definition is in the disabled set are removed, e.g. types
            // {p1, p2} with p2 disabled leave only p1.
            scopes.forEach(
                scope -> scope.setLinkTypes(
                    Arrays
                        .stream(scope.getLinkTypes())
                        .filter(linkType -> !disabledLinkTypes.contains(linkType.getPropertyDefinition()))
                        .toArray(LinkType[]::new)));

            // The default link type is marked by setting OSLC core usage to the default usage on
            // the matching LinkType objects themselves.
            final Optional<URI> defaultLinkType = ArtifactTypePolicies.getDefaultLinkTypeOf(mapping);
            if (defaultLinkType.isPresent()) {
                scopes.forEach(
                    scope -> Arrays.stream(scope.getLinkTypes()).filter(linkType -> defaultLinkType.get().equals(linkType.getPropertyDefinition())).forEach(
                        linkType -> ResourceProperties
                            .setURI(linkType, "http://open-services.net/ns/core#usage", Usage.DEFAULT.getUsage())));
            }

            return null;
        });
    }

    /**
     * Restrict the list of containers and linkTypes scopes as per linking scheme.
     */
    final void scopeLinkingScheme(
        final Collection<ContainerScope> scopes,
        final ContainerFriendProvider containerFriendProvider) throws LinkingTypesStoreException {
        final ProcessSchemePolicySet policies = containerFriendProvider.getProcessSchemePolicySet();
        // Process scheme restrictions apply only when the container's friend provider has
        // policies.
        if (policies.isEmpty()) {
            return; // no policies, no restriction
        }
        // Resource types are indexed by their about URI; Collectors.toMap throws
        // IllegalStateException if two share one.
        final Map<URI, ResourceType> resourceTypes = LinkingTypesStore
            .getInstance()
            .getResourceTypes()
            .stream()
            .collect(Collectors.toMap(AbstractResource::getAbout, Function.identity()));
        for (final ContainerScope scope : scopes) {
            // Uses the container friend provider rather than all stored friends, so a scope whose
            // provider has no friend there is cleared and skipped.
            final Optional<Friend> friend = containerFriendProvider.getFriend(scope.getServiceProvider().getValue());
            if (!friend.isPresent()) {
                scope.setLinkTypes(null);
                continue;
            }
            final List<LinkType> linkTypes = new ArrayList<>();
            for (final LinkType type : scope.getLinkTypes()) {
                // The target range may be missing from the index, in which case a null resource
                // type is passed to the policy check.
                final ResourceType resourceType = resourceTypes.get(type.getTargetRange());
                if (!ProcessSchemePolicies.isLinkingResourceWideDisabled(friend.get(), resourceType, type.getPropertyDefinition(), policies)) {
                    linkTypes.add(type);
                }
            }
            // The scope's link types are replaced by the kept subset, which preserves their
            // original order.
            scope.setLinkTypes(linkTypes.toArray(LinkType[]::new));
        }
    }
}
