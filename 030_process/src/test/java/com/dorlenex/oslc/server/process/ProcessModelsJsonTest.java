/*
 * Round-trips each process service answer through the RDF/JSON providers. answers builds one
 * populated instance of each of seven resource types, several of them sharing the same link type
 * URI. The parameterized test writes each instance to JSON, reads that JSON back as the instance's
 * own class, writes the copy again, and requires both JSON objects to be equal. Because the test
 * compares the written JSON rather than the objects, the models need no equals of their own.
 * Member order does not matter, since JsonObject equality is map equality.
 */
package com.dorlenex.oslc.server.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.core.process.links.model.LinkIndexQuery;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.oslc.server.process.links.model.ContainerScope;
import com.dorlenex.oslc.server.process.links.model.LinkingScope;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.model.LinksAppearance;
import com.dorlenex.oslc.server.process.scheme.model.FriendPolicy;
import com.dorlenex.oslc.server.process.scheme.model.NativeLinkTypeMapping;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicy;
import com.dorlenex.oslc.server.process.types.model.ArtifactType;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMappings;
import com.dorlenex.oslc.server.process.types.model.LinkTypePolicy;
import com.dorlenex.oslc.server.process.types.model.OutgoingLinkingPolicy;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The resources of the process services' JSON answers (links appearance, linking scope, scheme policy, artifact type
 * mappings, project area, deliverable, link index queries), written as RDF/JSON through the providers: each reads back
 * to the same document.
 */
class ProcessModelsJsonTest {

    static Stream<Object> answers() {
        // A process link type built from a core link type constant; its property definition URI is
        // reused by the native mapping and the link index query below.
        LinkType linkType = new LinkType(com.dorlenex.oslc.core.process.model.LinkType.TESTED_BY_TEST_CASE);
        LinksAppearance appearance = LinksAppearance.attribute("Status").property("status").tag("done", "status", "Done").build();
        // The scope holds one container for one service provider with that link type, plus warning
        // feedback, so both the array and the feedback get written.
        ContainerScope container = new ContainerScope();
        container.setServiceProvider(new Link(URI.create("http://qm.example/sp/1")));
        container.addLinkType(linkType);
        LinkingScope scope = new LinkingScope(List.of(container), Feedback.warning("One application is disabled"));
        // A friend with an about URI and a consumer key, nested in a friend policy that also
        // carries the disabled flag.
        Friend friend = new Friend();
        friend.setAbout(URI.create("http://pa.example/oauth/friend/qm"));
        friend.setConsumerKey("qm-key");
        FriendPolicy friendPolicy = new FriendPolicy();
        friendPolicy.setFriend(friend);
        friendPolicy.setFriendDisabled(true);
        NativeLinkTypeMapping nativeMapping = new NativeLinkTypeMapping();
        nativeMapping.setIdentifier("blocks");
        nativeMapping.setLinkType(linkType.getPropertyDefinition());
        // The scheme policy holds the friend policy and the native mapping next to its own flag,
        // giving two levels of nested resources.
        ProcessSchemePolicy policy = new ProcessSchemePolicy();
        policy.setStrictLinking(true);
        policy.addFriendPolicy(friendPolicy);
        policy.addNativeLinkTypeMapping(nativeMapping);
        LinkTypePolicy linkTypePolicy = new LinkTypePolicy();
        linkTypePolicy.setLinkType(linkType);
        OutgoingLinkingPolicy outgoing = new OutgoingLinkingPolicy();
        outgoing.addLinkTypePolicy(linkTypePolicy);
        // Artifact type bug with an outgoing linking policy holding one link type policy, wrapped
        // in mappings that also carry info feedback.
        ArtifactType bug = new ArtifactType();
        bug.setIdentifier("bug");
        ArtifactTypeMapping mapping = new ArtifactTypeMapping();
        mapping.setArtifactType(bug);
        mapping.setOutgoingLinkingPolicy(outgoing);
        ArtifactTypeMappings mappings = new ArtifactTypeMappings();
        mappings.addMapping(mapping);
        mappings.setFeedback(Feedback.info("Mappings restored"));
        ProjectArea projectArea = new ProjectArea();
        projectArea.setAbout(URI.create("http://pa.example/process/project-area/pa1"));
        projectArea.setAccessContext(URI.create("http://pa.example/acc/pa1"));
        Deliverable deliverable = new Deliverable(URI.create("http://pa.example/deliverable/1"));
        deliverable.setConfiguration(URI.create("http://gc.example/configuration/1"));
        // The query lists one artifact and one link type for one configuration, and names root
        // services as a link.
        LinkIndexQuery query = new LinkIndexQuery(List.of(URI.create("http://pa.example/artifact/a1")), List.of(linkType.getPropertyDefinition()),
                URI.create("http://gc.example/configuration/1"));
        query.setRootServices(new Link(URI.create("http://qm.example/rootservices")));
        // The parameterized test runs once per element, in this order.
        return Stream.of(appearance, scope, policy, mappings, projectArea, deliverable, query);
    }

    @ParameterizedTest
    @MethodSource("answers")
    void writesAndReadsBackAsJson(Object answer) throws IOException {
        JsonObject json = write(answer);
        // Reads the written bytes back as the runtime class of the answer.
        Object copy = OslcStreams.toEntity(answer.getClass(), new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8)),
                OslcMediaType.APPLICATION_JSON_TYPE);
        // Writing the copy must give the same JSON object as writing the original; a property the
        // reader drops would make the two differ.
        assertEquals(json, write(copy));
    }

    private static JsonObject write(Object answer) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OslcStreams.toStream(answer, OslcMediaType.APPLICATION_JSON_TYPE).write(out);
        // readObject requires the top level to be a JSON object, so a written array or plain value
        // fails here rather than in the comparison.
        return Json.createReader(new StringReader(out.toString(StandardCharsets.UTF_8))).readObject();
    }
}
