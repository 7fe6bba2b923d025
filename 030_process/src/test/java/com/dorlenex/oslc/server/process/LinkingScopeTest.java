/*
 * Checks the linking scope endpoint for artifact a1 of pa1. The test replaces pa1's associations
 * with one to an RM and one to a QM service provider, registers only RM as a friend, and expects
 * one container offering change request link types. It then disables the RM friend in pa1's scheme
 * policy and expects no containers and a feedback message, restoring the policy afterwards.
 */
package com.dorlenex.oslc.server.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.server.process.links.model.ContainerScope;
import com.dorlenex.oslc.server.process.links.model.LinkingScope;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.process.scheme.model.FriendPolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicy;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.junit.jupiter.api.Test;

/**
 * The linking scope of an artifact: one container per associated service provider of a registered friend, offering
 * the link types of the association that the artifact's type can be the source of; friends the scheme disables are
 * left out, and with none left the scope holds feedback instead.
 */
class LinkingScopeTest {

    /**
     * Service provider addresses on port 1; this test starts no server there.
     */
    static final String RM = "http://127.0.0.1:1/rm/oslc/sp/1";
    static final String QM = "http://127.0.0.1:1/qm/oslc/sp/2";

    /**
     * Builds an association whose provider has the given address as about, title and details, and
     * whose identifier is the link type.
     */
    static ProjectAreaAssociation association(String linkType, String serviceProvider) {
        ServiceProvider provider = new ServiceProvider();
        provider.setAbout(URI.create(serviceProvider));
        provider.setTitle(serviceProvider);
        provider.setDetails(new URI[] { URI.create(serviceProvider) });
        ProjectAreaAssociation association = new ProjectAreaAssociation(linkType, provider);
        association.setIdentifier(linkType);
        return association;
    }

    @Test
    void scopeFollowsAssociationsFriendsAndSchemePolicy() throws Exception {
        ProcessTestServer server = ProcessTestServer.get();
        // pa1 implements requirements of RM and is tested by QM; only RM is a friend of this server
        server.associations.put("pa1", new CopyOnWriteArrayList<>(List.of(association("implements", RM), association("tested-by", QM))));
        // The root services share host, port and /rm prefix with the RM provider; the QM
        // association gets no friend.
        ProcessTestServer.addFriend("rm", "RM", URI.create("http://127.0.0.1:1/rm/rootservices"));

        String scopePath = "/process/linking/scope?containerId=pa1&artifactId=a1&artifactType=bug";
        LinkingScope scope = ProcessTestServer.read(server.send("GET", scopePath, ProcessTestServer.USER, null), LinkingScope.class);
        // One container only: the QM association, with no friend behind it, gives none.
        assertEquals(1, scope.getContainerScopes().length);
        ContainerScope container = scope.getContainerScopes()[0];
        assertEquals(URI.create(RM), container.getServiceProvider().getValue());
        List<URI> linkTypes = Arrays.stream(container.getLinkTypes()).map(LinkType::getPropertyDefinition).toList();
        assertTrue(linkTypes.contains(URI.create("http://open-services.net/ns/cm#implementsRequirement")), linkTypes::toString);
        assertTrue(linkTypes.stream().allMatch(type -> type.toString().startsWith("http://open-services.net/ns/cm#")), "the artifact is a change request");
        // An unknown artifact id, zz, is answered with 404.
        assertEquals(404, server.send("GET", "/process/linking/scope?containerId=pa1&artifactId=zz&artifactType=bug", ProcessTestServer.USER, null).statusCode());

        // the scheme of pa1 disables the RM friend: nothing is left to link to
        String policyPath = "/process/scheme/" + ProcessSchemeStore.getInstance().getProjectAreaScheme("pa1") + "/policy";
        ProcessSchemePolicy policy = ProcessTestServer.read(server.send("GET", policyPath, ProcessTestServer.ADMIN, null), ProcessSchemePolicy.class);
        // orElseThrow fails the test if the policy holds no entry for the rm friend.
        FriendPolicy rmPolicy = policy.getFriendPolicies().stream().filter(p -> "rm".equals(p.getFriend().getIdentifier())).findFirst().orElseThrow();
        rmPolicy.setFriendDisabled(true);
        assertEquals(200, server.send("PUT", policyPath, ProcessTestServer.ADMIN, policy).statusCode());
        // The finally block re-enables the friend and stores the policy again even when an
        // assertion fails, so pa1's scheme is left as it was found.
        try {
            LinkingScope disabled = ProcessTestServer.read(server.send("GET", scopePath, ProcessTestServer.USER, null), LinkingScope.class);
            assertEquals(0, disabled.getContainerScopes().length);
            assertEquals("All the associated applications are disabled.", disabled.getFeedback().getMessages()[0].getDescription());
        } finally {
            // rmPolicy is part of the policy object sent before, so flipping it and putting the
            // same object back undoes the change.
            rmPolicy.setFriendDisabled(false);
            server.send("PUT", policyPath, ProcessTestServer.ADMIN, policy);
        }
    }
}
