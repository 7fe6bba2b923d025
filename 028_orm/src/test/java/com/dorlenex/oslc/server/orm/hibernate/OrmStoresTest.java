/*
 * Runs the ORM-backed stores against a throwaway PostgreSQL cluster. A SessionFactory is
 * bootstrapped from servlet init parameters supplied by a proxy, and the setting and audit
 * singletons point at it once for the whole class. Each test builds the store it needs from the
 * shared factory and checks its contract: setting scopes, friend updates, CSV audit export,
 * process schemes and policies, project area associations, link appearance, artifact type
 * mappings, and the TRS change log, staging and base. Without initdb on the machine, the
 * assumption in startDatabase skips every test. The database is shared, so the TRS tests each use
 * their own feed.
 */
package com.dorlenex.oslc.server.orm.hibernate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.server.ContextParameters;
import com.dorlenex.oslc.server.SettingStore;
import com.dorlenex.oslc.server.Settings;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.audit.model.CoverageLevel;
import com.dorlenex.oslc.server.oauth.FriendStore;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.oslc.server.orm.OrmStores;
import com.dorlenex.oslc.server.process.LinksAppearanceStore;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStore;
import com.dorlenex.oslc.server.process.model.LinkAttribute;
import com.dorlenex.oslc.server.process.model.LinksAppearance;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyStore.PolicyKey;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStoreException;
import com.dorlenex.oslc.server.process.scheme.model.ProcessScheme;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore.ArtifactTypeMappingValue;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore.ContainerDefaultsProvider;
import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.services.TrsServiceControl;
import com.dorlenex.oslc.server.trs.store.StagingResourceEventStore;
import com.dorlenex.oslc.server.trs.store.TrsStore;

import jakarta.servlet.ServletContext;
import jakarta.ws.rs.core.MediaType;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.IntStream;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.hibernate.SessionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JPA stores of 029 on PostgreSQL, bootstrapped by {@link SessionFactorySupplier} from servlet context
 * parameters, as the Jira broker's initializer wires them.
 */
class OrmStoresTest {

    /**
     * Both static fields stay null when the assumption skips the class, which is why stopDatabase
     * checks them before closing.
     */
    private static PostgresCluster cluster;
    private static SessionFactory sessionFactory;

    @BeforeAll
    static void startDatabase() throws Exception {
        Optional<Path> bin = PostgresCluster.findBin();
        assumeTrue(bin.isPresent(), "PostgreSQL (initdb) is not installed");
        cluster = new PostgresCluster(bin.get(), "oslc");
        // The JDBC URL takes the port of the cluster just started, and the pool is capped at four
        // connections.
        Map<String, String> parameters = Map.of(
                "jakarta.persistence.jdbc.url", "jdbc:postgresql://localhost:" + cluster.port + "/oslc",
                "jakarta.persistence.jdbc.user", "postgres",
                "jakarta.persistence.jdbc.password", "postgres",
                "hibernate.agroal.maxSize", "4");
        // Only getInitParameter is answered, from the map; every other ServletContext method
        // returns null.
        ServletContext context = (ServletContext) Proxy.newProxyInstance(OrmStoresTest.class.getClassLoader(),
                new Class<?>[] { ServletContext.class },
                (proxy, method, args) -> "getInitParameter".equals(method.getName()) ? parameters.get(args[0]) : null);
        // The supplier has to be installed before getInstance().get() builds the factory. That
        // same factory then backs the setting and audit singletons, which later tests reach
        // through Settings and AuditStore.getInstance().
        SessionFactorySupplier.setInstance(new SessionFactorySupplier(ContextParameters.of(context)));
        sessionFactory = SessionFactorySupplier.getInstance().get();
        SettingStore.setInstance(OrmStores.setting(sessionFactory));
        // The creator function gives "system" for every event, and the CSV test expects that value
        // in the Creator column.
        AuditStore.setInstance(OrmStores.audit(sessionFactory, event -> "system"));
    }

    @AfterAll
    static void stopDatabase() throws Exception {
        if (sessionFactory != null) {
            sessionFactory.close();
        }
        if (cluster != null) {
            cluster.close();
        }
    }

    @Test
    void settingsKeepOneValuePerScope() throws Exception {
        Settings.server().setString("key", "server");
        Settings.scope("project-1").setString("key", "scoped");
        // A second write to the same key in the same scope replaces the value, so the scope keeps
        // one value.
        Settings.scope("project-1").setString("key", "scoped again");
        assertEquals(Optional.of("server"), Settings.server().getString("key"));
        assertEquals(Optional.of("scoped again"), Settings.scope("project-1").getString("key"));
        // project-2 has no value of its own, so scopeOrServer falls back to the server value.
        assertEquals(Optional.of("server"), Settings.scopeOrServer("project-2").getString("key"));
        // Deleting twice does not throw, and removing the scoped value leaves the server value
        // untouched.
        Settings.scope("project-1").delete("key");
        Settings.scope("project-1").delete("key");
        assertEquals(Optional.empty(), Settings.scope("project-1").getString("key"));
        assertEquals(Optional.of("server"), Settings.server().getString("key"));
    }

    @Test
    void friendsAreAddedUpdatedAndRemoved() throws Exception {
        FriendStore store = OrmStores.friend(sessionFactory);
        // f1 is replaced by identifier, and removing an identifier that was never added does not
        // throw.
        store.addFriend(friend("f1", "ELM"));
        store.addFriend(friend("f2", "Polarion"));
        store.updateFriend(friend("f1", "ELM 7"));
        store.removeFriend("f2");
        store.removeFriend("unknown");
        List<Friend> friends = new ArrayList<>(store.getAllFriends());
        // After the removals only f1 remains, carrying the updated title.
        assertEquals(1, friends.size());
        assertEquals("ELM 7", friends.get(0).getTitle());
        assertEquals(URI.create("https://elm.example/f1/rootservices"), friends.get(0).getRootServices());
        assertEquals("secret-f1", friends.get(0).getConsumerSecret());
    }

    @Test
    void auditEventsAreExportedAsCsv() throws Exception {
        AuditStore store = AuditStore.getInstance();
        // The attributes are added with b before a, and a holds a 5000-character value, so the
        // export's sorting and cutting both show in the row.
        store.store(AuditEvent.builder("Link created").level(CoverageLevel.FULL)
                .attribute("b", "2").attribute("a", "x".repeat(5000))
                .changedValue("status", "open", "closed")
                .affects(new Link(URI.create("https://jira.example/PRJ-1"), "PRJ-1"))
                .build());
        // This event has no level, attributes, changed values or affected links, so it exports as
        // level BASE followed by three empty columns.
        store.store(AuditEvent.builder("Feed rebuilt").build());
        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        store.getExporter(List.of(MediaType.valueOf("text/csv"))).write(csv);
        // Rows are split on CRLF, the CSV line ending. The header row comes first, and the order
        // of the data rows is not relied on.
        String[] lines = csv.toString(StandardCharsets.UTF_8).split("\r\n");
        assertEquals("Coverage level,Created,Creator,Title,Affected resources,Audit attributes,Changed values", lines[0]);
        String created = Arrays.stream(lines).filter(line -> line.contains("Link created")).findFirst().orElseThrow();
        assertTrue(created.startsWith("FULL,"), created);
        // attributes sorted by title, values cut to 4000 chars
        assertTrue(created.endsWith(",system,Link created,PRJ-1=https://jira.example/PRJ-1,\"a=" + "x".repeat(4000) + ", b=2\",status=open->closed"),
                created);
        assertTrue(Arrays.stream(lines).anyMatch(line -> line.startsWith("BASE,") && line.endsWith(",system,Feed rebuilt,,,")));
    }

    @Test
    void processSchemesAssignTheDefaultSchemeAndKeepPolicies() throws Exception {
        ProcessSchemeStore schemes = OrmStores.processScheme(sessionFactory);
        // While no scheme exists, asking for a project area's scheme throws rather than returning
        // empty.
        assertThrows(ProcessSchemeStoreException.class, () -> schemes.getProjectAreaScheme("p0"));
        schemes.addScheme(scheme("s1", "http://open-services.net/ns/core#default"));
        schemes.addScheme(scheme("s2", null));
        // p1 has no assignment, so it gets s1, the scheme whose usage is the core default URI. The
        // lookup itself records p1 under s1, as getSchemeProjectAreas then shows.
        assertEquals("s1", schemes.getProjectAreaScheme("p1"));
        schemes.setProjectAreaScheme("p2", "s2");
        assertEquals("s2", schemes.getProjectAreaScheme("p2"));
        assertEquals(List.of("p1"), schemes.getSchemeProjectAreas("s1"));
        // Removing s2 leaves s1 as the one remaining scheme.
        schemes.removeScheme("s2");
        assertEquals(Optional.empty(), schemes.getScheme("s2"));
        assertEquals(1, schemes.getSchemes().size());

        ProcessSchemePolicyStore policies = OrmStores.processSchemePolicy(sessionFactory);
        URI cr = URI.create("http://open-services.net/ns/cm#ChangeRequest");
        URI link = URI.create("http://open-services.net/ns/cm#implementsRequirement");
        // The keys range from no field set, through friend only, friend and type, and all three,
        // plus one key with only the type set.
        PolicyKey scheme = new PolicyKey(null, null, null);
        PolicyKey friend = new PolicyKey("f1", null, null);
        PolicyKey type = new PolicyKey("f1", cr, null);
        PolicyKey linkType = new PolicyKey("f1", cr, link);
        PolicyKey anyFriendType = new PolicyKey(null, cr, null);
        // After this first call, all five keys hold the values given here.
        policies.updatePolicies("s1", List.of(), Map.of(scheme, "deny", friend, "allow", type, "allow", linkType, "deny", anyFriendType, "deny"));
        // The listed keys type, scheme and anyFriendType are removed before scheme is put back as
        // "allow". scheme survives, so removal must come first. friend and linkType keep their
        // earlier values.
        policies.updatePolicies("s1", List.of(type, scheme, anyFriendType), Map.of(scheme, "allow"));
        assertEquals(Map.of(scheme, "allow", friend, "allow", linkType, "deny"), policies.getPolicies("s1"));
        // removePolicies clears every key of the scheme, leaving an empty map.
        policies.removePolicies("s1");
        assertEquals(Map.of(), policies.getPolicies("s1"));
    }

    @Test
    void associationsAreDeletedWithinTheirProject() throws Exception {
        ProjectAreaAssociationStore store = OrmStores.projectAreaAssociation(sessionFactory);
        store.addAssociations("p1", List.of(association("a1")));
        store.addAssociations("p2", List.of(association("a2")));
        // Deleting a2 through p1 finds nothing, because associations are matched only within their
        // own project.
        assertEquals(List.of(), store.deleteAssociations("p1", List.of("a2")));
        // The returned list holds what was actually deleted, here the one association a1.
        assertEquals(1, store.deleteAssociations("p1", List.of("a1")).size());
        assertEquals(List.of("a2"), store.getAssociations("p2").stream().map(ProjectAreaAssociation::getIdentifier).toList());
    }

    @Test
    void linksAppearanceIsReplacedOnSave() throws Exception {
        LinksAppearanceStore store = OrmStores.linksAppearance(sessionFactory);
        // An empty store returns an appearance with zero attributes rather than null.
        assertEquals(0, store.getLinksAppearance().getAttributes().length);
        store.setLinksAppearance(LinksAppearance.attribute("Old").property("status").tag("t", "x", "X").build());
        // The second save replaces the first entirely, so "Old" is gone. Attributes, properties
        // and decorators read back in the order they were built.
        store.setLinksAppearance(LinksAppearance.attribute("Status", "state of the work item").property("status").property("state")
                .tag("open", "Open", "Opened").icon("done", URI.create("https://icons.example/done.png"), "Done")
                .attribute("Priority").property("priority").build());
        LinkAttribute[] attributes = store.getLinksAppearance().getAttributes();
        assertEquals(List.of("Status", "Priority"), Arrays.stream(attributes).map(LinkAttribute::getTitle).toList());
        assertEquals("state of the work item", attributes[0].getComment());
        assertEquals(List.of("status", "state"), List.of(attributes[0].getProperties()));
        assertEquals(List.of("open", "done"), Arrays.stream(attributes[0].getDecorators()).map(d -> d.getIdentifier()).toList());
        // The icon decorator, the second in the list, reads back typed as IconLinkDecorator.
        assertTrue(attributes[0].getDecorators()[1].getTypes().contains(URI.create("http://www.dorlenex.com/ns/process#IconLinkDecorator")));
    }

    @Test
    void artifactTypeMappingsArePerContainer() throws Exception {
        // the defaults of the application side are not read by these calls
        ContainerDefaultsProvider defaults = (ContainerDefaultsProvider) Proxy.newProxyInstance(OrmStoresTest.class.getClassLoader(),
                new Class<?>[] { ContainerDefaultsProvider.class }, (proxy, method, args) -> {
                    throw new UnsupportedOperationException(method.getName());
                });
        ArtifactTypeMappingStore store = OrmStores.artifactTypeMapping(sessionFactory, defaults);
        URI cr = URI.create("http://open-services.net/ns/cm#ChangeRequest");
        store.saveArtifactTypeMapping("c1", "bug", new ArtifactTypeMappingValue(cr, ""));
        store.saveArtifactTypeMapping("c1", "task", new ArtifactTypeMappingValue(cr, "policy"));
        // A mapping with a null type and a null policy still makes c2 a container with mappings.
        store.saveArtifactTypeMapping("c2", "bug", new ArtifactTypeMappingValue((URI) null, null));
        // Saving c1/bug again overwrites the whole value, including setting the resource type back
        // to null.
        store.saveArtifactTypeMapping("c1", "bug", new ArtifactTypeMappingValue((URI) null, "policy 2"));
        assertEquals("policy 2", store.getArtifactTypeMapping("c1", "bug").orElseThrow().getLinkingPolicies());
        assertEquals(null, store.getArtifactTypeMapping("c1", "bug").orElseThrow().getResourceType());
        // An empty container set asks for every container that has mappings.
        assertEquals(Set.of("c1", "c2"), store.getContainersMappings(Set.of()).keySet());
        store.removeArtifactTypeMapping("c1", "task");
        store.removeArtifactTypeMappings("c2");
        // After c1/task and all of c2 are removed, c1 keeps only bug, and c2 no longer appears
        // even when asked for by name.
        assertEquals(Map.of("c1", Set.of("bug")), Map.of("c1", store.getContainersMappings(Set.of("c1", "c2")).get("c1").keySet()));
        assertEquals(Set.of("c1"), store.getContainersMappings(Set.of("c1", "c2")).keySet());
    }

    @Test
    void trsChangeLogIsNumberedPolledAndStaged() throws Exception {
        // A fresh feed starts its order count at zero after restore, so the five events get orders
        // 1 to 5.
        TrsStore store = OrmStores.trs(sessionFactory, feed("cm", "http://open-services.net/ns/cm#"));
        store.restore();
        store.pushResourceEvents(provide(IntStream.rangeClosed(1, 5).mapToObj(i -> event(ResourceEvent.Type.CREATED, "r" + i)).toList()));
        assertEquals(5, store.getControl().getLastEventOrder());
        assertEquals(5, store.countChangeEventSeeds(Optional.empty()));

        // newest first, paged: the next page starts at the first order not returned
        List<Integer> orders = new ArrayList<>();
        // Polling from order 5 with page size 3 visits 5, 4 and 3, and returns 2 as the next
        // start.
        assertEquals(Optional.of(2), store.pollChangeEventSeeds(5, 3, seed -> orders.add(seed.getOrder())));
        assertEquals(List.of(5, 4, 3), orders);

        StagingResourceEventStore stage = store.getStagingResourceEventStore("build-1");
        stage.store(provide(List.of(event(ResourceEvent.Type.DELETED, "r1"))));
        // build-2's events are discarded and never get an order.
        store.getStagingResourceEventStore("build-2").store(provide(List.of(event(ResourceEvent.Type.MODIFIED, "r2"))));
        store.getStagingResourceEventStore("build-2").discard();
        // Staged events that are not yet committed are not counted.
        assertEquals(5, store.countChangeEventSeeds(Optional.empty()));
        // Committing build-1 appends its deletion to the log after the five creations, as order 6.
        stage.commit();
        List<ChangeEventSeed> deletions = new ArrayList<>();
        store.collectChangeEventSeeds(Optional.empty(), Optional.of(ResourceEvent.Type.DELETED), deletions::add);
        assertEquals(1, deletions.size());
        assertEquals(6, deletions.get(0).getOrder());
        assertEquals("r1", deletions.get(0).getResourceEvent().getResourceSeed().getId());

        // Two seeds go, orders 1 and 2, leaving 3 to 6, so the bound is inclusive.
        assertEquals(2, store.removeChangeEventSeedsBefore(2));
        assertEquals(4, store.countChangeEventSeeds(Optional.empty()));
        // The earliest surviving seed since the epoch is order 3. Counting from it gives 3 of the
        // 4 left, so the count excludes the given seed itself.
        Optional<ChangeEventSeed> first = store.getFirstChangeEventSince(new Date(0));
        assertEquals(3, first.orElseThrow().getOrder());
        assertEquals(3, store.countChangeEventSeeds(first));
    }

    @Test
    void trsStageLargerThanABatchIsNumberedOnCommit() throws Exception {
        TrsStore store = OrmStores.trs(sessionFactory, feed("qm", "http://open-services.net/ns/qm#"));
        store.restore();
        StagingResourceEventStore stage = store.getStagingResourceEventStore("build");
        // All 5001 staged events receive consecutive orders on commit, so the last order equals
        // the count.
        stage.store(provide(IntStream.rangeClosed(1, 5001).mapToObj(i -> event(ResourceEvent.Type.CREATED, "r" + i)).toList()));
        stage.commit();
        assertEquals(5001, store.getControl().getLastEventOrder());
        assertEquals(5001, store.countChangeEventSeeds(Optional.empty()));
    }

    @Test
    void trsBaseIsPagedRebasedAndDecidesExposure() throws Exception {
        TrsStore store = OrmStores.trs(sessionFactory, feed("process", "http://jazz.net/ns/process#"));
        store.restore();
        // The helper seeds all carry project area p1, while m5 is built with none.
        store.addBaseMembers(provide(List.of(seed("m1"), seed("m2"), seed("m3"), ResourceSeed.of("m5", 1, Optional.empty()))));
        List<String> page = new ArrayList<>();
        // A page of two from the start yields m1 and m2, plus 3 as the base member id where the
        // next page begins.
        assertEquals(Optional.of(3L), store.collectBaseMembers(Optional.empty(), Optional.of(2), Optional.empty(), Optional.empty(), s -> page.add(s.getId())));
        assertEquals(List.of("m1", "m2"), page);

        // the base holds m1..m3 and m5 (no project area); after the rebase m2 and m5 are gone and m4 is in, the cutoff
        // being the last rebased event
        store.pushResourceEvents(provide(List.of(event(ResourceEvent.Type.DELETED, "m2"), event(ResourceEvent.Type.CREATED, "m4"),
                ResourceEvent.Type.DELETED.of(ResourceSeed.of("m5", 1, Optional.empty()), new Date()))));
        List<ChangeEventSeed> events = new ArrayList<>();
        store.collectChangeEventSeeds(Optional.empty(), Optional.empty(), events::add);
        // The rebase consumes all three pushed events, orders 1 to 3. m1 to m3 and m5 took member
        // ids 1 to 4, so m4 becomes member 5.
        store.rebase(provide(events));
        TrsServiceControl control = store.getControl();
        assertEquals(3, control.getBaseCutoffEvent().getOrder());
        assertEquals(5, control.getLastBaseMemberId());
        List<String> base = new ArrayList<>();
        store.collectBaseMembers(Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), s -> base.add(s.getId()));
        assertEquals(List.of("m1", "m3", "m4"), base);

        // after the cutoff the change log decides, else the base
        store.pushResourceEvents(provide(List.of(event(ResourceEvent.Type.DELETED, "m3"))));
        // m3's deletion (order 4) falls after the cutoff, so the log hides it. m1 is decided by
        // the base, where it still sits, and m2 left the base in the rebase.
        assertFalse(store.isResourceExposed(seed("m3")));
        assertTrue(store.isResourceExposed(seed("m1")));
        assertFalse(store.isResourceExposed(seed("m2")));

        control = store.getControl();
        control.setLastBuilderUser("admin");
        control.setBaseUpdate(new Date(1000));
        // The saved control keeps the builder user, while the reloaded control still reports 4 as
        // the last event order from the log.
        store.saveControl(control);
        assertEquals("admin", store.getControl().getLastBuilderUser());
        assertEquals(4, store.getControl().getLastEventOrder());
        assertFalse(store.isCorrupted());
        // corrupt sets a flag that restore clears, and restore also empties this feed's change
        // log.
        store.corrupt();
        assertTrue(store.isCorrupted());
        store.restore();
        assertFalse(store.isCorrupted());
        assertEquals(0, store.countChangeEventSeeds(Optional.empty()));
    }

    /**
     * Adapts a list to the push-style provider the stores accept: given a consumer, it feeds it
     * every item in order and returns null.
     */
    private static <T> Function<Consumer<T>, ?> provide(List<T> items) {
        return consumer -> {
            items.forEach(consumer);
            return null;
        };
    }

    private static Friend friend(String identifier, String title) {
        Friend friend = new Friend();
        friend.setIdentifier(identifier);
        friend.setTitle(title);
        friend.setRootServices(URI.create("https://elm.example/" + identifier + "/rootservices"));
        friend.setConsumerKey("key-" + identifier);
        friend.setConsumerSecret("secret-" + identifier);
        friend.setReadOnly(false);
        return friend;
    }

    private static ProjectAreaAssociation association(String identifier) {
        ServiceProvider provider = new ServiceProvider();
        provider.setAbout(URI.create("https://elm.example/rm/sp/" + identifier));
        provider.setDetails(new URI[] { URI.create("https://elm.example/rm/sp/" + identifier + "/details") });
        ProjectAreaAssociation association = new ProjectAreaAssociation("implements", provider);
        association.setIdentifier(identifier);
        return association;
    }

    private static ProcessScheme scheme(String identifier, String usage) {
        ProcessScheme scheme = new ProcessScheme();
        scheme.setIdentifier(identifier);
        scheme.setTitle("Scheme " + identifier);
        scheme.setUsage(usage == null ? null : URI.create(usage));
        return scheme;
    }

    private static TrsFeed feed(String identifier, String domain) {
        TrsFeed feed = new TrsFeed();
        feed.setIdentifier(identifier);
        feed.setDomain(URI.create(domain));
        return feed;
    }

    private static ResourceSeed seed(String id) {
        return ResourceSeed.of(id, 1, Optional.of("p1"));
    }

    private static ResourceEvent event(ResourceEvent.Type type, String id) {
        // Events are stamped with the current time, so they all fall after new Date(0) in
        // getFirstChangeEventSince.
        return type.of(seed(id), new Date());
    }
}
