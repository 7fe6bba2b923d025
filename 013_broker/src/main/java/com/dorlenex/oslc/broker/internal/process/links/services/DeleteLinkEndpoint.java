/*
 * Removes one link from a local artifact and, unless a local-only delete is forced, first removes
 * the matching back link on the remote side. call() resolves the artifact with edit permission
 * required and looks up the link type to learn its back link property. It then issues a RemoveLink
 * request from the link target back to the local resource, and finally deletes the local proxy
 * link through a diff from a resource holding the link to an empty one. The remote step runs
 * first, so a remote failure other than not found or gone propagates and the local link stays in
 * place.
 */
package com.dorlenex.oslc.broker.internal.process.links.services;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.URIFactory;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.broker.internal.nls.Messages;
import com.dorlenex.oslc.broker.internal.process.services.Domains;
import com.dorlenex.oslc.broker.process.ArtifactAdapter;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.links.requests.RemoveLink;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ResourceDiff;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;

import jakarta.servlet.http.HttpServletRequest;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DeleteLinkEndpoint extends LinkingEndpoint<Void> {

	private static final Logger LOGGER = LoggerFactory.getLogger(DeleteLinkEndpoint.class);

	private final URI resourceLocation;
	private final URI propertyDefinition;
	private final URI linkTarget;
	/**
	 * When true, the remote back link is left untouched even if the link type defines one.
	 */
	private final boolean forceLocalDelete;

	DeleteLinkEndpoint(URI resourceLocation, URI propertyDefinition, URI linkTarget, boolean forceLocalDelete, HttpServletRequest request) {
		super(request);
		this.resourceLocation = resourceLocation;
		this.propertyDefinition = propertyDefinition;
		this.linkTarget = linkTarget;
		this.forceLocalDelete = forceLocalDelete;
	}

	@Override
	public Void call() {
		// Passing true requires edit permission. A missing artifact gives not found and a user who
		// cannot edit gives forbidden, both before anything is changed.
		ApplicationArtifact artifact = resolveApplicationArtifact(resourceLocation, true);
		ArtifactAdapter<IExtendedResource> artifactAdapter = getArtifactResolver().getArtifactAdapter(artifact);

		if (forceLocalDelete) {
			// delete locally only
			deleteLocalLink(artifact, artifactAdapter, propertyDefinition, linkTarget);
		} else {
			// try to find a back link property definition for the deleted link property definition
			Optional<LinkType> linkType = Links.getLinkType(artifact, propertyDefinition);
			// If no link type matches, or the match has no back link property, only the local link
			// is deleted.
			if (linkType.isPresent()) {
				URI backLinkPropertyDefinition = linkType.get().getBacklinkPropertyDefinition();
				if (backLinkPropertyDefinition != null) {
					// delete the remote back link first
					deleteRemoteLink(resourceLocation, backLinkPropertyDefinition, linkTarget);
				}
			}
			// delete locally
			deleteLocalLink(artifact, artifactAdapter, propertyDefinition, linkTarget);
		}

		return null;
	}

	private void deleteRemoteLink(URI resourceLocation, URI backLinkPropertyDefinition, URI linkTarget) {
		// The parameter is reassigned, so the back link targets the local resource location with
		// the empty configuration context applied.
		resourceLocation = ConfigContext.empty().apply(resourceLocation); // apply an empty configuration context to the local resource location
		DirectedLink directedLink = new DirectedLink();
		directedLink.setPropertyDefinition(backLinkPropertyDefinition);
		// Source and target are reversed relative to the deleted link: the back link runs from the
		// remote link target to this local resource.
		directedLink.setSource(linkTarget);
		directedLink.setTarget(new Link(resourceLocation));
		// The remote call runs on a wrapper around the incoming request whose Accept header is set
		// to RDF/XML.
		HttpServletRequest rdfXmlRequest = OslcRequests.of(request).wrapper().header("Accept", "application/rdf+xml").build();
		WebAppResourceRequest.call(rdfXmlRequest, client -> {
			try {
				new RemoveLink(client, directedLink).call();
				return null;
			} catch (ClientWebException e) {
				// Only 404 and 410 are tolerated, treating an already removed back link as
				// success. Any other status is rethrown and prevents the local deletion that
				// follows in call().
				switch (e.getResponse().getStatusCode()) {
				case HttpURLConnection.HTTP_NOT_FOUND ->
					// already removed, okay
					{
						return null;
					}
				case HttpURLConnection.HTTP_GONE ->
					// already removed, okay
					{
						return null;
					}
				default -> throw e;
				}
			}
		});
	}

	private void deleteLocalLink(ApplicationArtifact artifact, ArtifactAdapter<IExtendedResource> artifactAdapter, URI propertyDefinition, URI linkTarget) {
		// The target is normalized with the empty configuration context and then turned into the
		// same proxy link form that link creation stores. A client can therefore pass the remote
		// URI and still match the stored proxy link.
		linkTarget = ConfigContext.empty().apply(linkTarget); // apply an empty configuration context to the link target
		URIFactory uriFactory = Broker.getInstance().getURIFactory();
		linkTarget = uriFactory.getProxyLink(artifact.getId(), getResourceType(artifact), propertyDefinition, linkTarget);
		List<DirectedLink> existingLinks = artifactAdapter.getLinks();
		Optional<DirectedLink> link = Links.find(existingLinks, propertyDefinition, linkTarget);

		// A link missing from the artifact is reported as a bad request. By this point any remote
		// back link removal has already been sent.
		if (link.isEmpty()) {
			String message = Messages.getInstance().DeleteLinkEndpoint_LINK_TO_DELETE_NOT_FOUND;
			OslcError error = OslcErrors.badRequest(Errors.DeleteLinkEndpoint_LINK_TO_DELETE_NOT_FOUND, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		// create a resource diff from a resource holding the link to an empty resource, so that the link gets removed
		IExtendedResource existingResource = Domains.createResource(artifactAdapter.getResourceClass());
		ResourceProperties.getURIs(existingResource, propertyDefinition).add(linkTarget);
		IExtendedResource requestResource = Domains.createResource(artifactAdapter.getResourceClass());
		ResourceDiff<IExtendedResource> resourceDiff = ResourceDiff.of(existingResource, requestResource).build();

		// The adapter receives the links read above together with the removal diff.
		artifactAdapter.updateArtifact(existingLinks, resourceDiff);

		// update TracksChangeSet cache
		if (com.dorlenex.oslc.core.process.model.LinkType.TRACKS_CHANGE_SET.getPropertyDefinition().equals(propertyDefinition)) {
			// The cache is given a new Link wrapping the proxy URI, the same form that link
			// creation adds.
			TracksChangeSetCache.remove(artifactAdapter, new Link(linkTarget), uriFactory);
		}
	}

}
