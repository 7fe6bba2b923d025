/*
 * Keeps the shared incoming-link cache for tracksChangeSet links in step with changes to an
 * artifact. update reads the added and removed tracksChangeSet links from a resource diff and
 * passes each one to add or remove. Both build the same kind of directed link: the artifact's
 * resource URI as source, and the target URI converted by the URI factory. They then notify the
 * cache entry keyed by that converted target. The artifact's RDF types go along with each change.
 */
package com.dorlenex.oslc.broker.internal.process.links.services;

import com.dorlenex.oslc.broker.URIFactory;
import com.dorlenex.oslc.broker.process.ArtifactAdapter;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.internal.cache.ResourceLinksCache;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.server.process.ResourceDiff;

import java.net.URI;
import java.util.Collection;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TracksChangeSetCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(TracksChangeSetCache.class);
    /**
     * Property URI resolved once from the link type; it is used both to filter diff links and as
     * the predicate of every directed link built here.
     */
    private static final URI TRACKS_CHANGE_SET = LinkType.TRACKS_CHANGE_SET.getPropertyDefinition();

    /**
     * All additions are applied before any removals, so a link listed on both sides ends with
     * linkRemoved as the last call for it.
     */
    public static void update(ArtifactAdapter<?> artifactAdapter, ResourceDiff<?> resourceDiff, URIFactory uriFactory) {
        // update tracksChangeSet incoming links cache
        for (Link link : ResourceProperties.getLinks(resourceDiff.getAdditions(), TRACKS_CHANGE_SET)) {
            add(artifactAdapter, link, uriFactory);
        }
        for (Link link : ResourceProperties.getLinks(resourceDiff.getRemovals(), TRACKS_CHANGE_SET)) {
            remove(artifactAdapter, link, uriFactory);
        }
    }

    /**
     * Records one incoming link on the target's cache entry, tagged with the source artifact's
     * resource types.
     */
    public static void add(ArtifactAdapter<?> artifactAdapter, Link target, URIFactory uriFactory) {
        URI source = artifactAdapter.getApplicationArtifact().getResource().getValue();
        Collection<URI> rdfTypes = artifactAdapter.getApplicationArtifact().getResourceTypes();
        DirectedLink directedLink = createDirectedLink(source, target, uriFactory);
        // The cache is looked up by the converted target URI, not the raw link value, so add and
        // remove for the same link reach the same entry.
        ResourceLinksCache.LinksCache linksCache = ResourceLinksCache.getInstance().getLinks(directedLink.getTarget().getValue());
        linksCache.linkAdded(directedLink, rdfTypes);
        LOGGER.debug("Added tracksChangeSet link in cache: from {} to {}", source, directedLink.getTarget().getValue());
    }

    /**
     * Mirror of add: builds the identical directed link and resource types, then calls linkRemoved
     * on the same target entry.
     */
    public static void remove(ArtifactAdapter<?> artifactAdapter, Link target, URIFactory uriFactory) {
        URI source = artifactAdapter.getApplicationArtifact().getResource().getValue();
        Collection<URI> rdfTypes = artifactAdapter.getApplicationArtifact().getResourceTypes();
        DirectedLink directedLink = createDirectedLink(source, target, uriFactory);
        ResourceLinksCache.LinksCache linksCache = ResourceLinksCache.getInstance().getLinks(directedLink.getTarget().getValue());
        linksCache.linkRemoved(directedLink, rdfTypes);
        LOGGER.debug("Removed tracksChangeSet link in cache: from {} to {}", source, directedLink.getTarget().getValue());
    }

    /**
     * The raw target URI goes through getUnproxyLink and the label is copied unchanged, so the
     * cached link keeps the original label under the converted URI.
     */
    private static DirectedLink createDirectedLink(URI source, Link target, URIFactory uriFactory) {
        URI unproxyTarget = uriFactory.getUnproxyLink(target.getValue());
        DirectedLink directedLink = new DirectedLink();
        directedLink.setSource(source);
        directedLink.setPropertyDefinition(TRACKS_CHANGE_SET);
        directedLink.setTarget(new Link(unproxyTarget, target.getLabel()));
        return directedLink;
    }

    /**
     * Private constructor: the class only has static members.
     */
    private TracksChangeSetCache() {
        // not used
    }

}
