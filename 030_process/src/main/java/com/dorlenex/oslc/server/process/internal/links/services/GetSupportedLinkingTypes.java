/*
 * Answers a request for the link types and resource types that apply to the linking artifact.
 * call() takes the store's supported link types, keeps those that pass
 * isLinkTypeArtifactCompatible and only the first one for each property definition, and returns
 * them together with the artifact's resource types in a ResourceTypeScope.
 */
package com.dorlenex.oslc.server.process.internal.links.services;

import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.LinkingTypesStore;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.LinkingArtifact;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.model.ResourceTypeScope;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.Link;

public class GetSupportedLinkingTypes extends LinkingEndpoint {

    public GetSupportedLinkingTypes(LinkingArtifact linkingArtifact, HttpServletRequest request, HttpHeaders headers) {
        super(linkingArtifact, request, headers);
    }

    @Override
    public Response call() throws LinkingTypesStoreException {

        // Set.add returns false for a property definition already seen, so only the first link
        // type for each definition is kept, in the store's order.
        Set<URI> knownPropertyDefinitions = new HashSet<>();
        List<LinkType> allLinkTypes = LinkingTypesStore.getInstance().getSupportedLinkTypes()
                .stream()
                .filter(this::isLinkTypeArtifactCompatible)
                .filter(l -> knownPropertyDefinitions.add(l.getPropertyDefinition()))
                .toList();

        Collection<Link> resourceTypes = getResourceTypes();
        ResourceTypeScope resourceTypeScope = new ResourceTypeScope();
        // When the list is empty, the scope's resource types stay unset instead of being set to an
        // empty collection.
        if (!resourceTypes.isEmpty()) {
            resourceTypeScope.setResourceTypes(resourceTypes);
        }
        allLinkTypes.forEach(resourceTypeScope::addLinkType);

        return OslcResponses.ok(resourceTypeScope).build(request, headers);
    }

    /**
     * A resource type from the mapping that has a non-empty label is returned alone. Otherwise
     * each resource type URI of the artifact is looked up in the store, URIs the store does not
     * know are skipped, and each one found becomes a Link built from its about URI and its title.
     */
    private Collection<Link> getResourceTypes() throws LinkingTypesStoreException {
        Optional<Link> mappingResourceType = linkingArtifact.getArtifact().getArtifactTypeMapping()
                .map(ArtifactTypeMapping::getResourceType);
        
        if (mappingResourceType.isPresent() && Strings.nonEmpty(mappingResourceType.get().getLabel())) {
            return List.of(mappingResourceType.get());
        } else {
            Collection<Link> resourceTypes = new ArrayList<>();
            
            for(URI resourceTypeURI: linkingArtifact.getArtifact().getResourceTypes()) {
                LinkingTypesStore.getInstance().getResourceType(resourceTypeURI).ifPresent(resourceType -> {
                    resourceTypes.add(new Link(resourceType.getAbout(), resourceType.getTitle()));
                });
            }
            return resourceTypes;
        }
    }
}
