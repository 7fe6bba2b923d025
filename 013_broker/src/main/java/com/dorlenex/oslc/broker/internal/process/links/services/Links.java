package com.dorlenex.oslc.broker.internal.process.links.services;

import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.LinkingTypesStore;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.model.LinkType;

import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to deal with directed links
 *
 */
public class Links {

    private static final Logger LOGGER = LoggerFactory.getLogger(Links.class);

    /**
     * 
     * Find directed link among the specified collection, matching specified property definition and target
     * 
     * @param directedLinks List of directed links to search from
     * @param propertyDefinition Property definition to match
     * @param target Target to match
     * @return Matching directed link, empty if none is found
     */
    static Optional<DirectedLink> find(Collection<DirectedLink> directedLinks, URI propertyDefinition, URI target) {
        // The first match wins. The property definition must be non-null, and each target value is
        // cast to URI.
        return directedLinks.stream() //
            .filter(directedLink -> propertyDefinition.equals(directedLink.getPropertyDefinition()) //
                    && directedLink.getTarget().getValue().equals(target)) //
            .findFirst();
    }

    /**
     * 
     * Gets all of the distinct linkTypes defined by a list of {@link DirectedLink links} based on the supported {@link LinkType link types} and available
     * {@link ApplicationArtifact#getResourceTypes resource types} of the specified artifact.
     * 
     * @param artifact artifact
     * @param links List of directed links
     * 
     * @return the distinct collection of linkTypes as a Collection.
     */
    static Collection<LinkType> getLinkTypes(ApplicationArtifact artifact, Collection<DirectedLink> links) {

        // Returning early also skips reading the store, so a store failure is never raised for an
        // artifact without links.
        if (links.isEmpty()) { // optimization
            return Collections.emptyList();
        }

        // Read once and shared by all links of this call.
        MultivaluedMap<URI, LinkType> supportedLinkTypes = getSupportedLinkTypes();

        // there might be several links with the same linkType, but with different target, and in this case we want only one mapping
        // => collect DirectedLink info in a map keyed by property definition
        Map<URI, LinkType> linkTypes = new HashMap<>();
        for (DirectedLink link : links) {
            URI propertyDefinition = link.getPropertyDefinition();
            // Only the first link per property definition is resolved. Unsupported definitions are
            // not recorded, so each further link using one repeats the lookup and its warning.
            if (!linkTypes.containsKey(propertyDefinition)) {
                Optional<LinkType> linkType = getLinkType(propertyDefinition, artifact, supportedLinkTypes);
                // unsupported link types are ignored
                if (linkType.isPresent()) {
                    linkTypes.put(propertyDefinition, linkType.get());
                }
            }
        }

        // Values of a HashMap, so the order is unspecified.
        return linkTypes.values();
    }

    /**
     * Reads the linking types store on every call.
     */
    static Optional<LinkType> getLinkType(ApplicationArtifact artifact, URI propertyDefinition) {
        MultivaluedMap<URI, LinkType> supportedLinkTypes = getSupportedLinkTypes();
        return getLinkType(propertyDefinition, artifact, supportedLinkTypes);
    }

    private static MultivaluedMap<URI, LinkType> getSupportedLinkTypes() {
        try {
            MultivaluedHashMap<URI, LinkType> map = new MultivaluedHashMap<>();
            // Several link types may share a property definition, differing by source range. All
            // are kept, in store order.
            for (LinkType linkType : LinkingTypesStore.getInstance().getSupportedLinkTypes()) {
                map.add(linkType.getPropertyDefinition(), linkType);
            }
            return map;
        } catch (LinkingTypesStoreException e) {
            String message = "Failed to retrieve supported link types";
            OslcError error = OslcErrors.serverError(Errors.Links_UNAVAILABLE_LINK_TYPES, message).cause(e).build();
            // Callers receive a server error rather than an empty map.
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    private static Optional<LinkType> getLinkType(URI propertyDefinition, ApplicationArtifact artifact, MultivaluedMap<URI, LinkType> supportedLinkTypes) {

        // Null when no supported link type has this property definition.
        List<LinkType> candidates = supportedLinkTypes.get(propertyDefinition);
        if (candidates != null) {

            // does the artifact use an allowed resource type for this link type?
            Collection<URI> resourceTypes = artifact.getResourceTypes();
            // A candidate matches when its source range is one of the artifact's resource types.
            Optional<LinkType> matchingLinkType = candidates.stream() //
                    .filter(linkType -> resourceTypes.contains(linkType.getSourceRange())) //
                    .findFirst();
            if (matchingLinkType.isPresent()) {
                return matchingLinkType;
            }

            // the link type does not fit the artifact resource types: fall back to the first candidate
            if (!candidates.isEmpty()) {
                LOGGER.warn("Artifact {} uses {} link type, which is not suitable for this type of resource", artifact.getId(), propertyDefinition);
                // The fallback is the first candidate in store order, even though its source range
                // does not fit the artifact.
                return candidates.stream().findFirst();
            }
        }

        // Reached when the property definition has no candidates; the link is then left out of the
        // link types.
        LOGGER.warn("Artifact {} uses {} link type, which is not supported", artifact.getId(), propertyDefinition);
        return Optional.empty();
    }

    private Links() {
        // utility class
    }

}
