/*
 * Creates a link from the local linking artifact to a remote linking resource, and where needed
 * its backlink on the remote side. call() first requires a friend for the remote resource, then
 * rejects link types that artifact type mapping or the process scheme disables. It then decides
 * separately whether the local link and the remote backlink are needed, using link direction,
 * non-storable links, global configuration awareness and scheme backlink policies. The remote
 * backlink is posted before the local link, whose storage subclasses provide through
 * createLocalLink.
 */
package com.dorlenex.oslc.server.process.internal.links.services;

import com.dorlenex.oslc.app.jazz.model.GlobalConfigurationAware;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.links.requests.AddLink;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.GlobalConfigurationResolver;
import com.dorlenex.oslc.server.process.LinkingType;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.ContainerFriendProvider;
import com.dorlenex.oslc.server.process.internal.LinkingArtifact;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicies;
import com.dorlenex.oslc.server.process.internal.types.ArtifactTypePolicies;
import com.dorlenex.oslc.server.process.links.model.LinkingContext;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.scheme.model.LinkingPolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicySet;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PostLink extends LinkingEndpoint {

    private static final Logger LOGGER = LoggerFactory.getLogger(PostLink.class);

    private final LinkingContext linkingContext;

    /**
     * When true, call() neither fetches the remote service provider nor posts a backlink; whether
     * the local link is created is decided as usual.
     */
    private final boolean saveLocallyOnly;

    protected PostLink(
        final LinkingArtifact linkingArtifact,
        final LinkingContext linkingContext,
        final boolean saveLocalLinkOnly,
        final HttpServletRequest request,
        final HttpHeaders headers) {
        super(linkingArtifact, request, headers);

        this.saveLocallyOnly = saveLocalLinkOnly;
        // linkingContext itself is a hard NullPointerException check, while its linking resource
        // and linking type are validated as request parameters.
        this.linkingContext = Objects.requireNonNull(linkingContext, "linkingContext cannot be null");
        RequestParameters.requireNonNull(linkingContext.getLinkingResource(), "linkingResource");
        RequestParameters.requireNonNull(linkingContext.getLinkingType(), "linkingType");
    }

    private boolean isRemoteContainerGCEnabled(final ServiceProvider serviceProvider) {
        // Only a YES answer for the remote provider counts as enabled; any other value gives
        // false.
        if (GlobalConfigurationAware.YES == GlobalConfigurationAware.forLinkingArtifactOf(serviceProvider)) {
            return true;
        }
        return false;
    }

    /**
     * A policy for the exact link type wins; the resource type policy of the target range is
     * consulted only when none exists, and a null backlinking flag counts as not disabled.
     */
    private boolean isBacklinkSchemeDisabled(final Friend friend, final LinkType linkType, final ProcessSchemePolicySet policies) {
        if (policies.isEmpty()) {
            return false;
        }
        Optional<? extends LinkingPolicy> policy =
            policies.getLinkTypePolicy(friend, linkType.getTargetRange(), linkType.getPropertyDefinition());
        if (!policy.isPresent()) {
            policy = policies.getResourceTypePolicy(friend, linkType.getTargetRange());
        }
        if (policy.isPresent() && Boolean.TRUE.equals(policy.get().isBackLinkingDisabled())) {
            return true;
        }
        return false;
    }

    /**
     * False when there is no backlink definition or the scheme disables it; for an incoming
     * backlink also false when it is non-storable or the remote provider is global configuration
     * aware. An outgoing backlink is always required once those first checks pass.
     */
    private boolean isRemoteLinkRequired(
        final LinkType linkType,
        final Friend friend,
        final ProcessSchemePolicySet policies,
        final ServiceProvider serviceProvider) throws LinkingTypesStoreException {

        final URI backlink = linkType.getBacklinkPropertyDefinition();

        if (backlink == null || isBacklinkSchemeDisabled(friend, linkType, policies)) {
            // do not create a remote link if it is not defined or disabled by the scheme
            return false;
        }

        final Optional<com.dorlenex.oslc.core.process.model.LinkType.Direction> linkDirection = LinkType.getDirection(backlink);
        if (linkDirection.isEmpty()) {
            // An unknown backlink direction propagates out of call() as IllegalArgumentException.
            throw new IllegalArgumentException("Link type " + backlink + " is not supported");
        }

        // The backlink is remote so if it's an incoming link and the remote service
        // create the local one, do not create the remote link.
        if (linkDirection.get() == com.dorlenex.oslc.core.process.model.LinkType.Direction.INCOMING) {

            if (LinkType.isNonStorableLink(backlink)) {
                // This is a case of automatic incoming link that is not allowed to be stored
                // Hence no remote link needs to be created
                return false;
            }

            if (this.isRemoteContainerGCEnabled(serviceProvider)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Find all linking resource types and stop on first one that answers isGCAware yes.
     * 
     * @return true if GC is enabled on the linking container. More precisely for the artifact
     *         {@link #linkingArtifact} that we are creating a link from.
     */
    private boolean isLocalContainerGCEnabled() {
        final Collection<URI> linkingResourceTypes = this.linkingArtifact.getArtifact().getResourceTypes();
        // An artifact without resource types is treated as not global configuration aware.
        if (linkingResourceTypes.isEmpty()) {
            return false;
        }
        boolean gcAware = false;
        final Iterator<URI> linkingResourceTypesIterator = linkingResourceTypes.iterator();
        // The loop stops at the first resource type whose domain answers YES, e.g. types {A, B}
        // with A answering YES never query B.
        while (!gcAware && linkingResourceTypesIterator.hasNext()) {
            final URI linkingResourceType = linkingResourceTypesIterator.next();
            try {
                // The domain is the namespace URI of the type's qualified name; a type that cannot
                // be parsed or converted throws IllegalArgumentException, which is logged and
                // skipped so the next type is tried.
                final URI domain = URI.create(Namespace.parseQName(linkingResourceType.toString()).getNamespaceURI());
                final ApplicationContainer container = this.linkingArtifact.getContainer();
                gcAware =
                    GlobalConfigurationAware.YES == GlobalConfigurationResolver
                        .getInstance()
                        .getGlobalConfigurationAware(container, domain);
            } catch (final IllegalArgumentException e) {
                LOGGER.warn("Ignoring unexpected value for linking resource type: {}", linkingResourceType, e);
            }
        }
        return gcAware;
    }

    /**
     * Outgoing links are always stored locally; an incoming link is skipped when it is
     * non-storable or the local container is global configuration aware, and an unknown direction
     * throws IllegalArgumentException.
     */
    private boolean isLocalLinkRequired(final LinkType linkType) throws LinkingTypesStoreException {

        final Optional<com.dorlenex.oslc.core.process.model.LinkType.Direction> linkDirection =
            LinkType.getDirection(linkType.getPropertyDefinition());
        if (linkDirection.isEmpty()) {
            throw new IllegalArgumentException("Link type " + linkType.getPropertyDefinition() + " is not supported");
        }

        // local link is incoming, backlink is outgoing, if the remote service creates the outgoing
        // link then we don't have to create the incoming one
        if (linkDirection.get() == com.dorlenex.oslc.core.process.model.LinkType.Direction.INCOMING) {
            boolean isNonStorableLink = LinkType.isNonStorableLink(linkType.getPropertyDefinition());
            if (isNonStorableLink || this.isLocalContainerGCEnabled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param isLocalLinkRequired True if {@link #createLocalLink(LinkingArtifact, LinkingType, Link, ConfigContext, HttpServletRequest)} is executed.
     */
    private void createRemoteLink(final LinkType linkType, final ConfigContext gc, final boolean isLocalLinkRequired) {

        final DirectedLink backlink = new DirectedLink();
        // The backlink runs the other way: its source is the remote resource resolved in the
        // configuration context and its target is the local artifact.
        backlink.setPropertyDefinition(linkType.getBacklinkPropertyDefinition());
        backlink.setSource(gc.apply(this.linkingContext.getLinkingResource().getValue()));
        backlink.setTarget(this.linkingArtifact.getArtifact().getResource());
        try {
            WebAppResourceRequest.call(this.request, client -> new AddLink(client, backlink).call());
        } catch (final WebApplicationException e) {
            // The header is added to the response carried by the exception; because the exception
            // still propagates, call() never reaches createLocalLink.
            if (isLocalLinkRequired) {
                e.getResponse().getMetadata().add("X-com-dorlenex-hint-local-linking-saving", Boolean.TRUE.toString());
            }
            // 405 means method not allowed, in case of back-link raise a specific error
            if (e.getResponse().getStatus() == 405) {
                final String message = Messages.getInstance().PostLink_BACK_LINK_NOT_SUPPORTED;
                final OslcError error =
                    OslcErrors.status(e.getResponse().getStatus(), Errors.PostLink_BACK_LINK_NOT_SUPPORTED, message).build();
                throw new OslcWebApplicationException(Response.fromResponse(e.getResponse()).entity(error).build());
            } else {
                throw e;
            }
        }
    }

    /**
     * @param artifact The local artifact to create the link from.
     */
    protected abstract void createLocalLink(
        LinkingArtifact artifact,
        LinkingType linkingType,
        Link linkingResource,
        ConfigContext gc,
        HttpServletRequest request);

    /**
     * Friend and scheme failures return a 409 CONFLICT response, while an artifact-type-mapping
     * refusal is thrown from inside its callback, which cannot return the response.
     */
    @Override
    public Response call() throws LinkingTypesStoreException {

        final LinkingType linkingType = LinkingType.of(this.linkingContext.getLinkingType(), this.linkingArtifact.getArtifact());
        // A missing configuration still yields a ConfigContext, which is then used to resolve
        // remote URIs.
        final ConfigContext configuration = ConfigContext.ofNullable(this.linkingContext.getConfiguration());
        final Link linkingResource = this.linkingContext.getLinkingResource();

        final ContainerFriendProvider containerFriendProvider = this.getContainerFriends();
        final Optional<Friend> optionalFriend = containerFriendProvider.getFriend(linkingResource.getValue());

        if (!optionalFriend.isPresent()) {
            final String message;
            final OslcErrors.ErrorId errorId;
            // The delegate holds every stored friend, so this separates a resource with no
            // registered friend from one whose friend the container scheme excludes.
            if (!containerFriendProvider.getDelegate().getFriend(linkingResource.getValue()).isPresent()) {
                message = "No friend is registered for creating this link.";
                errorId = Errors.PostLink_MISSING_FRIEND;
            } else {
                message = "No friend is scheme-enabled for creating this link.";
                errorId = Errors.PostLink_DISABLED_FRIEND;
            }
            final OslcError error = OslcErrors.status(Response.Status.CONFLICT, errorId, message).build();
            return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
        }
        final Friend friend = optionalFriend.get();

        final Optional<LinkType> optionalLinkType = linkingType.getLinkType();
        // An unrecognized link type skips every policy check and backlink and is only stored
        // locally.
        if (!optionalLinkType.isPresent()) {
            // unknown link type, create a local link (we don't know about the backlink)
            this.createLocalLink(this.linkingArtifact, linkingType, linkingResource, configuration, this.request);
            return OslcResponses.ok().build(this.request, this.headers);
        }
        final LinkType linkType = optionalLinkType.get();

        ArtifactTypePolicies.ifImplementedAndApplicableOn(this.linkingArtifact.getArtifact(), mapping -> {
            if (ArtifactTypePolicies.isLinkingDisabled(linkType.getPropertyDefinition(), mapping)) {
                final String message = "Linking is artifact type mapping disabled for this link type.";
                final OslcError error =
                    OslcErrors.status(Response.Status.CONFLICT, Errors.PostLink_ARTIFACT_TYPE_MAPPING_DISABLED_LINKING, message).build();
                throw OslcResponses.of(error, LOGGER).buildException();
            }
            return null;
        });

        final ProcessSchemePolicySet policies = containerFriendProvider.getProcessSchemePolicySet();
        if (ProcessSchemePolicies.isLinkingDisabled(friend, linkType.getTargetRange(), linkType.getPropertyDefinition(), policies)) {
            final String message = "Linking is scheme disabled for this link type.";
            final OslcError error = OslcErrors.status(Response.Status.CONFLICT, Errors.PostLink_SCHEME_DISABLED_LINKING, message).build();
            return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
        }

        // Creation of link can be performed on local side or remote side depending on the link type
        final boolean isLocalLinkRequired = this.isLocalLinkRequired(linkType);
        if (!this.saveLocallyOnly) {
            // Retrieve the remote service provider to check if backlink is GC-enabled
            final ServiceProvider serviceProvider = new GetLinkingServiceProvider(
                configuration.apply(linkingResource.getValue()),
                this.request).call();
            if (this.isRemoteLinkRequired(linkType, friend, policies, serviceProvider)) {
                this.createRemoteLink(linkType, configuration, isLocalLinkRequired);
            }
        }

        // The local link is written last, so a failed remote backlink throws first and no local
        // link is stored.
        if (isLocalLinkRequired) {
            this.createLocalLink(this.linkingArtifact, linkingType, linkingResource, configuration, this.request);
        }

        return OslcResponses.ok().build(this.request, this.headers);
    }
}
