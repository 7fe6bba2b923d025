/*
 * Builds the link set for the artifact at one resource location. It resolves the artifact and its
 * adapter, rewrites each link target from proxy to real URI, and derives one link type per
 * property definition through Links.getLinkTypes. These go into a LinkSet with the artifact and
 * container ids. When configuration management is on for the container and the global resolver is
 * deliverable-aware, it also adds found-in and planned-for contexts and may stamp deliverable
 * types onto the link types. Store failures become OSLC server-error exceptions.
 */
package com.dorlenex.oslc.broker.internal.process.links.services;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.URIFactory;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.broker.process.ArtifactAdapter;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.GlobalConfigurationResolver;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableGlobalConfigurationResolver;
import com.dorlenex.oslc.server.process.deliverables.DeliverableTypeMappingStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableTypeMappingStoreException;
import com.dorlenex.oslc.server.process.links.model.LinkSet;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GetLinkSetEndpoint extends LinkingEndpoint<LinkSet> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetLinkSetEndpoint.class);

    /**
     * Fixed at construction, so each instance builds the set for this one resource only.
     */
    private final URI resourceLocation;

    GetLinkSetEndpoint(URI resourceLocation, HttpServletRequest request) {
        super(request);
        this.resourceLocation = resourceLocation;
    }

    @Override
    public LinkSet call() {
        ApplicationArtifact artifact = resolveApplicationArtifact(resourceLocation, false);
        ArtifactAdapter<IExtendedResource> artifactAdapter = getArtifactResolver().getArtifactAdapter(artifact);
        String containerId = artifactAdapter.getContainerId();

        URIFactory uriFactory = Broker.getInstance().getURIFactory();
        List<DirectedLink> links = artifactAdapter.getLinks();
        // turn proxy uri into real uri
        for (DirectedLink link : links) {
            // Rewrites targets in place on the adapter's list, so the LinkSet built below carries
            // the unproxied URIs.
            link.getTarget().setValue(uriFactory.getUnproxyLink(link.getTarget().getValue()));
        }

        // Links with no supported type stay in the links list but add no entry here; an empty
        // links list gives an empty collection.
        Collection<LinkType> linkTypes = Links.getLinkTypes(artifact, links);

        LinkSet linkSet = LinkSet.of(linkTypes, links);
        linkSet.setArtifactId(artifact.getId());
        linkSet.setArtifactTypeId(artifact.getType());
        linkSet.setContainerId(containerId);

        try {
            // Both context lookups and deliverable stamping are skipped entirely when
            // configuration management is off for the container.
            if (ProjectAreaStore.getInstance().isConfigurationManagementEnabled(containerId)) {
                GlobalConfigurationResolver instance = GlobalConfigurationResolver.getInstance();
                if (instance instanceof DeliverableGlobalConfigurationResolver) {
                    DeliverableGlobalConfigurationResolver gcResolver = (DeliverableGlobalConfigurationResolver) instance;
                    ApplicationContainer container = resolveApplicationContainer(containerId);
                    linkSet.setFoundInContext(gcResolver.resolve(artifact, container, DeliverableType.FOUND_IN));
                    linkSet.setPlannedForContext(gcResolver.resolve(artifact, container, DeliverableType.PLANNED_FOR));

                    // Compares exact classes, so deliverable types are applied only when
                    // getInstance returns something other than a plain
                    // DeliverableTypeMappingStore, such as a subclass.
                    if (!DeliverableTypeMappingStore.class.equals(DeliverableTypeMappingStore.getInstance().getClass())) {
                        setDeliverableTypes(containerId, artifact, linkTypes);
                    }
                }
            }

        } catch (SettingStoreException e) {
            // A failed settings lookup aborts the whole request with a server error instead of
            // returning the set without contexts.
            String message = NLS.bind("Could not determine whether GC is enabled on project area {0}", containerId);
            OslcError error = OslcErrors.serverError(Errors.GetLinkSetEndpoint_GC_AWARENESS_NOT_AVAILABLE, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        } catch (DeliverableTypeMappingStoreException e) {
            // A mapping failure also discards the contexts already set on linkSet, since the
            // exception replaces the return.
            String message = NLS.bind("An error occurred while reading the deliverable type mappings on project area {0}", containerId);
            OslcError error = OslcErrors.serverError(Errors.GetLinkSetEndpoint_DELIVERABLE_TYPE_MAPPING_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        return linkSet;
    }

    private void setDeliverableTypes(String containerId, ApplicationArtifact artifact, Collection<LinkType> linkTypes) throws DeliverableTypeMappingStoreException {
        for (URI resourceType : artifact.getResourceTypes()) {
            // Queries the mapping store only for resource types that are the source range of at
            // least one derived link type; other types could match nothing in the callback.
            if (linkTypes.stream().anyMatch(linkType -> linkType.getSourceRange().equals(resourceType))) {
                setDeliverableTypes(containerId, resourceType, linkTypes);
            }
        }
    }

    private void setDeliverableTypes(String containerId, URI resourceType, Collection<LinkType> linkTypes) throws DeliverableTypeMappingStoreException {

        // The store calls back once per mapping pair; the lambda keeps only the first link type
        // whose property definition and source range both match, and ignores mappings with no
        // match.
        DeliverableTypeMappingStore.getInstance().collectDeliverableTypes(containerId, resourceType, (linkTypeDefinition, deliverableType) -> {

            Optional<LinkType> matchingLinkType = linkTypes.stream() //
                    .filter(linkType -> linkTypeDefinition.equals(linkType.getPropertyDefinition()) && linkType.getSourceRange().equals(resourceType)) //
                    .findFirst();

            if (matchingLinkType.isPresent()) {
                setDeliverableType(resourceType, matchingLinkType.get(), deliverableType);
            }
        });
    }

    private void setDeliverableType(URI resourceType, LinkType linkType, DeliverableType deliverableType) {

        Optional<DeliverableType> existingDeliverableType = linkType.getDeliverableType();
        // An empty existing value never equals Optional.of(...), so a first assignment also counts
        // as a change; an equal value is left untouched and not logged.
        if (!existingDeliverableType.equals(Optional.of(deliverableType))) {
            linkType.setDeliverableType(deliverableType);
            // Checked first so the name mapping and orElse fallback run only when trace output is
            // wanted.
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Changing deliverable type from {} to {} for {} ({})", existingDeliverableType.map(DeliverableType::name).orElse("<none>"), deliverableType.name(),
                        linkType.getPropertyDefinition(), resourceType);
            }
        }
    }

}
