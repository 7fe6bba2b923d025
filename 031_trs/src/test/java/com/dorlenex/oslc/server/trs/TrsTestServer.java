/*
 * Builds one in-process server shared by the TRS tests. Persons, settings, audit events and
 * project-area stores live in memory and are installed as singletons. Two feeds, process and cm,
 * each sit over a FileTrsStore in its own folder of a temporary directory and are served over
 * HTTP. get creates the server once; the nested services and collector reach it through the static
 * instance, so get must run before any request. The collector reads the live resource maps, so a
 * test changes what a rebuild or rebase sees by editing them, and jobs are only captured, never
 * scheduled.
 */
package com.dorlenex.oslc.server.trs;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.TestStores;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.core.jobs.Job;
import com.dorlenex.oslc.server.core.jobs.JobRunner;
import com.dorlenex.oslc.server.core.jobs.JobScheduler;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStore;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.services.TrsAdminService;
import com.dorlenex.oslc.server.trs.services.TrsFeedController;
import com.dorlenex.oslc.server.trs.services.TrsFeedManager;
import com.dorlenex.oslc.server.trs.services.TrsService;
import com.dorlenex.oslc.server.trs.services.TrsServiceControl;
import com.dorlenex.oslc.server.trs.store.FileTrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreSynchronizer;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;

/**
 * Runs the TRS provider as an application does: a process feed over a {@link FileTrsStore}, registered in a
 * {@link TrsFeedManager}, served by a {@link TrsService} at /process/trs and the {@link TrsAdminService} at /trs, in
 * Jersey under /oslc. Stores of the other parts are kept in memory; the caller's identity comes from the header
 * {@code X-Test-User} (the OAuth filter does this job in the applications).
 */
final class TrsTestServer {

    /**
     * Identifier of the process feed, then the administrator, the functional user the feed runs as
     * and an ordinary reader.
     */
    static final String FEED = "process";
    static final String ADMIN = "admin";
    static final String TRS_USER = "trsuser";
    static final String USER = "jdoe";

    /**
     * Set once by get; the services are created by the JAX-RS runtime, so they reach the server
     * only through this field.
     */
    private static TrsTestServer instance;

    /**
     * Synchronized so that concurrent first calls build only one server.
     */
    static synchronized TrsTestServer get() throws Exception {
        if (instance == null) {
            instance = new TrsTestServer();
        }
        return instance;
    }

    final URI base;
    final Map<String, Person> persons = new ConcurrentHashMap<>();
    final Map<String, String> settings = new ConcurrentHashMap<>();
    final List<AuditEvent> auditEvents = new CopyOnWriteArrayList<>();
    /** The application's resources: project area id to resource ids, of the process and of the cm feed. */
    final Map<String, Set<String>> resources = new ConcurrentHashMap<>();
    /**
     * Content of the cm feed, one resource per project area.
     */
    final Map<String, Set<String>> cmResources = new ConcurrentHashMap<>();
    /**
     * Runner of each job by id, filled by ManualJobScheduler so a test can run a job itself.
     */
    final Map<String, JobRunner> jobs = new ConcurrentHashMap<>();
    /** Opened by the test once the request that started the rebuild of the cm feed has ended. */
    final CountDownLatch cmRequestEnded = new CountDownLatch(1);
    /** The identity each collection of the cm feed ran with. */
    final List<String> cmCollectingUsers = new CopyOnWriteArrayList<>();
    final TrsFeedController controller;
    final TrsFeedController cmController;
    private final HttpClient client = HttpClient.newHttpClient();

    /**
     * Persons and resource maps are filled before the stores are installed, and the scheduler and
     * feed manager are set before the feeds register. Serving comes last, once both controllers
     * exist.
     */
    private TrsTestServer() throws Exception {
        Path data = Files.createTempDirectory("oslc-trs-test");
        for (String id : List.of(ADMIN, TRS_USER, USER)) {
            Person person = new Person();
            person.setIdentifier(id);
            person.setName(id);
            persons.put(id, person);
        }
        for (String projectArea : List.of("pa1", "pa2")) {
            // TreeSets keep the ids sorted and let tests add and remove resources.
            resources.put(projectArea, new TreeSet<>(List.of(projectArea + "-r1", projectArea + "-r2")));
            cmResources.put(projectArea, new TreeSet<>(List.of(projectArea + "-c1")));
        }
        TestStores.install(settings, persons, auditEvents);
        OAuthServer.setInstance(TestStores.oauthServer(data, "TRS Test Server", "trs-test"));
        // the OAuth filter configures the application in the applications
        OAuthConfiguration.getInstance().setApplication(OAuthServer.getInstance().getApplication());
        ProjectAreaStore.setInstance(new MapProjectAreaStore());
        ProjectAreaAssociationStore.setInstance(new AllAssociatedStore());

        JobScheduler.setInstance(new ManualJobScheduler());
        // register looks up the manager through getInstance, so the manager must be set before
        // either feed is registered.
        TrsFeedManager.setInstance(new TestFeedManager());
        controller = register("process", "http://jazz.net/ns/process#", data, resources, 0);
        // The negative type makes the cm collector emit no project-area seeds and wait on
        // cmRequestEnded.
        cmController = register("cm", "http://open-services.net/ns/cm#", data, cmResources, -1);

        this.base = TestStores.serve(List.of(TrsAdminService.class, ProcessTrsService.class, CmTrsService.class), persons, ADMIN);
    }

    /**
     * Builds the feed description, a FileTrsStore in the folder named after the feed, and a
     * controller whose collector reads the given content map, then registers the controller with
     * the manager.
     */
    private TrsFeedController register(String id, String domain, Path data, Map<String, Set<String>> content, int projectAreaType) throws Exception {
        TrsFeed feed = new TrsFeed();
        feed.setIdentifier(id);
        feed.setTitle(id + " feed");
        feed.setDomain(URI.create(domain));
        FileTrsStore store = new FileTrsStore(feed.getDomain(), Files.createDirectories(data.resolve(id)).toFile());
        TrsFeedController feedController = new TrsFeedController(feed, new TrsStoreSynchronizer(store), new TestCollector(content, projectAreaType));
        TrsFeedManager.getInstance().registerFeedController(feedController);
        return feedController;
    }

    HttpResponse<byte[]> send(String method, String pathOrUri, String user) throws Exception {
        // Full URIs, such as a previous-page link taken from a response, are used as they are;
        // paths are appended to base.
        URI uri = pathOrUri.startsWith("http") ? URI.create(pathOrUri) : URI.create(base + pathOrUri);
        HttpRequest.Builder builder = HttpRequest.newBuilder(uri).method(method, HttpRequest.BodyPublishers.noBody())
                .header("Accept", pathOrUri.endsWith("/download") ? "application/zip" : "application/rdf+xml");
        // With a null user no identity header is sent.
        if (user != null) {
            builder.header("X-Test-User", user);
        }
        return client.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** A feed served at /{feed}/trs, seeds located at http://example.com/{type}/{id}. */
    abstract static class TestTrsService extends TrsService {
        abstract TrsFeedController controller();

        @Override
        protected TrsFeedController createTrsFeedController() {
            return controller();
        }

        @Override
        protected Function<ResourceSeed, URI> getSeedsUriFactory(HttpServletRequest request) {
            // A seed of type 1 and id pa1-r3 becomes a URI ending in /1/pa1-r3, the form the feed
            // tests strip back to "1/pa1-r3".
            return seed -> URI.create("http://example.com/" + seed.getType() + "/" + seed.getId());
        }
    }

    /** The process feed; a test may ask for its base to count as outdated once. */
    @jakarta.ws.rs.Path("/process/trs")
    public static class ProcessTrsService extends TestTrsService {
        /**
         * One-shot flag raised by a test; static because the services are built by the runtime.
         */
        static final AtomicBoolean OUTDATED = new AtomicBoolean();

        @Override
        TrsFeedController controller() {
            return instance.controller;
        }

        @Override
        protected boolean isBaseOutdated(TrsServiceControl control) {
            // getAndSet clears the flag on its first check, so only one read sees the base as
            // outdated. While the flag is set, the inherited check is skipped.
            return OUTDATED.getAndSet(false) || super.isBaseOutdated(control);
        }
    }

    @jakarta.ws.rs.Path("/cm/trs")
    public static class CmTrsService extends TestTrsService {
        @Override
        TrsFeedController controller() {
            return instance.cmController;
        }
    }

    /** The resources of each project area (type 1), the project area itself too when it has a type (0). */
    private static class TestCollector implements TrackedResourceCollector {
        private final Map<String, Set<String>> content;
        private final int projectAreaType;

        TestCollector(Map<String, Set<String>> content, int projectAreaType) {
            this.content = content;
            this.projectAreaType = projectAreaType;
        }

        @Override
        public void collectBaseMembers(Collection<ProjectArea> projectAreas, Consumer<ResourceSeed> consumer) {
            // The cm collector blocks until cmRequestEnded opens or ten seconds pass, then records
            // the identity of the collecting thread, or "none" without one. An interrupt ends the
            // wait early and restores the interrupt flag.
            if (projectAreaType < 0) {
                try {
                    instance.cmRequestEnded.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                instance.cmCollectingUsers.add(OAuthIdentity.getThreadInstance().map(identity -> identity.getUser().getIdentifier()).orElse("none"));
            }
            for (ProjectArea projectArea : projectAreas) {
                String id = projectArea.getIdentifier();
                if (projectAreaType >= 0) {
                    // The project area is its own seed: its id both as id and as project area.
                    consumer.accept(ResourceSeed.of(id, projectAreaType, Optional.of(id)));
                }
                // A project area missing from the map contributes no resources.
                content.getOrDefault(id, Set.of()).forEach(resource -> consumer.accept(ResourceSeed.of(resource, 1, Optional.of(id))));
            }
        }
    }

    /** Keeps the runners of the jobs, run by the tests instead of a clock. */
    private class ManualJobScheduler extends JobScheduler {
        @Override
        protected Job.Builder jobBuilder() {
            return new Job.Builder() {
                @Override
                protected Job createJob() {
                    // The runner is kept under the job's id when the job is built.
                    jobs.put(getId(), getRunner());
                    return new Job(getId()) {
                    };
                }
            };
        }

        /**
         * Scheduling does nothing, so a job runs only when a test calls its runner.
         */
        @Override
        protected void doSchedule(Job job) {
        }

        @Override
        protected void doUnschedule(Job job) {
        }
    }

    private static class TestFeedManager extends TrsFeedManager {
        @Override
        protected URI getFeedEndpoint(TrsFeed feed) {
            // The endpoint is base plus /id/trs, the paths the two service classes are mounted at.
            return URI.create(instance.base + "/" + feed.getIdentifier() + "/trs");
        }
    }

    private class MapProjectAreaStore extends ProjectAreaStore {
        @Override
        public Collection<ProjectArea> getProjectAreas() {
            // The project areas are the keys of the process resource map, sorted, built afresh on
            // each call.
            return resources.keySet().stream().sorted().map(id -> {
                ProjectArea projectArea = new ProjectArea();
                projectArea.setIdentifier(id);
                projectArea.setTitle("Project " + id);
                return projectArea;
            }).toList();
        }

        @Override
        public Collection<ProjectArea> getAccessibleProjectAreas() {
            // Every project area is accessible.
            return getProjectAreas();
        }
    }

    private class AllAssociatedStore extends ProjectAreaAssociationStore {
        @Override
        public Set<String> getAssociatedProjects() {
            // Every project area counts as associated; this returns the map's live key set.
            return resources.keySet();
        }

        @Override
        public Collection<ProjectAreaAssociation> getAssociations(String projectAreaId) {
            // No project area has associations, and adding or deleting them throws.
            return List.of();
        }

        @Override
        public Collection<ProjectAreaAssociation> addAssociations(String projectAreaId, Collection<ProjectAreaAssociation> associations) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Collection<ProjectAreaAssociation> deleteAssociations(String projectAreaId, Collection<String> associationIds) {
            throw new UnsupportedOperationException();
        }
    }
}
