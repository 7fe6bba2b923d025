/*
 * Drives the association endpoint of project area pa2 end to end through the shared test server.
 * It covers the empty listing with its scheme link, refused and accepted additions, reading back
 * the stored association, and deleting it.
 */
package com.dorlenex.oslc.server.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociations;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.junit.jupiter.api.Test;

/**
 * The associations of a project area with the service providers of friend applications: listed with the scheme of
 * the project area, added and removed by those who may edit the project area, each pair (type, provider) once.
 */
class ProjectAreaAssociationTest {

    /**
     * Wraps one association of the given link type with a minimal service provider whose details
     * URI is the provider URI plus "/details"; the provider URI is what the test compares after
     * reading back.
     */
    static ProjectAreaAssociations associations(String linkType, String serviceProvider) {
        ServiceProvider provider = new ServiceProvider();
        provider.setAbout(URI.create(serviceProvider));
        provider.setTitle("Requirements");
        provider.setDetails(new URI[] { URI.create(serviceProvider + "/details") });
        ProjectAreaAssociations associations = new ProjectAreaAssociations();
        associations.addAssociation(new ProjectAreaAssociation(linkType, provider));
        return associations;
    }

    @Test
    void editorsAddListAndRemoveAssociations() throws Exception {
        ProcessTestServer server = ProcessTestServer.get();
        String path = "/process/project-area/pa2/association";
        // A plain user may list even though it may not edit.
        ProjectAreaAssociations listed = ProcessTestServer.read(server.send("GET", path, ProcessTestServer.USER, null), ProjectAreaAssociations.class);
        assertEquals(0, listed.getAssociations().length);
        assertTrue(listed.getExtendedProperties().toString().contains("/process/scheme/"), "the scheme of the project area is linked");

        ProjectAreaAssociations added = associations("implements", "http://127.0.0.1:1/rm/oslc/sp/7");
        // A non-editor gets 404 rather than 403, the same answer as an unknown project area on the
        // next line.
        assertEquals(404, server.send("POST", path, ProcessTestServer.USER, added).statusCode(), "only editors of the project area");
        assertEquals(404, server.send("POST", "/process/project-area/nowhere/association", ProcessTestServer.ADMIN, added).statusCode());
        // An unknown link type is refused with 400 before anything is stored.
        assertEquals(400, server.send("POST", path, ProcessTestServer.ADMIN, associations("no-such-type", "http://127.0.0.1:1/rm/oslc/sp/7")).statusCode());
        assertEquals(200, server.send("POST", path, ProcessTestServer.ADMIN, added).statusCode());
        // A second post of the same type and provider is refused, so the read below finds exactly
        // one association at index 0.
        assertEquals(400, server.send("POST", path, ProcessTestServer.ADMIN, added).statusCode(), "the same association twice");

        ProjectAreaAssociation stored = ProcessTestServer.read(server.send("GET", path, ProcessTestServer.USER, null), ProjectAreaAssociations.class).getAssociations()[0];
        assertEquals("implements", stored.getLinkType());
        assertEquals(URI.create("http://127.0.0.1:1/rm/oslc/sp/7"), stored.getServiceProvider().getAbout());

        // Deletes by the identifier the server assigned, taken from the association read back, and
        // then expects an empty list again.
        assertEquals(200, server.send("DELETE", path + "?identifier=" + stored.getIdentifier(), ProcessTestServer.ADMIN, null).statusCode());
        assertEquals(0, ProcessTestServer.read(server.send("GET", path, ProcessTestServer.USER, null), ProjectAreaAssociations.class).getAssociations().length);
    }
}
