/*
 * Tests the artifact type mappings of container scheme1 through the shared ProcessTestServer. The
 * first test checks that only the admin may read, then unmaps bug, checks the stored rdf:nil, the
 * audit event and the grouping returned by ArtifactTypeMapper, and deletes the custom mapping
 * again. The second maps task to change request with the selection dialog disabled and checks
 * which dialogs the service builder offers. Each test ends with a DELETE that restores the default
 * of the type it changed, so the shared server returns to its defaults for that type.
 */
package com.dorlenex.oslc.server.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.server.process.types.ArtifactTypeMapper;
import com.dorlenex.oslc.server.process.types.ResourceTypeMapping;
import com.dorlenex.oslc.server.process.types.model.ArtifactType;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMappings;
import com.dorlenex.oslc.server.process.types.model.IncomingLinkingPolicy;
import com.dorlenex.oslc.server.process.types.services.ArtifactTypeMappingServiceBuilder;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.junit.jupiter.api.Test;

/**
 * The mapping of a container's artifact types to OSLC resource types: the defaults of the application, customized
 * by the administrator (only the differences are stored, "no resource type" as rdf:nil), audited, and restored.
 */
class ArtifactTypeMappingTest {

    static final String PATH = "/process/types/mapping";

    /**
     * Collects identifiers into a set, so the assertions below ignore order.
     */
    static Set<String> ids(Set<ArtifactType> types) {
        return types.stream().map(ArtifactType::getIdentifier).collect(Collectors.toSet());
    }

    @Test
    void mappingIsUnmappedAuditedAndRestored() throws Exception {
        ProcessTestServer server = ProcessTestServer.get();
        String bug = PATH + "/artifact?containerId=scheme1&artifactTypeId=bug";
        // A plain user gets 403 on the same request that the admin may send below.
        assertEquals(403, server.send("GET", bug, ProcessTestServer.USER, null).statusCode());
        ArtifactTypeMappings all = ProcessTestServer.read(server.send("GET", PATH + "?containerId=scheme1", ProcessTestServer.ADMIN, null), ArtifactTypeMappings.class);
        // Three mappings, one for each artifact type of scheme1: bug, story and task.
        assertEquals(3, all.getMappings().size());
        ArtifactTypeMapping mapping = ProcessTestServer.read(server.send("GET", bug, ProcessTestServer.ADMIN, null), ArtifactTypeMapping.class);
        assertEquals(URI.create(ProcessTestServer.CHANGE_REQUEST), mapping.getResourceType().getValue());

        // The event count is taken before the change, so the first event it adds sits at index
        // audited.
        int audited = server.auditEvents.size();
        assertEquals(200, server.send("POST", PATH + "/artifact/unmap?containerId=scheme1&artifactTypeId=bug", ProcessTestServer.ADMIN, null).statusCode());
        // Unmapping stores rdf:nil as a custom entry rather than dropping the entry, so "no
        // resource type" stays distinct from "use the default".
        assertEquals(URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil"), server.customMappings.get("scheme1").get("bug").getResourceType());
        // On reading, the stored rdf:nil comes back as a null resource type.
        assertNull(ProcessTestServer.read(server.send("GET", bug, ProcessTestServer.ADMIN, null), ArtifactTypeMapping.class).getResourceType());
        assertEquals("Artifact type mapping changed", server.auditEvents.get(audited).getTitle());

        // the artifact types of each container that a resource type gathers (TRS collectors query them)
        Map<String, ResourceTypeMapping> changeRequests = ArtifactTypeMapper.getResourceTypeMappings(URI.create(ProcessTestServer.CHANGE_REQUEST), Set.of());
        // With bug unmapped, story is the only type of scheme1 still mapped to change request; bug
        // and task are listed as not mapped.
        assertEquals(Set.of("story"), ids(changeRequests.get("scheme1").getMappedArtifactTypes()));
        assertEquals(Set.of("bug", "task"), ids(changeRequests.get("scheme1").getNonMappedArtifactTypes()));
        // No container maps any type to requirement, so the result is an empty map, not one with
        // empty sets.
        assertTrue(ArtifactTypeMapper.getResourceTypeMappings(URI.create(ProcessTestServer.REQUIREMENT), Set.of()).isEmpty());

        assertEquals(200, server.send("DELETE", bug, ProcessTestServer.ADMIN, null).statusCode());
        // DELETE removes the custom entry, leaving no custom mapping for scheme1, so bug falls
        // back to its default of change request.
        assertTrue(server.customMappings.get("scheme1").isEmpty());
        assertEquals(URI.create(ProcessTestServer.CHANGE_REQUEST),
                ProcessTestServer.read(server.send("GET", bug, ProcessTestServer.ADMIN, null), ArtifactTypeMapping.class).getResourceType().getValue());
    }

    @Test
    void unmappedTypeIsMappedWithoutSelectionDialogThenRestored() throws Exception {
        ProcessTestServer server = ProcessTestServer.get();
        String task = PATH + "/artifact?containerId=scheme1&artifactTypeId=task";
        // Reads the current mapping first, so the mapping posted below keeps the fields it does
        // not change.
        ArtifactTypeMapping mapping = ProcessTestServer.read(server.send("GET", task, ProcessTestServer.ADMIN, null), ArtifactTypeMapping.class);
        mapping.setResourceType(new Link(URI.create(ProcessTestServer.CHANGE_REQUEST)));
        IncomingLinkingPolicy policy = new IncomingLinkingPolicy();
        policy.setSelectionDialogDisabled(true);
        mapping.setIncomingLinkingPolicy(policy);
        assertEquals(200, server.send("POST", PATH + "/artifact?containerId=scheme1", ProcessTestServer.ADMIN, mapping).statusCode());

        // the service provider still offers the creation dialog of task
        Service service = ArtifactTypeMappingServiceBuilder.forContainer("scheme1")
                .selectionDialogs((dialog, m) -> dialog.setDialog(URI.create("http://host/select")))
                .creationDialogs((dialog, m) -> dialog.setDialog(URI.create("http://host/create")))
                .build(URI.create("http://open-services.net/ns/cm#"));
        // Task now maps to change request but has its selection dialog disabled, so it is missing
        // here.
        assertEquals(List.of("bug", "story"), Arrays.stream(service.getSelectionDialogs()).map(Dialog::getTitle).toList());
        // The creation dialogs are not affected by that policy and still include task.
        assertEquals(List.of("bug", "story", "task"), Arrays.stream(service.getCreationDialogs()).map(Dialog::getTitle).toList());

        // restoring the default mapping, which has no resource type
        assertEquals(200, server.send("DELETE", task, ProcessTestServer.ADMIN, null).statusCode());
        // Task's default mapping has no resource type, so it reads back as null after the DELETE.
        assertNull(ProcessTestServer.read(server.send("GET", task, ProcessTestServer.ADMIN, null), ArtifactTypeMapping.class).getResourceType());
    }
}
