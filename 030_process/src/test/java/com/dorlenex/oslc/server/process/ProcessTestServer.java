/*
 * Starts one HTTP server per JVM that hosts the process services over in-memory stores, and gives
 * tests the means to call it. The constructor creates the two persons and installs the shared test
 * stores and OAuth server. It then replaces each store singleton with a map-backed one before
 * serving, so every service reads and writes the public maps of this one instance. Tests seed and
 * inspect those maps directly, call the server through send, and decode replies with read. The
 * inner store classes reach the maps through their enclosing instance; TestLinkingService is a
 * static nested class and reaches them through the static instance instead.
 */
package com.dorlenex.oslc.server.process;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.TestStores;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.oslc.server.process.links.services.LinkingService;
import com.dorlenex.oslc.server.process.model.ResourceType;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.process.scheme.model.ProcessScheme;
import com.dorlenex.oslc.server.process.scheme.services.ProcessSchemePolicyService;
import com.dorlenex.oslc.server.process.scheme.services.ProcessSchemeService;
import com.dorlenex.oslc.server.process.services.GlobalConfigurationService;
import com.dorlenex.oslc.server.process.services.ProjectAreaAssociationService;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore;
import com.dorlenex.oslc.server.process.types.model.ArtifactType;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeContainer;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.oslc.server.process.types.services.ArtifactTypeMappingService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.MediaType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;

/**
 * Runs the process services as an application registers them, in Jersey under /oslc, on in-memory stores of the
 * parts that keep them elsewhere (JPA, Jira, Windchill): project areas pa1 and pa2 holding artifact a1 (a change
 * request), associations, schemes and policies, and the artifact types of container "scheme1" (bug, story, task).
 * The caller's identity comes from the header {@code X-Test-User}; only "admin" may edit project areas.
 */
final class ProcessTestServer {

    /**
     * Identifiers of the two persons created in the constructor; send puts one of them in the
     * X-Test-User header, and ADMIN is also handed to TestStores.serve.
     */
    static final String ADMIN = "admin";
    static final String USER = "jdoe";
    /**
     * SchemeDefaults maps the bug and story artifact types to CHANGE_REQUEST.
     */
    static final String CHANGE_REQUEST = "http://open-services.net/ns/cm#ChangeRequest";
    static final String REQUIREMENT = "http://open-services.net/ns/rm#Requirement";

    /**
     * Set by get and read by TestLinkingService, which has no enclosing instance and so depends on
     * get having run first.
     */
    private static ProcessTestServer instance;

    /**
     * Builds the server on the first call only; synchronized so that concurrent first calls still
     * create a single server and install a single set of store singletons.
     */
    static synchronized ProcessTestServer get() throws Exception {
        if (instance == null) {
            instance = new ProcessTestServer();
        }
        return instance;
    }

    /**
     * URI returned by TestStores.serve; send appends request paths to it, and the resolver derives
     * container and artifact URIs from it, e.g. base + "/project/pa1".
     */
    final URI base;
    /**
     * These maps are the backing state of the in-memory stores and stay package-visible for tests;
     * they are concurrent collections because server threads write them while test threads read
     * them.
     */
    final Map<String, Person> persons = new ConcurrentHashMap<>();
    final Map<String, String> settings = new ConcurrentHashMap<>();
    final List<AuditEvent> auditEvents = new CopyOnWriteArrayList<>();
    final Map<String, List<ProjectAreaAssociation>> associations = new ConcurrentHashMap<>();
    final Map<String, ProcessScheme> schemes = new ConcurrentHashMap<>();
    final Map<String, String> projectSchemes = new ConcurrentHashMap<>();
    final Map<String, Map<ProcessSchemePolicyStore.PolicyKey, String>> policies = new ConcurrentHashMap<>();
    final Map<String, Map<String, ArtifactTypeMappingStore.ArtifactTypeMappingValue>> customMappings = new ConcurrentHashMap<>();
    final List<String> createdLinks = new CopyOnWriteArrayList<>();
    /**
     * One client is reused for every request sent by send.
     */
    private final HttpClient client = HttpClient.newHttpClient();

    /**
     * Every store singleton is replaced before TestStores.serve is called, so no request can reach
     * a store other than the map-backed ones below.
     */
    private ProcessTestServer() throws Exception {
        // Temporary data directory handed to the OAuth server built by TestStores.oauthServer.
        Path data = Files.createTempDirectory("oslc-process-test");
        for (String id : List.of(ADMIN, USER)) {
            Person person = new Person();
            person.setIdentifier(id);
            person.setName(id);
            persons.put(id, person);
        }
        TestStores.install(settings, persons, auditEvents);
        OAuthServer.setInstance(TestStores.oauthServer(data, "Process Test Server", "process-test"));
        // the OAuth filter configures the application in the applications
        OAuthConfiguration.getInstance().setApplication(OAuthServer.getInstance().getApplication());
        ProjectAreaStore.setInstance(new MapProjectAreaStore());
        ProjectAreaAssociationStore.setInstance(new MapAssociationStore());
        ApplicationArtifactResolver.setInstance(new TestArtifactResolver());
        ProcessSchemeStore.setInstance(new MapSchemeStore());
        ProcessSchemePolicyStore.setInstance(new MapPolicyStore());
        ArtifactTypeMappingStore.setInstance(new MapArtifactTypeMappingStore());

        // Registers the six service classes, among them the subclass TestLinkingService, and keeps
        // the URI the server listens on.
        this.base = TestStores.serve(List.of(ProjectAreaAssociationService.class, ProcessSchemeService.class, ProcessSchemePolicyService.class,
                ArtifactTypeMappingService.class, TestLinkingService.class, GlobalConfigurationService.class), persons, ADMIN);
    }

    /**
     * Returns the raw bytes whatever the status, so tests can assert error codes. A non-null
     * entity is serialized to RDF/XML with a matching Content-Type, a null entity sends an empty
     * body, and a null user leaves the X-Test-User header out.
     */
    HttpResponse<byte[]> send(String method, String path, String user, Object entity) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(base + path)).header("Accept", "application/rdf+xml");
        if (entity == null) {
            builder.method(method, HttpRequest.BodyPublishers.noBody());
        } else {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            OslcStreams.toStream(entity, MediaType.valueOf("application/rdf+xml")).write(body);
            builder.method(method, HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).header("Content-Type", "application/rdf+xml");
        }
        if (user != null) {
            builder.header("X-Test-User", user);
        }
        return client.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** Reads an OK response as the given resource type. */
    static <T> T read(HttpResponse<byte[]> response, Class<T> type) throws Exception {
        // Only 200 and 201 are decoded; any other status becomes an AssertionError carrying the
        // status and the body text, e.g. "404 " followed by the error document, so a failing test
        // shows the server's answer.
        if (response.statusCode() != 200 && response.statusCode() != 201) {
            throw new AssertionError(response.statusCode() + " " + new String(response.body()));
        }
        return OslcStreams.toEntity(type, new ByteArrayInputStream(response.body()), MediaType.valueOf("application/rdf+xml"));
    }

    /** Registers a friend of this server with the given root services; its consumer key and secret are made from its identifier. */
    static void addFriend(String identifier, String title, URI rootServices) throws Exception {
        Friend friend = new Friend();
        friend.setIdentifier(identifier);
        friend.setTitle(title);
        friend.setRootServices(rootServices);
        friend.setConsumerKey(identifier + "-key");
        friend.setConsumerSecret(identifier + "-secret");
        OAuthServer.getInstance().getFriendStore().addFriend(friend);
    }

    /** The linking service of the application: it records the local links it is asked to create. */
    public static class TestLinkingService extends LinkingService {
        @Override
        protected void createLocalLink(ApplicationArtifact artifact, ApplicationContainer container, LinkingType linkingType, Link link,
                ConfigContext configuration, HttpServletRequest request) {
            // Records the artifact id, the linking type URI and the link target joined by single
            // spaces, e.g. "a1 <type> <target>", so tests can check createdLinks instead of a
            // stored link.
            instance.createdLinks.add(artifact.getId() + " " + linkingType.getUri() + " " + link.getValue());
        }
    }

    /**
     * Knows only containers pa1 and pa2 and only artifact a1, which it resolves in either
     * container as a change request of artifact type bug, ignoring the requested artifact type.
     */
    private class TestArtifactResolver extends ApplicationArtifactResolver {
        @Override
        public Optional<ApplicationContainer> resolveContainer(String containerId, HttpServletRequest request) {
            // Any other id yields an empty Optional, which is how an unknown project area such as
            // "nowhere" goes unresolved.
            if (!List.of("pa1", "pa2").contains(containerId)) {
                return Optional.empty();
            }
            return Optional.of(ApplicationContainer.of(containerId, URI.create(base + "/project/" + containerId), containerId, "Project " + containerId));
        }

        @Override
        public Optional<ApplicationArtifact> resolve(String artifactId, String artifactType, ApplicationContainer container, HttpServletRequest request) {
            if (!"a1".equals(artifactId)) {
                return Optional.empty();
            }
            // The fully qualified name is needed because the imported ResourceType has the same
            // simple name; the server model type is built from the core constant.
            ResourceType changeRequest = new ResourceType(com.dorlenex.oslc.core.process.model.ResourceType.CHANGE_REQUEST);
            return Optional.of(ApplicationArtifact.of(artifactId, URI.create(base + "/artifact/a1"), "a1", "bug", "Artifact a1", changeRequest));
        }

        @Override
        public boolean isEditable(ApplicationArtifact artifact, HttpServletRequest request) {
            // Every artifact is editable by any caller, so link creation never depends on artifact
            // rights.
            return true;
        }

        @Override
        public boolean isEditable(ApplicationContainer container, HttpServletRequest request) {
            // Whether a container may be edited depends only on the OAuth application's
            // admin-session check for the request.
            return OAuthServer.getInstance().getApplication().isAdminSession(request);
        }
    }

    /**
     * Returns the fixed areas pa1 and pa2 as new objects on each call; it holds no state, and
     * SchemeDefaults creates its own instance to list the areas of scheme1.
     */
    private static class MapProjectAreaStore extends ProjectAreaStore {
        @Override
        public Collection<ProjectArea> getProjectAreas() {
            return List.of("pa1", "pa2").stream().map(id -> {
                ProjectArea projectArea = new ProjectArea();
                projectArea.setIdentifier(id);
                projectArea.setTitle("Project " + id);
                return projectArea;
            }).toList();
        }

        @Override
        public Collection<ProjectArea> getAccessibleProjectAreas() {
            // Every caller may access every project area.
            return getProjectAreas();
        }
    }

    private class MapAssociationStore extends ProjectAreaAssociationStore {
        @Override
        public Set<String> getAssociatedProjects() {
            // Returns the live key set; a project area stays listed after its last association is
            // deleted, because deletion empties its list but never removes the key.
            return associations.keySet();
        }

        @Override
        public Collection<ProjectAreaAssociation> getAssociations(String projectAreaId) {
            // Returns a copy, so the caller cannot change the stored list.
            return new ArrayList<>(associations.getOrDefault(projectAreaId, List.of()));
        }

        @Override
        public Collection<ProjectAreaAssociation> addAssociations(String projectAreaId, Collection<ProjectAreaAssociation> added) {
            // Appends the given associations as they are; this store does no duplicate check.
            associations.computeIfAbsent(projectAreaId, id -> new CopyOnWriteArrayList<>()).addAll(added);
            return added;
        }

        @Override
        public Collection<ProjectAreaAssociation> deleteAssociations(String projectAreaId, Collection<String> associationIds) {
            List<ProjectAreaAssociation> removed = new ArrayList<>();
            // removeIf drops each association whose identifier is asked for and collects it into
            // removed, since add returns true and keeps the predicate true. An unknown project
            // area uses a throwaway empty list, so nothing is removed.
            associations.getOrDefault(projectAreaId, new ArrayList<>()).removeIf(a -> associationIds.contains(a.getIdentifier()) && removed.add(a));
            return removed;
        }
    }

    /** Project areas without a scheme of their own get the default scheme. */
    private class MapSchemeStore extends ProcessSchemeStore {
        @Override
        public Collection<ProcessScheme> getSchemes() {
            // Returns a copy of the values, so a caller iterating it is not affected by later adds
            // or removals.
            return new ArrayList<>(schemes.values());
        }

        @Override
        public Optional<ProcessScheme> getScheme(String schemeIdentifier) {
            return Optional.ofNullable(schemes.get(schemeIdentifier));
        }

        @Override
        public void addScheme(ProcessScheme scheme) {
            // Keyed by scheme identifier, so adding a scheme with an existing identifier replaces
            // it, exactly as updateScheme does.
            schemes.put(scheme.getIdentifier(), scheme);
        }

        @Override
        public void removeScheme(String schemeIdentifier) {
            schemes.remove(schemeIdentifier);
        }

        @Override
        public void updateScheme(ProcessScheme scheme) {
            schemes.put(scheme.getIdentifier(), scheme);
        }

        @Override
        public String getProjectAreaScheme(String projectAreaIdentifier) {
            // On the first call, a project area is pinned to the first scheme flagged as default,
            // and that choice is stored, so later changes to the default flag do not move it. With
            // no default scheme present, orElseThrow throws NoSuchElementException.
            return projectSchemes.computeIfAbsent(projectAreaIdentifier,
                    id -> schemes.values().stream().filter(ProcessScheme::isDefaultScheme).findFirst().orElseThrow().getIdentifier());
        }

        @Override
        public void setProjectAreaScheme(String projectAreaIdentifier, String schemeIdentifier) {
            projectSchemes.put(projectAreaIdentifier, schemeIdentifier);
        }

        @Override
        public Collection<String> getSchemeProjectAreas(String schemeIdentifier) {
            // Searches only the recorded choices, so a project area that has never asked for its
            // scheme is not listed, even though it would get the default.
            return projectSchemes.entrySet().stream().filter(e -> e.getValue().equals(schemeIdentifier)).map(Map.Entry::getKey).toList();
        }
    }

    private class MapPolicyStore extends ProcessSchemePolicyStore {
        @Override
        public Map<PolicyKey, String> getPolicies(String schemeUuid) {
            // Returns a copy; a scheme with no policies gives an empty map.
            return new HashMap<>(policies.getOrDefault(schemeUuid, Map.of()));
        }

        @Override
        public void updatePolicies(String schemeUuid, Collection<PolicyKey> deletePolicies, Map<PolicyKey, String> updatePolicies) {
            // Deletions are applied before updates, so a key present in both keeps its updated
            // value.
            Map<PolicyKey, String> schemePolicies = policies.computeIfAbsent(schemeUuid, id -> new ConcurrentHashMap<>());
            deletePolicies.forEach(schemePolicies::remove);
            schemePolicies.putAll(updatePolicies);
        }

        @Override
        public void removePolicies(String schemeUuid) {
            policies.remove(schemeUuid);
        }
    }

    /** Container scheme1 (used by both project areas): bug and story are change requests by default, task is unmapped. */
    private class MapArtifactTypeMappingStore extends ArtifactTypeMappingStore {
        MapArtifactTypeMappingStore() {
            // Passes SchemeDefaults to the base store as its provider of containers and default
            // mappings; this class itself keeps only the custom mappings saved per container.
            super(new SchemeDefaults());
        }

        @Override
        public Optional<ArtifactTypeMappingValue> getArtifactTypeMapping(String containerId, String artifactTypeId) {
            // Looks only at saved custom mappings; a type with none yields empty, not its default
            // from SchemeDefaults.
            return Optional.ofNullable(customMappings.getOrDefault(containerId, Map.of()).get(artifactTypeId));
        }

        @Override
        public Map<String, Map<String, ArtifactTypeMappingValue>> getContainersMappings(Set<String> containerIds) {
            // Copies only the outer map, so the inner per-container maps in the result are the
            // live ones.
            Map<String, Map<String, ArtifactTypeMappingValue>> result = new HashMap<>(customMappings);
            // An empty id set keeps every container; otherwise only the asked containers that have
            // custom mappings remain, e.g. {scheme1, other} keeps just scheme1 if only it has any.
            result.keySet().removeIf(id -> !containerIds.isEmpty() && !containerIds.contains(id));
            return result;
        }

        @Override
        public void saveArtifactTypeMapping(String containerId, String artifactTypeId, ArtifactTypeMappingValue value) {
            customMappings.computeIfAbsent(containerId, id -> new ConcurrentHashMap<>()).put(artifactTypeId, value);
        }

        @Override
        public void removeArtifactTypeMapping(String containerId, String artifactTypeId) {
            // For a container with no saved mappings, the removal happens on a throwaway map and
            // has no effect.
            customMappings.getOrDefault(containerId, new HashMap<>()).remove(artifactTypeId);
        }

        @Override
        public void removeArtifactTypeMappings(String containerId) {
            customMappings.remove(containerId);
        }
    }

    /**
     * Describes the single container scheme1 and its default mappings; every method builds new
     * objects on each call.
     */
    private static class SchemeDefaults implements ArtifactTypeMappingStore.ContainerDefaultsProvider {
        private static ArtifactTypeContainer container() {
            ArtifactTypeContainer container = new ArtifactTypeContainer();
            container.setIdentifier("scheme1");
            container.setTitle("Scheme 1");
            return container;
        }

        /**
         * The id serves as both identifier and title; a null resourceType leaves the mapping
         * without a resource type link.
         */
        private static ArtifactTypeMapping mapping(String id, String resourceType) {
            ArtifactType artifactType = new ArtifactType();
            artifactType.setIdentifier(id);
            artifactType.setTitle(id);
            ArtifactTypeMapping mapping = new ArtifactTypeMapping();
            mapping.setArtifactType(artifactType);
            mapping.setResourceType(resourceType == null ? null : new Link(URI.create(resourceType)));
            return mapping;
        }

        @Override
        public Map<String, ArtifactTypeContainer> getProjectAreasContainers(Set<String> projectAreaIds) {
            Map<String, ArtifactTypeContainer> containers = new HashMap<>();
            // Only pa1 and pa2 get a container, e.g. {pa1, x} gives {pa1=scheme1}.
            projectAreaIds.stream().filter(List.of("pa1", "pa2")::contains).forEach(id -> containers.put(id, container()));
            return containers;
        }

        @Override
        public Map<String, Collection<ProjectArea>> getContainersProjectAreas(Set<String> containerIds) {
            // Ignores the asked ids and always answers scheme1 with both project areas.
            return Map.of("scheme1", new MapProjectAreaStore().getProjectAreas());
        }

        @Override
        public Collection<ArtifactTypeContainer> getContainers() {
            return List.of(container());
        }

        @Override
        public Map<String, Collection<ArtifactTypeMapping>> getContainersMappings(Set<String> containerIds) {
            // As in the store above, an empty set means all containers; a set without scheme1 gets
            // an empty map.
            if (!containerIds.isEmpty() && !containerIds.contains("scheme1")) {
                return Map.of();
            }
            // task is passed a null resource type, which is how it stays unmapped.
            return Map.of("scheme1", new ArrayList<>(List.of(mapping("bug", CHANGE_REQUEST), mapping("story", CHANGE_REQUEST), mapping("task", null))));
        }

        @Override
        public ArtifactTypeMapping getArtifactTypeMapping(String containerId, String artifactTypeId) {
            // Searches the full default list of the container; an id other than bug, story or task
            // makes orElseThrow throw NoSuchElementException.
            return getContainersMappings(Set.of(containerId)).get(containerId).stream()
                    .filter(m -> m.getArtifactType().getIdentifier().equals(artifactTypeId)).findFirst().orElseThrow();
        }
    }
}
