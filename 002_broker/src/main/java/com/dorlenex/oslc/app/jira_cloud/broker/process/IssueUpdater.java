/*
 * Applies the link changes in a resource diff to a Jira issue as remote-link creations and
 * deletions, running as a Callable that returns the same adapter it was given. It goes through
 * each link type whose source range is among the artifact's resource types. Added links become
 * RemoteLink payloads. Removed links are matched against the caller's existing links to find the
 * self URI of the Jira remote link. All changes then go out in a single call made as the current
 * user, with creations sent before deletions. A removal with no matching existing link, or with no
 * self URI, is logged and skipped. Properties of the diff other than links are ignored.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.process;

import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.core.model.JiraResource;
import com.dorlenex.oslc.app.jira_cloud.broker.process.links.OslcRemoteLinks;
import com.dorlenex.oslc.app.jira_cloud.client.model.RemoteLink;
import com.dorlenex.oslc.app.jira_cloud.client.requests.CreateRemoteLink;
import com.dorlenex.oslc.app.jira_cloud.client.requests.DeleteRemoteLink;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.URIFactory;
import com.dorlenex.oslc.broker.process.ArtifactAdapter;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.server.process.ResourceDiff;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the caller's collections by reference and reads them only when call runs, so they must not
 * change in between.
 */
class IssueUpdater implements Callable<ArtifactAdapter<JiraResource>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(IssueUpdater.class);

    private final JiraResourceAdapter artifactAdapter;
    private final Collection<DirectedLink> existingLinks;
    private final ResourceDiff<JiraResource> resourceDiff;

    /**
     * A match needs both the same property definition and the same target URI; only the first
     * match is returned, so a duplicated existing link is removed once per removal.
     */
    private static Optional<DirectedLink> findDirectedLink(Collection<DirectedLink> directedLinks, LinkType linkType, Link link) {
        return directedLinks.stream().filter(existingLink -> existingLink.getPropertyDefinition().equals(linkType.getPropertyDefinition())
                && existingLink.getTarget().getValue().equals(link.getValue())).findFirst();
    }

    IssueUpdater(JiraResourceAdapter artifactAdapter, Collection<DirectedLink> existingLinks, ResourceDiff<JiraResource> resourceDiff) {
        this.artifactAdapter = artifactAdapter;
        this.existingLinks = existingLinks;
        this.resourceDiff = resourceDiff;
    }

    @Override
    public ArtifactAdapter<JiraResource> call() {
        updateRemoteLinks();
        return artifactAdapter;
    }

    private void updateRemoteLinks() {
        String issueKey = artifactAdapter.getIssue().getKey();

        // collect the remote links to create and to delete, then apply them together
        Collection<RemoteLink> linksToCreate = new ArrayList<>();
        Collection<URI> remoteLinksToDelete = new ArrayList<>();

        // Fetched lazily, only once the first addition is seen, so a diff with removals only never
        // touches the broker's URI factory.
        URIFactory uriFactory = null;
        for (LinkType linkType : getSupportedLinkTypes()) {
            for (Link link : ResourceProperties.getLinks(resourceDiff.getAdditions(), linkType.getPropertyDefinition())) {
                if (uriFactory == null) {
                    uriFactory = Broker.getInstance().getURIFactory();
                }
                // The icon depends on the link type's target type, so every link of one type gets
                // the same icon.
                URI icon = uriFactory.getResourceIcon(linkType.getTargetType());
                LOGGER.debug("Remote requested creation on {} of {} link to {}", issueKey, linkType.getPropertyDefinition(), link.getValue());
                linksToCreate.add(OslcRemoteLinks.toRemote(linkType, link, icon));
            }
            for (Link link : ResourceProperties.getLinks(resourceDiff.getRemovals(), linkType.getPropertyDefinition())) {
                LOGGER.debug("Remote requested deletion on {} of {} link to {}", issueKey, linkType.getPropertyDefinition(), link.getValue());
                // Removals can only be resolved against links the caller already knows about; the
                // diff alone lacks the Jira remote link URI.
                Optional<DirectedLink> linkToDelete = findDirectedLink(existingLinks, linkType, link);
                if (linkToDelete.isPresent()) {
                    Optional<URI> remoteLinkToDelete = OslcRemoteLinks.getRemoteLinkSelf(linkToDelete.get());
                    if (remoteLinkToDelete.isPresent()) {
                        // schedule the remote link deletion
                        remoteLinksToDelete.add(remoteLinkToDelete.get());
                    } else {
                        LOGGER.error("Failed to find the Jira URL of the remote link to delete: {}", link.getValue()); // this should not happen
                    }
                } else {
                    LOGGER.error("Failed to find the link to delete in the known remote links: {}", link.getValue()); // this should not happen
                }
            }
        }
        updateRemoteLinks(issueKey, linksToCreate, remoteLinksToDelete);
    }

    /**
     * For example, a link type whose source range is not among this artifact's resource types is
     * dropped, and its additions and removals in the diff are never read.
     */
    private Collection<LinkType> getSupportedLinkTypes() {
        Collection<URI> resourceTypes = artifactAdapter.getApplicationArtifact().getResourceTypes();
        return LinkType.supportedValues().stream()
                // limit to link types this artifact is capable of hosting
                .filter(linkType -> resourceTypes.contains(linkType.getSourceRange())).toList();
    }

    private void updateRemoteLinks(String issueKey, Collection<RemoteLink> linksToCreate, Collection<URI> remoteLinksToDelete) {

        // Returning early avoids any Jira call, and any switch to the current user, when the diff
        // holds no supported link changes.
        if (linksToCreate.isEmpty() && remoteLinksToDelete.isEmpty()) {
            return;
        }

        // The callback has no result to give, so it returns null and updateRemoteLinks returns
        // nothing.
        JiraClients.callAsCurrentUser(client -> {

            // first create links
            if (!linksToCreate.isEmpty()) {
                // The issue key fills the path template, and this one endpoint is reused for every
                // creation.
                URI uri = JiraClients.apiBuilder().path("/rest/api/3/issue/{issue}/remotelink").build(issueKey);
                for (RemoteLink remoteLink : linksToCreate) {
                    // Each creation is its own request, sent one after another in collection
                    // order.
                    ResourceResponse<RemoteLink> createdLink = new CreateRemoteLink(client, uri, remoteLink).call();
                    LOGGER.debug("Created remote link: {}", createdLink.getEntity());
                }
            }

            // then delete links
            for (URI uri : remoteLinksToDelete) {
                new DeleteRemoteLink(client, uri).call();
                LOGGER.debug("Deleted remote link: {}", uri);
            }

            return null;
        });
    }

}
