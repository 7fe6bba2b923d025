/*
 * Adds one link from a local artifact to a remote resource, first rewriting the remote URI into a
 * broker proxy link so that the stored link points at the proxy. The property definition comes
 * from the linking type's link type, and the artifact adapter supplies the current links. A diff
 * from an empty resource to one holding only the new link is then applied through the adapter.
 * Adding a link that already exists changes nothing, and track-change-set links are also recorded
 * in a cache.
 */
package com.dorlenex.oslc.broker.internal.process.links.services;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.URIFactory;
import com.dorlenex.oslc.broker.internal.process.services.Domains;
import com.dorlenex.oslc.broker.process.ArtifactAdapter;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.LinkingType;
import com.dorlenex.oslc.server.process.ResourceDiff;
import com.dorlenex.oslc.server.process.model.LinkType;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.List;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Link;

class CreateLocalLinkEndpoint extends LinkingEndpoint<Void> {

	private final ApplicationArtifact artifact;
	private final LinkingType linkingType;
	private final Link remoteResource;

	CreateLocalLinkEndpoint(ApplicationArtifact artifact, LinkingType linkingType, Link remoteResource, HttpServletRequest request) {
		super(request);
		this.artifact = artifact;
		this.linkingType = linkingType;
		this.remoteResource = remoteResource;
	}

	@Override
	public Void call() {
		// A linking type without a link type fails with an IllegalStateException rather than an
		// OSLC error response.
		URI propertyDefinition = linkingType.getLinkType().orElseThrow(() -> new IllegalStateException("Missing link type")).getPropertyDefinition();

		// proxify the remote link
		URIFactory uriFactory = Broker.getInstance().getURIFactory();
		URI proxyTarget = uriFactory.getProxyLink(artifact.getId(), getResourceType(artifact), propertyDefinition, remoteResource.getValue());
		// The caller's Link object is changed in place, so after call() returns it holds the proxy
		// URI instead of the original remote one.
		remoteResource.setValue(proxyTarget);

		ArtifactAdapter<IExtendedResource> artifactAdapter = getArtifactResolver().getArtifactAdapter(artifact);
		List<DirectedLink> existingLinks = artifactAdapter.getLinks();
		// The duplicate check uses the proxy URI, so a second request for the same remote target
		// finds the link added by the first and returns without change.
		Optional<DirectedLink> link = Links.find(existingLinks, propertyDefinition, remoteResource.getValue());
		if (link.isPresent()) {
			// already exist, nothing to do
			return null;
		}

		// create a resource diff from an empty resource to one holding the new link
		IExtendedResource existingResource = Domains.createResource(artifactAdapter.getResourceClass());
		IExtendedResource requestResource = Domains.createResource(artifactAdapter.getResourceClass());
		ResourceProperties.getLinks(requestResource, propertyDefinition).add(remoteResource);
		ResourceDiff<IExtendedResource> resourceDiff = ResourceDiff.of(existingResource, requestResource).build();

		// The adapter receives the links read before the duplicate check, together with the diff.
		artifactAdapter.updateArtifact(existingLinks, resourceDiff);

		// update TracksChangeSet cache
		if (com.dorlenex.oslc.core.process.model.LinkType.TRACKS_CHANGE_SET.getPropertyDefinition().equals(propertyDefinition)) {
			// The cache is given the already proxified Link.
			TracksChangeSetCache.add(artifactAdapter, remoteResource, uriFactory);
		}

		return null;
	}
}
