package com.dorlenex.oslc.app.jira_cloud.broker.trs;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.client.ProjectCache;
import com.dorlenex.oslc.app.jira_cloud.client.jql.Jql;
import com.dorlenex.oslc.app.jira_cloud.client.jql.JqlExpression;
import com.dorlenex.oslc.app.jira_cloud.client.jql.JqlValue;
import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.JiraIdentifiedObject;
import com.dorlenex.oslc.app.jira_cloud.client.requests.SearchIssues;
import com.dorlenex.oslc.broker.trs.TrsResourceType;
import com.dorlenex.oslc.core.process.query.OrderByType;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMapper;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStoreException;
import com.dorlenex.oslc.server.process.types.ResourceTypeMapping;
import com.dorlenex.oslc.server.process.types.model.ArtifactType;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeContainer;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;

import jakarta.json.JsonObject;

import java.net.URI;
import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jira specialization of TrackedResourceCollector.
 */
public abstract class JiraResourceCollector implements TrackedResourceCollector {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraResourceCollector.class);

    /**
     * Static, so the setter changes the page size for every collector instance and every later
     * search.
     */
    private static int searchIssuesPagesize = 5_000;

    public static void setSearchIssuesPagesize(int size) {
        searchIssuesPagesize = size;
    }

    /**
     * Get resource types that have to be collected by this resource type implementation.
     *
     * @return the resource types
     */
    protected abstract Map<TrsResourceType, URI> getFeedResourceTypes();

    /**
     * Get resource shapes to be returned by this resource type implementation in TRS.Base.
     *
     * @return resource shapes
     */
    protected abstract Collection<TrsResourceType> getFeedResourceShapes();

    /**
     * Called when a project is handled by a collection operation.
     *
     * @param projectId the handled project area id
     * @param consumer the operation consumer
     */
    protected abstract void collectProjectAdditionalResources(String projectId, Consumer<ResourceSeed> consumer);

    /**
     * Change events are always gathered by querying Jira, whatever the project set.
     */
    public EventCollectorStrategy getEventCollectorStrategy() {
        return EventCollectorStrategy.ALWAYS;
    }

    public void collectBaseMembers(Collection<ProjectArea> trsExposedProjects, Consumer<ResourceSeed> consumer) {
        try {
            for (ProjectArea projectArea : trsExposedProjects) {
                String projectId = projectArea.getIdentifier();
                // Feed resources
                Optional<String> projectAreaRef = Optional.of(projectId);
                for (TrsResourceType shape : getFeedResourceShapes()) {
                    consumer.accept(shape.seedOf(projectId, projectAreaRef));
                }
                // Additional resources as determined by type implementation
                collectProjectAdditionalResources(projectId, consumer);
            }
            // Collect issues that are part of resource types associated with projects that are exposed by TRS
            Collection<String> projectIds = trsExposedProjects.stream().map(ProjectArea::getIdentifier).toList();
            // A null filter means every mapped issue of the exposed projects is reported, and base
            // members need no ordering.
            collectIssueResources(projectIds, null, false, consumer); // base members are collected without ordering
        } catch (ArtifactTypeMappingStoreException | LinkingTypesStoreException | RuntimeException e) {
            // Checked store exceptions and runtime failures are all wrapped in one unchecked type
            // for the caller.
            throw new CompletionException("Could not collect trs:Base resources for feed", e);
        }
    }

    public void collectResourceEventsAfter(Date after, Collection<ProjectArea> trsExposedProjects, Consumer<ResourceEvent> consumer) {
        // With no exposed projects there is nothing to query, so the date bounds are not computed.
        if (trsExposedProjects.isEmpty()) {
            return;
        }

        JqlValue lowerDate = Jql.string(JiraClients.getJqlDateTimeFormatter().apply(after.toInstant()));
        JqlValue upperDate = Jql.string(JiraClients.getJqlDateTimeFormatter().apply(Instant.now()));
        // Both bounds format to the same JQL string, so "created >= X and created < X" would match
        // nothing; skipping avoids two empty searches.
        if (lowerDate.equals(upperDate)) {
            LOGGER.debug("Discarded fetching updated issues, last query was executed less than a minute ago: {}", lowerDate);
            return;
        }

        try {
            Collection<String> projectIds = trsExposedProjects.stream().map(ProjectArea::getIdentifier).toList();

            // The window is half-open [lower, upper), so an issue stamped exactly at upper falls
            // into the next run.
            JqlExpression createdFilter = Jql.field("created")
                .greaterThanOrEqual(lowerDate)
                .and(Jql.field("created").lowerThan(upperDate));
            collectIssueResources(
                projectIds,
                createdFilter,
                true, // ordered by update date
                seed -> consumer.accept(ResourceEvent.Type.CREATED.of(seed))
            );

            // "created < lower" keeps this set disjoint from the created one: an issue created and
            // then edited inside the window is reported only as CREATED.
            JqlExpression modifiedFilter = Jql.field("created")
                .lowerThan(lowerDate)
                    .and(Jql.field("updated").greaterThanOrEqual(lowerDate))
                    .and(Jql.field("updated").lowerThan(upperDate));
            collectIssueResources(
                projectIds,
                modifiedFilter,
                true, // ordered by update date
                seed -> consumer.accept(ResourceEvent.Type.MODIFIED.of(seed))
            );
        } catch (ArtifactTypeMappingStoreException | LinkingTypesStoreException | RuntimeException e) {
            throw new CompletionException("Could not collect change events for feed", e);
        }
    }

    /**
     * Collect issues regarding chosen projects with properly applied resource types.
     *
     * @param projectIds the projects
     * @param additionalFilter an optional JQL filter (can be null)
     * @param addOrderBy whether an order by updated ASCENDING has to be added
     * @param consumer the consumer
     * @throws ArtifactTypeMappingStoreException when an error occurred with the type preference store
     * @throws LinkingTypesStoreException when an error occurred with the linking types store
     */
    protected void collectIssueResources(Collection<String> projectIds, JqlExpression additionalFilter, boolean addOrderBy, Consumer<ResourceSeed> consumer)
            throws ArtifactTypeMappingStoreException, LinkingTypesStoreException {
        Map<TrsResourceType, URI> feedResourceTypes = getFeedResourceTypes();

        // Nothing to search without projects or feed types; getFeedResourceTypes is still called
        // once.
        if (projectIds.isEmpty() || feedResourceTypes.isEmpty()) {
            return;
        }

        // 1. Resolve schemes
        Map<String, Set<String>> schemeProjects = resolveSchemeProjects(projectIds);
        // Projects with no resolved container are dropped; if none resolve, no search is sent.
        if (schemeProjects.isEmpty()) {
            return;
        }

        // 2. Per type, collect issues of associated issuetypes
        for (Map.Entry<TrsResourceType, URI> feedEntry : feedResourceTypes.entrySet()) {
            collectIssueResourcesByType(
                feedEntry.getValue(),
                feedEntry.getKey(),
                schemeProjects,
                additionalFilter,
                addOrderBy,
                consumer
            );
        }
    }

    /**
     * Find all schemes that are applied to projects.
     *
     * @param projectIds the project ids
     * @return keys are artifact type container ids (project or scheme) and values are project ids
     * @throws ArtifactTypeMappingStoreException when an error occurred with the type preference store
     */
    private Map<String, Set<String>> resolveSchemeProjects(Collection<String> projectIds) throws ArtifactTypeMappingStoreException {
        // Determine potential schemes
        ArtifactTypeMappingStore.ContainerDefaultsProvider defaultsProvider = ArtifactTypeMappingStore.getInstance().getContainerDefaultsProvider();
        // Set.copyOf removes duplicate project ids and throws on a null id.
        Map<String, ArtifactTypeContainer> projectContainers = defaultsProvider.getProjectAreasContainers(Set.copyOf(projectIds));

        Map<String, Set<String>> schemeProjects = new HashMap<>();
        for (Map.Entry<String, ArtifactTypeContainer> entry : projectContainers.entrySet()) {
            String projectAreaId = entry.getKey();
            String schemeId = entry.getValue().getIdentifier();
            // Projects sharing a container are grouped: P1 and P2 both on scheme S give {S: [P1,
            // P2]}.
            schemeProjects.computeIfAbsent(schemeId, id -> new HashSet<>()).add(projectAreaId);
        }
        return schemeProjects;
    }

    private void collectIssueResourcesByType(URI resourceType, TrsResourceType trsResourceType, Map<String, Set<String>> schemeProjects,
            JqlExpression additionalFilter, boolean addOrderBy, Consumer<ResourceSeed> consumer) throws ArtifactTypeMappingStoreException, LinkingTypesStoreException {
        // Determine associated issuetypes from all known schemes
        Map<String, ResourceTypeMapping> resourceTypeMappings = ArtifactTypeMapper.getResourceTypeMappings(resourceType, schemeProjects.keySet());
        if (resourceTypeMappings.isEmpty()) {
            LOGGER.debug("No issue types are mapped to {} — no issues collected", resourceType);
            return;
        }

        // Build JQL filter depending on scheme usage
        // Prioritize query on typically shorter project list, using not-mapped issuetypes when all types are basically mapped
        Set<String> completeProjects = new HashSet<>(); // applicable to all possible types of schemes
        Map<ResourceTypeMappingKey,Set<String>> partialGroups = new HashMap<>();
        for (Map.Entry<String, ResourceTypeMapping> entry : resourceTypeMappings.entrySet()) {
            String schemeId = entry.getKey();
            ResourceTypeMapping schemeMappings = entry.getValue();
            // Mappings may name containers outside the requested ones; those are ignored.
            Set<String> projects = schemeProjects.get(schemeId);
            if (projects == null) {
                continue; // scheme not applied to any requested project
            }

            // Keys that compare equal merge their projects, so schemes yielding the same issuetype
            // filter produce one JQL clause.
            ResourceTypeMappingKey key = new ResourceTypeMappingKey(schemeMappings);
            // Projects whose every issuetype is mapped need only a project clause, no issuetype
            // clause.
            if (key.isCompletelyMapped()) {
                // All issuetypes are listed
                completeProjects.addAll(projects);
            } else {
                // Associate projects to set of issuetypes
                partialGroups.computeIfAbsent(key, k -> new HashSet<>()).addAll(projects);
            }
        }
        // Every mapping belonged to an unrequested container, so there is nothing to search.
        if (completeProjects.isEmpty() && partialGroups.isEmpty()) {
            return;
        }

        // Query Jira to collect issues
        // Note that a same issue may be collected several times: it is visited once per associated applicable resource type
        JqlExpression jql = buildProjectIssueTypeFilter(completeProjects, partialGroups);
        if (additionalFilter != null) {
            jql = jql.and(additionalFilter);
        }
        if (addOrderBy) {
            jql = jql.orderBy(Jql.field("updated"), OrderByType.ASCENDING);
        }
        LOGGER.debug("Fetching {} issues with JQL: {}", resourceType, jql);

        // Collect issues from Jira
        AtomicInteger issueCount = new AtomicInteger();
        // Only the "key" field is requested, since a seed needs just the issue key and its
        // project.
        JsonObject searchEntity = SearchIssues.createEntity(jql, List.of("key"), searchIssuesPagesize);
        // Issues are searched as the calling user, unlike the license count, which runs as system.
        JiraClients.callAsCurrentUser(client -> {
            URI uri = JiraClients.apiBuilder().path("/rest/api/3/search/jql").build();
            new SearchIssues(client, uri, searchEntity).collectAll(issues -> {
                // The counter counts emitted seeds; issues discarded in getResourceSeed are not
                // counted.
                issues.forEach(issue -> getResourceSeed(issue, trsResourceType).ifPresent(resourceSeed -> {
                    issueCount.incrementAndGet();
                    consumer.accept(resourceSeed);
                }));
                return true;
            });
            // The callback's result is unused; issues reach the caller only through the consumer.
            return null;
        });

        LOGGER.debug("Fetched {} {} issues", issueCount, resourceType);
    }

    private Optional<ResourceSeed> getResourceSeed(Issue issue, TrsResourceType trsResourceType) {
        // Derive the project key from the issue key, and get project id from project cache
        String issueKey = issue.getKey();
        // The project key is the text before the first '-': "ABC-123" gives "ABC".
        int projectKeyEndIndex = issueKey.indexOf('-');
        if (projectKeyEndIndex  < 0) {
            LOGGER.warn("Discarded issue {}, key format is not recognized", issueKey);
            return Optional.empty();
        }
        String projectKey = issueKey.substring(0, projectKeyEndIndex);
        // The project id comes from ProjectCache, so an issue whose project key it cannot resolve
        // is skipped with a warning.
        Optional<String> projectId = ProjectCache.getInstance().getProjectByKey(projectKey).map(JiraIdentifiedObject::getId);
        if (projectId.isEmpty()) {
            LOGGER.warn("Discarded issue {}, project {} was not found", issueKey, projectKey);
            return Optional.empty();
        }

        return Optional.of(trsResourceType.seedOf(issueKey, projectId));
    }

    /**
     * Yields e.g. project in (A, B) OR (project in (C) AND issuetype in (Bug)).
     */
    private JqlExpression buildProjectIssueTypeFilter(Set<String> completeProjects, Map<ResourceTypeMappingKey, Set<String>> partialGroups) {
        // 1. Global filter for projects having all their issue types in same resource type
        JqlExpression expr = null;
        if (!completeProjects.isEmpty()) {
            expr = Jql.field("project").in(toJqlValues(completeProjects));
        }
        // 2. One independent filter per different resource type shaped
        for (Map.Entry<ResourceTypeMappingKey, Set<String>> entry : partialGroups.entrySet()) {
            Set<String> mappingsProjects = entry.getValue();
            ResourceTypeMappingKey mappingsKey = entry.getKey();

            JqlExpression groupExpr = Jql.field("project").in(toJqlValues(mappingsProjects)).and(mappingsKey.filterIssueTypes());
            expr = (expr == null) ? groupExpr : expr.or(groupExpr);
        }

        if (expr == null) {
            // Only reached if both inputs are empty, which collectIssueResourcesByType rules out
            // before calling.
            throw new IllegalStateException("Unexpected empty project/issuetype filter");
        }
        return expr;
    }

    private static List<JqlValue> toJqlValues(Collection<String> ids) {
        return ids.stream().map(Jql::identifier).toList();
    }

    private static class ResourceTypeMappingKey {
        private final URI resourceType;
        private final Set<String> mappedArtifactTypes;
        private final Set<String> nonMappedArtifactTypes;
        private final boolean isMappedShorterThanNonMapped;

        ResourceTypeMappingKey(ResourceTypeMapping resourceTypeMapping) {
            this.resourceType = resourceTypeMapping.getResourceType();
            this.mappedArtifactTypes = toIdentifiers(resourceTypeMapping.getMappedArtifactTypes());
            this.nonMappedArtifactTypes = toIdentifiers(resourceTypeMapping.getNonMappedArtifactTypes());
            // Ties go to the non-mapped side: 3 mapped and 3 non-mapped give "issuetype not in"; 2
            // mapped and 5 non-mapped give "issuetype in" with the 2.
            this.isMappedShorterThanNonMapped = mappedArtifactTypes.size() < nonMappedArtifactTypes.size();
        }

        private static Set<String> toIdentifiers(Collection<ArtifactType> artifactTypes) {
            return artifactTypes.stream()
                .map(ArtifactType::getIdentifier)
                .collect(Collectors.toUnmodifiableSet());
        }

        boolean isCompletelyMapped() {
            return nonMappedArtifactTypes.isEmpty();
        }

        /**
         * Lists whichever set is smaller to keep the JQL short; both forms select the same mapped
         * types.
         */
        JqlExpression filterIssueTypes() {
            if (this.isMappedShorterThanNonMapped) {
                return Jql.field("issuetype").in(JiraResourceCollector.toJqlValues(mappedArtifactTypes));
            } else {
                return Jql.field("issuetype").notIn(JiraResourceCollector.toJqlValues(nonMappedArtifactTypes));
            }
        }

        @Override
        public int hashCode() {
            // Hashes the same set that filterIssueTypes lists, so keys producing the same filter
            // land in the same bucket.
            if (isMappedShorterThanNonMapped) {
                return Objects.hash(resourceType, mappedArtifactTypes);
            }
            return Objects.hash(resourceType, nonMappedArtifactTypes);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ResourceTypeMappingKey other)) {
                return false;
            }

            if (!Objects.equals(this.resourceType, other.resourceType)) {
                return false;
            }

            // Only the set that drives filterIssueTypes is compared; the other set plays no part
            // in equality.
            if (this.isMappedShorterThanNonMapped) {
                return Objects.equals(this.mappedArtifactTypes, other.mappedArtifactTypes);
            }
            return Objects.equals(this.nonMappedArtifactTypes, other.nonMappedArtifactTypes);
        }
    }
}
