/*
 * Checks the mapping between a change request's link and the remote link of its Jira issue. A link
 * is turned into a remote link, given a self URI as Jira would store it, and read back into a
 * DirectedLink. Remote links from another application, or with an unknown relationship, must give
 * no link.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.process.links;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.RemoteLink;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.model.LinkType;

import jakarta.json.Json;

import java.io.StringReader;
import java.net.URI;
import java.util.List;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.junit.jupiter.api.Test;

/**
 * A change request's link as the remote link of its Jira issue, and back.
 */
class OslcRemoteLinksTest {

    /**
     * Stands for the URI Jira gives a stored remote link; after the round trip the link must carry
     * it.
     */
    private static final String SELF = "https://site.example/rest/api/3/issue/ALPHA-3/remotelink/10000";

    /**
     * Only the key and the project id are given, which is all these mappings read from the issue
     * here.
     */
    private static final Issue ISSUE = new Issue(Json.createReader(new StringReader("{\"key\":\"ALPHA-3\",\"fields\":{\"project\":{\"id\":\"10000\"}}}")).readObject());

    /** The remote link as Jira keeps it: with its own URI. */
    private static RemoteLink stored(RemoteLink remoteLink) {
        // Copies the remote link's JSON and adds self, which a remote link built locally does not
        // have.
        return new RemoteLink(Json.createObjectBuilder(remoteLink.getJsonObject()).add("self", SELF).build());
    }

    @Test
    void aStoredLinkReadsBackAsTheLinkOfTheChangeRequest() {
        URI requirement = URI.create("https://elm.example.com/rm/resources/REQ-7");
        // The target's label, REQ-7, must survive the round trip together with its URI; the icon
        // URI is passed as well.
        RemoteLink remote = OslcRemoteLinks.toRemote(LinkType.IMPLEMENTS_REQUIREMENT, new Link(requirement, "REQ-7"), URI.create("https://icon.example/r.png"));

        DirectedLink link = OslcRemoteLinks.fromRemote(ISSUE, stored(remote), () -> null).orElseThrow();

        // The link type is recovered from the remote link, so it must map back to the same
        // property definition.
        assertEquals(LinkType.IMPLEMENTS_REQUIREMENT.getPropertyDefinition(), link.getPropertyDefinition());
        assertEquals(List.of(requirement, "REQ-7"), List.of(link.getTarget().getValue(), link.getTarget().getLabel()));
        // The self URI is kept on the DirectedLink, so the stored remote link can be found again
        // from it.
        assertEquals(Optional.of(URI.create(SELF)), OslcRemoteLinks.getRemoteLinkSelf(link));
    }

    @Test
    void remoteLinksOfOtherApplicationsOrRelationshipsAreLeftOut() {
        // A link from another application is not one of ours and is skipped.
        RemoteLink other = RemoteLink.builder().application("Confluence", "com.atlassian.confluence").object("Page", "https://wiki/1").build();
        // The application matches, but the relationship maps to no known link type, so this link
        // is skipped too.
        RemoteLink unknown = RemoteLink.builder().application("requirement", "com.dorlenex.oslc.app.jira").object("R", "https://rm/1")
                .relationship("http://example.com/ns#unknown").build();
        assertEquals(Optional.empty(), OslcRemoteLinks.fromRemote(ISSUE, stored(other), () -> null));
        assertEquals(Optional.empty(), OslcRemoteLinks.fromRemote(ISSUE, stored(unknown), () -> null));
    }
}
