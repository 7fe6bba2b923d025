/*
 * Reads projects, issues, remote links, project associations, configuration versions and link-type
 * mappings from the Jira REST API, and hands each parsed item to a consumer supplied by the
 * caller, returning how many were delivered. Every request goes through fetch. It sends an
 * Authorization header built once in the constructor and turns a failing status into an unchecked
 * DataProviderException, or into ScriptRunnerUnavailableException when a 400 body mentions
 * issuefunction. Two pieces of mutable state outlive single calls: the project key-to-id cache,
 * which findMigratedProjects fills and resolveProjectRefs reads, and the flag that, once cleared,
 * makes every later issue search drop the issueFunction filter. Remote links are found by paging
 * issue searches per project and then requesting each issue's remote links.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.provider;

import com.fasterxml.jackson.databind.JsonNode;
import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.model.LinkType;
import com.dorlenex.oslc.app.jira_cloud.core.model.ProjectRef;
import com.dorlenex.oslc.app.jira_cloud.core.util.BasicAuthenticator;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpClientFactory;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpResponses;
import com.dorlenex.oslc.app.jira_cloud.core.util.Xmls;
import com.dorlenex.oslc.app.jira_cloud.core.util.rdf.RdfXml;
import com.dorlenex.oslc.app.jira_cloud.indexer.CloudPermissionChecker;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.AssociationType;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.GcVersion;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.LinkTypeDeliverable;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.ProjectAssociation;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.RemoteLink;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.RemoteLinkEntity;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Extracts links and project associations from a Jira Data Center instance
 * via the Jira REST API.
 *
 * <p>Authentication uses a plain Basic Auth header with the Jira username and password.
 */
public class RestDataProvider implements DataProvider {

    /**
     * Numeric id plus key of a project or issue; built only by parseIdKeyRef, so both fields are
     * non-null and the id has already been parsed as a long.
     */
    private record IdKeyRef(Long id, String key) {}

    private static final Logger LOGGER = LoggerFactory.getLogger(RestDataProvider.class);
    /**
     * Usage value that findLinkTypeDeliverablesByProject treats as meaning no custom mapping; any
     * other value, or none at all, makes it emit the mappings.
     */
    private static final String DEFAULT_USAGE = "http://open-services.net/ns/core#default";
    /**
     * rdf:type value that marks an RDF Description as a link in findProjectAssociationsByProject;
     * other Descriptions serve only as lookup targets by URI.
     */
    private static final String LINK_TYPE_URI = "http://jazz.net/xmlns/prod/jazz/process/1.0/link";
    /**
     * Relative path; the project id and an association segment are appended after it.
     */
    private static final String PATH_PROJECT_ASSOCIATIONS = "rest/oslc/1.0/internal/process/project-area";
    private static final String PATH_GC_VERSIONS = "rest/oslc/1.0/internal/linking/version";
    private static final String PATH_LINK_TYPE_DELIVERABLES = "rest/oslc/1.0/internal/linking/version/fieldMapping";
    // JSON fields
    private static final String JSON_ID = "id";
    private static final String JSON_KEY = "key";
    private static final String JSON_URL = "url";
    private static final String JSON_TITLE = "title";
    private static final String JSON_NAME = "name";
    private static final String JSON_DESCRIPTION = "description";
    private static final String JSON_TYPE = "type";
    private static final String JSON_VERSION = "version";
    private static final String JSON_VERSION_NAME = "versionName";
    private static final String JSON_GC_VERSION_URL = "globalConfigurationURI";
    private static final String JSON_GC_VERSION_TITLE = "title";
    private static final String JSON_RELATIONSHIP = "relationship";
    private static final String JSON_OBJECT = "object";
    private static final String JSON_APPLICATION = "application";
    /**
     * Prefixed names are used here as literal JSON field names of the link-type mapping response.
     */
    private static final String JSON_DCTERMS_IDENTIFIER = "dcterms:identifier";
    private static final String JSON_RDF_RESOURCE = "rdf:resource";
    private static final String JSON_JIRA_LINKFIELDMAPPING = "jira:linkFieldMapping";
    private static final String JSON_DORLENEX_LINK_TYPE = "dorlenex_process:linkType";
    private static final String JSON_OSLC_RESOURCE_TYPE = "oslc:resourceType";
    private static final String JSON_OSLC_USAGE = "oslc:usage";

    private final RestConfig config;
    /**
     * Complete Authorization header value, computed once so each request reuses it rather than
     * encoding the credentials again.
     */
    private final String authHeader;

    // ---- constructor -----------------------------------------------------------

    /**
     * Creates a {@code RestDataProvider} with the given configuration.
     */
    public RestDataProvider(RestConfig cfg) {
        this.config = cfg;
        this.authHeader = BasicAuthenticator.buildHeader(cfg.username(), cfg.password());
        LOGGER.info("RestDataProvider initialised -> {} (pageSize={})", cfg.baseUrl(), cfg.batchSize());
    }

    // ---- URI helpers ----------------------------------------------------------

    /** Returns a {@link UriBuilder} rooted at {@code baseUrl + /rest/api/2/project}. */
    private UriBuilder projectUri() {
        // fromUri keeps the configured base and path appends the segment; resolveProjectRefs
        // appends a project key to it, while getAllProjects uses it as is.
        return UriBuilder.fromUri(config.baseUrl()).path("/rest/api/2/project");
    }

    /**
     * Builds the JQL search URI for a single project issue page.
     * When {@code useScriptRunner} is {@code true}, restricts to issues linked to
     * {@code application type = "com.dorlenex.oslc.app.jira"} via ScriptRunner.
     */
    private String issuesUri(Long projectId, int page, int pageSize, boolean useScriptRunner) {
        StringBuilder jql = new StringBuilder();
        // Example JQL with ScriptRunner for project 10000: project=10000 AND issueFunction in
        // linkedIssuesOfRemote("application type", "com.dorlenex.oslc.app.jira").
        jql.append("project=").append(projectId);
        // Without the flag the JQL matches every issue of the project, so each issue later costs
        // its own remote-link request.
        if (useScriptRunner) {
            jql.append(" AND issueFunction in linkedIssuesOfRemote(\"application type\", ");
            jql.append('"').append("com.dorlenex.oslc.app.jira").append('"').append(')');
        }
        // The page argument is sent as startAt, so it is an item offset rather than a page number;
        // onProjectIssue advances it by the batch size. Only id and key fields are requested.
        return UriBuilder.fromPath(config.baseUrl())
                .path("/rest/api/2/search")
                .queryParam("jql", jql.toString())
                .queryParam("fields", "id,key")
                .queryParam("startAt", page)
                .queryParam("maxResults", pageSize)
                .toString();
    }

    // ---- DataProvider implementation ----------------------------------------

    @Override
    public List<ProjectRef> findMigratedProjects(Set<Long> migratedProjectIds) {
        // An empty set returns before any HTTP call, so the project cache is not loaded in that
        // case.
        if (migratedProjectIds.isEmpty()) {
            LOGGER.warn("No migrated project IDs provided — no projects to index");
            return List.of();
        }
        LOGGER.debug("Fetching migrated projects via REST ({} ID(s))", migratedProjectIds.size());
        // Loads or reuses allProjectsCache. Filtering is by numeric id, so requested ids with no
        // matching project are simply absent, and the result follows the server's listing order.
        Map<String, Long> cache = getAllProjects(); // single HTTP call, cached for reuse
        List<ProjectRef> result = cache.entrySet().stream()
                .filter(e -> migratedProjectIds.contains(e.getValue()))
                .map(e -> new ProjectRef(e.getKey(), e.getValue()))
                .toList();
        LOGGER.info("Found {}/{} migrated project(s) via REST",
                result.size(), migratedProjectIds.size());
        return result;
    }

    @Override
    public List<ProjectRef> resolveProjectRefs(Set<String> projectKeys) {
        // Empty input returns before any client is created.
        if (projectKeys.isEmpty()) {
            LOGGER.warn("No project IDs provided — no projects to index");
            return List.of();
        }
        LOGGER.debug("Resolving project refs for {} key(s) via REST", projectKeys.size());
        List<ProjectRef> result = new ArrayList<>(projectKeys.size());
        // One client serves every direct lookup in the loop and is closed when the loop ends or
        // throws.
        try (CloseableHttpClient client = HttpClientFactory.create(config.timeoutMs())) {
            for (String key : projectKeys) {
                // Try cache first if already loaded — avoids HTTP round-trips when all-projects
                // was called before resolveProjectRefs in the same session.
                if (allProjectsCache != null) {
                    // A key found in the cache costs no request, and a miss falls through to the
                    // direct lookup below; when the cache was never loaded, this block is skipped
                    // entirely.
                    Long id = allProjectsCache.get(key);
                    if (id != null) {
                        result.add(new ProjectRef(key, id));
                        continue;
                    }
                    LOGGER.debug("Key '{}' not in all-projects cache — trying direct lookup", key);
                }
                // Direct lookup by key
                String url = projectUri().path(key).toString();
                // A failing status raises the unchecked DataProviderException from fetch, which
                // the IOException handler below does not catch, so one unknown key ends the whole
                // resolution.
                String body = fetch(client, url);
                // The key returned by the server, not the requested one, goes into the ProjectRef;
                // a body without id or key adds nothing, so the result can be shorter than the
                // input.
                parseIdKeyRef(CloudPermissionChecker.MAPPER.readTree(body), "project")
                        .ifPresent(idkey -> result.add(new ProjectRef(idkey.key(), idkey.id())));
            }
        } catch (IOException e) {
            // Covers both transport errors and malformed JSON from readTree.
            throw new DataProviderException("Failed to resolve project references", e);
        }
        LOGGER.info("Resolved {}/{} project key(s)", result.size(), projectKeys.size());
        return result;
    }

    @Override
    public Long findProjectAssociationsByProject(ProjectRef project, Consumer<ProjectAssociation> consumer) {
        LOGGER.debug("Fetching project associations for project {} via REST", project);
        long total = 0;
        try (CloseableHttpClient client = HttpClientFactory.create(config.timeoutMs())) {
            // fromPath treats the configured base URL as a path; for example, project id 10000
            // gives the base, then the project-area path, then 10000, then association.
            String url = UriBuilder.fromPath(config.baseUrl())
                    .path(PATH_PROJECT_ASSOCIATIONS)
                    .path(project.id().toString())
                    .path("association")
                    .toString();
            LOGGER.debug("GET project associations at {}", url);
            // This endpoint is asked for RDF/XML, while every other request uses the JSON default.
            String body = fetch(client, url, "application/rdf+xml");
            Element root = Xmls.parseXml(body, url).getDocumentElement();
            // Only direct children of the document element that are Description elements in the
            // RDF namespace are collected.
            final List<Element> descriptions = Xmls.findChildElements(root,
                    /* namespace */ "http://www.w3.org/1999/02/22-rdf-syntax-ns#",
                    /* localName */ "Description");
            // First pass indexes every Description by its rdf:about so parseAssociation can look
            // up the service provider's Description. Descriptions without rdf:about are not
            // indexed but still take part in the second pass, and a repeated about URI keeps the
            // last element.
            Map<String, Element> descriptionsByUri = new java.util.HashMap<>();
            for (Element description : descriptions) {
                RdfXml.about(description).ifPresent(uri -> descriptionsByUri.put(uri, description));
            }
            // Second pass picks only Descriptions typed as links; the lookup map must be complete
            // first, because a link may refer to a Description that appears after it.
            for (Element description : descriptions) {
                if (Optional.of(LINK_TYPE_URI).equals(RdfXml.resourceOf(description, "rdf:type"))) {
                    Optional<ProjectAssociation> association = parseAssociation(description, descriptionsByUri, project.id());
                    if (association.isPresent()) {
                        consumer.accept(association.get());
                        // Counts only associations that parsed, so the total can be lower than the
                        // number of link Descriptions.
                        ++total;
                    }
                }
            }
            LOGGER.info("Found {} project association(s) for project {}", total, project);
        } catch (IOException e) {
            throw new DataProviderException("Failed to fetch project associations for project " + project + " via REST", e);
        }
        return total;
    }

    @Override
    public Long findRemoteLinksByProject(ProjectRef project, Consumer<RemoteLink> consumer) {
        LOGGER.debug("Fetching remotelinks for project {} via REST", project);
        long total = 0;
        try (CloseableHttpClient client = HttpClientFactory.create(config.timeoutMs())) {
            // Atomic holders give the lambdas mutable counters, since captured locals must be
            // effectively final.
            AtomicLong links = new AtomicLong();
            AtomicInteger projects = new AtomicInteger();
            // Issues come from the paged searches; for each issue a separate remote-link request
            // is made with this method's client, while onProjectIssue opens its own client for the
            // searches.
            onProjectIssue(project.id(), issue -> {
                onIssueRemoteLink(client, issue, link -> {
                    // Copies the entity into the RemoteLink model, leaving out the application
                    // type and name that parseRemoteLink used only for filtering.
                    RemoteLink entity = new RemoteLink(link.getId(), link.getIssueId(), link.getRelationship(), link.getUrl(), link.getTitle());
                    consumer.accept(entity);
                    links.incrementAndGet();
                });
                // Counts every issue visited, including issues that had no matching remote link.
                projects.incrementAndGet();
            });
            LOGGER.debug("Project {} has {} issue(s) with remotelinks", project, projects.get());
            LOGGER.info("Found {} remotelink(s) for project {}", links.get(), project);
            total = links.get();
        } catch (IOException e) {
            throw new DataProviderException("Failed to fetch remotelinks for project " + project + " via REST", e);
        }
        return total;
    }

    @Override
    public Long findGcVersionsByProject(ProjectRef project, Consumer<GcVersion> consumer) {
        LOGGER.debug("Fetching GC versions for project {} via REST", project);
        long total = 0;
        try (CloseableHttpClient client = HttpClientFactory.create(config.timeoutMs())) {
            // The numeric project id goes in the projectId query parameter.
            String url = UriBuilder.fromUri(config.baseUrl())
                    .path(PATH_GC_VERSIONS)
                    .queryParam("projectId", project.id())
                    .toString();
            LOGGER.debug("GET at {}", url);
            String body = fetch(client, url);
            JsonNode root = CloudPermissionChecker.MAPPER.readTree(body);
            // The response is iterated as an array; Jackson iterates an object's field values
            // instead, and any scalar node yields nothing.
            for (JsonNode version : root) {
                // A missing or non-numeric version becomes 0 through the default, which the check
                // below treats as absent.
                Long versionId = version.path(JSON_VERSION).asLong(0);
                String url_ = version.path(JSON_GC_VERSION_URL).asText(null);
                String title = version.path(JSON_GC_VERSION_TITLE).asText(null);
                // Entries without a version id or a configuration URL are skipped; name,
                // description and title may stay null.
                if (versionId != 0 && url_ != null) {
                    GcVersion entity = new GcVersion(
                            project.id(),
                            versionId,
                            version.path(JSON_VERSION_NAME).asText(null),
                            version.path(JSON_DESCRIPTION).asText(null),
                            url_,
                            title);
                    consumer.accept(entity);
                    ++total;
                }
            }
        } catch (IOException e) {
            throw new DataProviderException("Failed to fetch GC versions for project " + project + " via REST", e);
        }
        return total;
    }

    @Override
    public Long findLinkTypeDeliverablesByProject(ProjectRef project, Consumer<LinkTypeDeliverable> consumer) {
        LOGGER.debug("Fetching LinkType deliverable mappings for project {} via REST", project);
        long total = 0L;
        try (CloseableHttpClient client = HttpClientFactory.create(config.timeoutMs())) {
            String url = UriBuilder.fromUri(config.baseUrl())
                    .path(PATH_LINK_TYPE_DELIVERABLES)
                    .queryParam("projectId", project.id())
                    .toString();
            LOGGER.debug("GET at {}", url);
            String body = fetch(client, url);
            JsonNode root = CloudPermissionChecker.MAPPER.readTree(body);
            // path never returns null, so a missing oslc:usage or rdf:resource yields a
            // MissingNode instead of an exception.
            JsonNode usage = root.path(JSON_OSLC_USAGE).path(JSON_RDF_RESOURCE);
            // Both a missing usage and any value other than DEFAULT_USAGE lead to reading the
            // mappings; only the exact default string skips them.
            if (usage.isMissingNode() || !DEFAULT_USAGE.equals(usage.asText(null))) {
                // custom mapping: all deliverables to be recorded
                String projectId = project.id().toString();
                // A missing jira:linkFieldMapping gives a MissingNode, which iterates as empty, so
                // zero is returned.
                for (JsonNode mapping : root.path(JSON_JIRA_LINKFIELDMAPPING)) {
                    String deliverable = mapping.path(JSON_DCTERMS_IDENTIFIER).asText(null);
                    String linkTypeUri = mapping.path(JSON_DORLENEX_LINK_TYPE).path(JSON_RDF_RESOURCE).asText(null);
                    String resourceType = mapping.path(JSON_OSLC_RESOURCE_TYPE).path(JSON_RDF_RESOURCE).asText(null);
                    // All three strings must be non-empty; incomplete mappings are skipped without
                    // a log line and are not counted.
                    if (!Strings.isEmpty(deliverable)
                            && !Strings.isEmpty(linkTypeUri)
                            && !Strings.isEmpty(resourceType)) {
                        // URI.create throws IllegalArgumentException on bad syntax, and
                        // getLinkType throws it when no constant matches. Both are caught below
                        // and end the whole project after earlier mappings were already passed to
                        // the consumer.
                        LinkType linkType = getLinkType(URI.create(linkTypeUri), URI.create(resourceType));
                        // The enum ordinal serves as the numeric id, so reordering LinkType
                        // constants changes the ids given to the same mapping.
                        LinkTypeDeliverable entity = new LinkTypeDeliverable(
                                (long) (linkType.ordinal()),
                                projectId,
                                linkType.name(),
                                deliverable);
                        consumer.accept(entity);
                        ++total;
                    }
                }
            } else {
                // default usage, no custom mapping
                LOGGER.debug("No custom LinkType deliverable mappings found for project {}", project);
            }
        } catch (IllegalArgumentException | IOException e) {
            throw new DataProviderException("Failed to fetch LinkType deliverable mappings for project " + project + " via REST", e);
        }
        return total;
    }

    /**
     * Each method opens and closes its own HTTP clients, so nothing is held between calls.
     */
    @Override
    public void close() {
        // no persistent resources to release for RestDataProvider
    }

    // ---- helpers ----------------------------------------------------------------

    /** Whether ScriptRunner is usable on this DC instance; once false, issues are found by a full scan. */
    private boolean scriptRunnerAvailable = true;

    /** Thrown when the DC instance does not recognise "issueFunction" in JQL (ScriptRunner absent). */
    private static class ScriptRunnerUnavailableException extends IOException {
        /**
         * As an IOException subtype it passes through the response handler in fetch and through
         * IdKeyRefConsumer without wrapping, so onProjectIssue can catch it by type.
         */
        private static final long serialVersionUID = 1L;

        ScriptRunnerUnavailableException(String message) {
            super(message);
        }
    }

    /** Cached result of the one-time full project scan. Initialised on first use. */
    private Map<String, Long> allProjectsCache;

    /**
     * Linear search over the LinkType constants that must match both the property definition and
     * the source type URI; the first match wins, and no match throws IllegalArgumentException.
     */
    private LinkType getLinkType(URI propertyDefinition, URI resourceType) {
        for (LinkType linkType : LinkType.values()) {
            if (linkType.getPropertyDefinition().equals(propertyDefinition)
                    && linkType.getSourceType().getURI().equals(resourceType)) {
                return linkType;
            }
        }
        throw new IllegalArgumentException("No LinkType found for " + propertyDefinition + " and resource type " + resourceType);
    }

    /**
     * Loads every visible project once per provider instance, and later calls return the same map
     * without a request. If loading fails the field stays null, so the next call tries again.
     */
    private Map<String, Long> getAllProjects() {
        if (allProjectsCache != null) {
            return allProjectsCache;
        }
        String url = projectUri().toString();
        LOGGER.debug("GET all projects at {}", url);
        try (CloseableHttpClient client = HttpClientFactory.create(config.timeoutMs())) {
            // The endpoint returns an array; elements missing id or key are logged and skipped.
            JsonNode root = CloudPermissionChecker.MAPPER.readTree(fetch(client, url));
            // Insertion order is kept so findMigratedProjects lists projects in the server's
            // order; a repeated key overwrites the earlier id.
            Map<String, Long> cache = new LinkedHashMap<>();
            for (JsonNode project : root) {
                parseIdKeyRef(project, "project")
                        .ifPresent(ref -> cache.put(ref.key(), ref.id()));
            }
            LOGGER.debug("Loaded {} project(s) into cache", cache.size());
            // Assigned only after the whole list has parsed, so a failure never leaves a partial
            // cache.
            allProjectsCache = cache;
        } catch (IOException e) {
            throw new DataProviderException("Failed to load project list from DC REST API", e);
        }
        return allProjectsCache;
    }

    /**
     * Passes the issues of the given project to the consumer.
     * Tries ScriptRunner JQL first; falls back permanently to a full unfiltered scan
     * if ScriptRunner is not available on the instance.
     * Both searches return id+key directly — no secondary HTTP call per issue.
     */
    private void onProjectIssue(Long projectId, IdKeyRefConsumer consumer) throws IOException {
        // This client is used only for the issue searches and is closed when they finish.
        try (CloseableHttpClient client = HttpClientFactory.create(config.timeoutMs())) {
            // The flag is instance state: once one project's search clears it, it stays false for
            // every later project on this provider.
            if (scriptRunnerAvailable) {
                try {
                    // Success returns at once, so the unfiltered scan below runs only when the
                    // flag was already false or the filtered search was rejected.
                    onProjectIssue(client, projectId, consumer, true);
                    return;
                } catch (ScriptRunnerUnavailableException e) {
                    // ScriptRunner not installed on this DC instance — degrade for all projects
                    scriptRunnerAvailable = false;
                    LOGGER.warn("ScriptRunner not available — falling back to full issue scan for all projects, process will take longer.");
                }
            }
            // Any IOException other than ScriptRunnerUnavailableException from the filtered search
            // has already propagated, so only the rejection leads here, and the same client is
            // reused.
            onProjectIssue(client, projectId, consumer, false);
        }
    }

    private void onProjectIssue(CloseableHttpClient client, Long projectId, IdKeyRefConsumer consumer, boolean useScriptRunner) throws IOException {
        // startAt is an item offset. For example, with batchSize 50 and total 120, requests start
        // at 0, 50 and 100; then 150 is not below 120 and the loop stops.
        int startAt = 0;
        int total;
        // The do-while makes at least one request, even for a project with no issues, where total
        // reads as 0.
        do {
            String url = issuesUri(projectId, startAt, config.batchSize(), useScriptRunner);
            LOGGER.debug("GET issues at {} ({})", url, useScriptRunner ? "ScriptRunner" : "Full scan");
            String body = fetch(client, url);
            JsonNode root = CloudPermissionChecker.MAPPER.readTree(body);
            // total is read again on every page, so the loop follows the latest count; a missing
            // total gives 0 and ends the loop after this page.
            total = root.path("total").asInt(0);
            for (JsonNode issue : root.path("issues")) {
                // Issues lacking id or key are skipped with a warning.
                Optional<IdKeyRef> idKeyRef = parseIdKeyRef(issue, "issue");
                if (idKeyRef.isPresent()) {
                    consumer.accept(idKeyRef.get());
                }
            }
            startAt += config.batchSize();
        } while (startAt < total);
    }

    /**
     * Fetch remotelinks with target application of type {@code com.dorlenex.oslc.app.jira}
     * for the given issue.
     * <pre>
     * [
     *   {
     *     "id": "50004",
     *     "application": {
     *       "type": "com.dorlenex.oslc.app.jira",
     *       "name": "Development Cloud Instance"
     *     },
     *     "relationship": "Dietary Plan",
     *     "object": {
     *       "url": "https://server.example/api/v3/oslc/workspaces/some-workspace-id/resources/resources/7937",
     *       "title": "Some Other Resource",
     *       "icon": "https://server.example/api/v3/contexts/some-workspace-id/places/DOORSNext/DNG/adapter/discovery/browser/DOORSNextBrowser.ico"
     *     }
     *   }
     * ]
     * </pre>
     */
    private void onIssueRemoteLink(CloseableHttpClient client, IdKeyRef issue, Consumer<RemoteLinkEntity> consumer)
            throws IOException {
        // The path uses the issue key, while the numeric id is attached to each link that is kept.
        String url = UriBuilder.fromUri(config.baseUrl()).path("/rest/api/2/issue").path(issue.key())
                .path("remotelink").toString();
        LOGGER.debug("GET remotelinks at {}", url);
        // The response is an array of links, and parseRemoteLink filters each element by
        // application type.
        JsonNode root = CloudPermissionChecker.MAPPER.readTree(fetch(client, url));
        for (JsonNode node : root) {
            parseRemoteLink(node, issue.id()).ifPresent(consumer::accept);
        }
    }

    /**
     * <pre>
     * {
     *   "id": "50004",
     *   "application": {
     *     "type": "com.dorlenex.oslc.app.jira",
     *     "name": "Development Cloud Instance"
     *   },
     *   "relationship": "Dietary Plan",
     *   "object": {
     *     "url": "https://server.example/api/v3/oslc/workspaces/some-workspace-id/resources/resources/7937",
     *     "title": "Some Other Resource",
     *     "icon": "https://server.example/api/v3/contexts/some-workspace-id/places/DOORSNext/DNG/adapter/discovery/browser/DOORSNextBrowser.ico"
     *   }
     * }
     * </pre>
     */
    private static Optional<RemoteLinkEntity> parseRemoteLink(JsonNode node, Long dcIssueId) {
        // A fresh entity per node; the remaining fields are filled only after the application
        // check passes.
        RemoteLinkEntity link = new RemoteLinkEntity();
        JsonNode app = node.path(JSON_APPLICATION);
        link.setApplicationType(app.path(JSON_TYPE).asText(null));
        link.setApplicationName(app.path(JSON_NAME).asText(null));
        // Only links whose application type is exactly com.dorlenex.oslc.app.jira are kept. A link
        // with no application node yields null here and is dropped.
        if (!"com.dorlenex.oslc.app.jira".equals(link.getApplicationType())) {
            // ignore this remote link
            return Optional.empty();
        }
        link.setIssueId(dcIssueId);
        // asLong yields 0 for a missing or non-numeric id instead of failing.
        link.setId(node.path(JSON_ID).asLong());
        link.setRelationship(node.path(JSON_RELATIONSHIP).asText(null));
        JsonNode obj = node.path(JSON_OBJECT);
        // A missing object node leaves url and title null.
        link.setUrl(obj.path(JSON_URL).asText(null));
        link.setTitle(obj.path(JSON_TITLE).asText(null));
        return Optional.of(link);
    }

    /**
     * Parses the {@code id} and {@code key} of an issue or project JSON node.
     * Returns empty if either field is absent or if {@code id} is not a number.
     */
    private Optional<IdKeyRef> parseIdKeyRef(JsonNode node, String nodeType) {
        // asText(null) gives null for a missing field; a numeric JSON id comes back as text and is
        // parsed again below.
        String id = node.path(JSON_ID).asText(null);
        String key = node.path(JSON_KEY).asText(null);
        // The id is checked first, so when both fields are missing only the id warning is logged.
        if (Strings.isEmpty(id)) {
            LOGGER.warn("Skipping {} with empty id", nodeType);
            return Optional.empty();
        }
        if (Strings.isEmpty(key)) {
            LOGGER.warn("Skipping {} with empty key", nodeType);
            return Optional.empty();
        }
        try {
            // For example, id "10000" with key "ABC" gives IdKeyRef(10000, "ABC"), while id "1a"
            // logs a warning and is skipped.
            return Optional.of(new IdKeyRef(Long.parseLong(id), key));
        } catch (NumberFormatException e) {
            LOGGER.warn("Skipping {} with non-numeric id '{}' (key={})", nodeType, id, key);
            return Optional.empty();
        }
    }

    /**
     * Reads the identifier, link type and service provider resource from a link Description; if
     * any of them is empty, the link is skipped without logging.
     */
    private static Optional<ProjectAssociation> parseAssociation(Element link, Map<String, Element> descriptions, Long projectId) {
        String id = Xmls.findFirstChildTextContent(link, "http://purl.org/dc/terms/", "identifier").orElse(null);
        String linkType = Xmls.findFirstChildTextContent(link, "http://jazz.net/xmlns/prod/jazz/process/1.0/", "link-type").orElse(null);
        String spUrl = RdfXml.resourceOf(link, "oslc_disc:ServiceProvider").orElse(null);
        if (!Strings.isEmpty(id) && !Strings.isEmpty(linkType) && !Strings.isEmpty(spUrl)) {
            try {
                // valueOfId throws IllegalArgumentException for an unknown type string; it is
                // caught so the link is skipped rather than the whole project failing.
                if (!AssociationType.valueOfId(linkType).isIndexable()) {
                    LOGGER.debug("not indexable association type {}, skipping", linkType);
                    return Optional.empty();
                }
            } catch (IllegalArgumentException e) {
                LOGGER.warn("unknown association type {}, skipping", linkType);
                return Optional.empty();
            }
            // A service provider URL with no Description in the document still yields an
            // association, with null title and details.
            Optional<Element> spDescription = Optional.ofNullable(descriptions.get(spUrl));
            String spTitle = spDescription.flatMap(description -> Xmls.findFirstChildTextContent(description, "http://purl.org/dc/terms/", "title")).orElse(null);
            String spDetails = spDescription.flatMap(description -> RdfXml.resourceOf(description, "oslc:details")).orElse(null);
            // The identifier must be numeric to be parsed as a long; the project id is stored in
            // its string form.
            ProjectAssociation entity = new ProjectAssociation(Long.parseLong(id), projectId.toString(), linkType, spUrl, spTitle, spDetails);
            return Optional.of(entity);
        } else {
            return Optional.empty();
        }
    }

    /**
     * JSON is the default Accept type; only the association request overrides it.
     */
    private String fetch(CloseableHttpClient client, String url) throws IOException {
        return fetch(client, url, "application/json");
    }

    private String fetch(CloseableHttpClient client, String url, String accept) throws IOException {
        HttpGet request = new HttpGet(url);
        // Every request carries the precomputed Authorization header.
        request.setHeader("Authorization", authHeader);
        request.setHeader("Accept", accept);
        // execute with a handler releases the response after the handler runs; the body is decoded
        // as UTF-8 whatever charset the response declares.
        return client.execute(request, response ->
                HttpResponses.readBodyStream(
                        response,
                        in -> new String(in.readAllBytes(), StandardCharsets.UTF_8),
                        (status, body) -> {
                            // Error callback: a 400 whose body mentions issuefunction in any
                            // letter case is raised as ScriptRunnerUnavailableException, and every
                            // other failing status becomes DataProviderException with the status,
                            // URL and body. The check applies to every request, not only searches.
                            if (status == 400 && body != null
                                    && body.toLowerCase().contains("issuefunction")) {
                                throw new ScriptRunnerUnavailableException(
                                        "ScriptRunner issueFunction not recognised by DC instance");
                            }
                            throw new DataProviderException(
                                    MessageFormat.format("HTTP {0} from {1}: {2}", status, url, HttpResponses.fullBody(body)));
                        }));
    }

    /**
     * Needed because java.util.function.Consumer cannot throw IOException, while the remote-link
     * request inside the issue callback can.
     */
    private interface IdKeyRefConsumer {
        void accept(IdKeyRef issue) throws IOException;
    }

}
