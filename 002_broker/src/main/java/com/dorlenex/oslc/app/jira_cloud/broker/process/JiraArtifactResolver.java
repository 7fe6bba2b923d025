/*
 * Resolves Jira Cloud projects, issues and versions into the broker's containers and artifacts,
 * and answers edit-permission and resource-class questions about them. Containers come from the
 * project cache, and artifacts are fetched as the current user: deliverables are looked up as
 * versions, and every other type is looked up as an issue. For issues, the Jira issue type id is
 * mapped through the container's type mapping, and the artifact URI follows the mapped resource
 * type when it differs from the requested one. Errors other than token exceptions are logged and
 * become an empty result. Edit checks query Jira's mypermissions endpoint, and admin sessions are
 * always allowed to edit projects.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.process;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.app.jira_cloud.broker.JiraBroker;
import com.dorlenex.oslc.app.jira_cloud.broker.JiraURIFactory;
import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.client.ProjectCache;
import com.dorlenex.oslc.app.jira_cloud.broker.cm.model.JiraChangeRequest;
import com.dorlenex.oslc.app.jira_cloud.broker.core.model.JiraResource;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Errors;
import com.dorlenex.oslc.app.jira_cloud.broker.process.query.QueryArtifacts;
import com.dorlenex.oslc.app.jira_cloud.broker.utils.JiraSanitizers;
import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.Permissions;
import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.app.jira_cloud.client.model.Version;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetIssue;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetMyPermissions;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetVersion;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.process.ArtifactAdapter;
import com.dorlenex.oslc.broker.process.BrokerArtifactResolver;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.query.Query;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraArtifactResolver extends BrokerArtifactResolver {
    private static final Logger LOGGER = LoggerFactory.getLogger(JiraArtifactResolver.class);
    /**
     * SLF4J placeholders, in order: requested resource type URI, mapped resource type URI, Jira
     * issue type id, container id.
     */
    private static final String RESOURCE_TYPE_MISMATCH_WARN = "The requested resource type {} does not match with the mapped one {} for work type {} and scheme {}";

    /**
     * The container id is the Jira project id, so later project permission checks can use
     * `container.getId()` directly.
     */
    public static ApplicationContainer getApplicationContainer(Project project) {
        String projectTitle = JiraSanitizers.projectName(project);
        URI projectUri = Broker.getInstance().getURIFactory().getProjectArea(project.getId());
        return ApplicationContainer.of(project, projectUri, project.getId(), projectTitle);
    }

    @Override
    public Optional<ApplicationContainer> resolveContainer(String containerId, HttpServletRequest request) {
        try {
            // An unknown project id yields an empty result rather than an error.
            return ProjectCache.getInstance().getProjectById(containerId).map(JiraArtifactResolver::getApplicationContainer);
        } catch (OslcWebApplicationException e) {
            // Token exceptions are rethrown unchanged instead of being turned into an empty
            // result; other errors are logged when they carry a response error.
            if (JiraClients.isTokenException(e)) {
                throw e;
            }
            e.getResponseError().ifPresent(OslcErrors::log);
            return Optional.empty();
        }
    }

    private boolean isIssueEditable(Issue issue) {
        return JiraClients.callAsCurrentUser(client -> {
            URI mypermissionsUri = JiraClients.apiBuilder().path("/rest/api/3/mypermissions")
                    .queryParam("issueId", issue.getId())
                    .queryParam("permissions", Permissions.LINKING_USER.toArray())
                    .build();
            Permissions permissions = new GetMyPermissions(client, mypermissionsUri).call().getEntity();
            return permissions.isLinkingIssuesGranted();
        });
    }

    private boolean isProjectEditable(String projectId, HttpServletRequest request) {
        // An admin session short-circuits the check without any Jira call.
        if (OAuthServer.getInstance().getApplication().isAdminSession(request)) {
            return true;
        }
        return JiraClients.callAsCurrentUser(client -> {
            URI mypermissionsUri = JiraClients.apiBuilder().path("/rest/api/3/mypermissions")
                    .queryParam("projectId", projectId)
                    .queryParam("permissions", Permissions.PROJECT_ADMIN.toArray())
                    .build();
            Permissions permissions = new GetMyPermissions(client, mypermissionsUri).call().getEntity();
            return permissions.isProjectAdminGranted();
        });
    }

    @Override
    public boolean isEditable(ApplicationContainer container, HttpServletRequest request) {
        return isProjectEditable(container.getId(), request);
    }

    @Override
    public Optional<ApplicationArtifact> resolve(String artifactId, String artifactType, ApplicationContainer container, HttpServletRequest request) {
        // Note: the artifact type is not supported, only the change request artifact type
        return resolveArtifact(artifactId, ResourceType.CHANGE_REQUEST);
    }

    @Override
    public Optional<ApplicationArtifact> resolveArtifact(String artifactId, ResourceType resourceType) {
        try {
            // Only `DELIVERABLE` maps to a Jira version; `CHANGE_REQUEST` and every other type go
            // through the issue lookup.
            if (ResourceType.DELIVERABLE == resourceType) {
                return resolveVersion(artifactId, resourceType);
            }
            return resolveIssue(artifactId, resourceType);

        } catch (OslcWebApplicationException e) {
            if (JiraClients.isTokenException(e)) {
                throw e;
            }
            e.getResponseError().ifPresent(OslcErrors::log);
            return Optional.empty();
        }
    }

    private Optional<ApplicationArtifact> resolveIssue(String artifactId, ResourceType expectedResourceType) {
        Issue issue = JiraClients.callAsCurrentUser(client -> {
            URI issueUri = JiraClients.apiBuilder()
                    .path("/rest/api/3/issue/{issue}")
                    .build(artifactId);
            return new GetIssue(client, issueUri).call().getEntity();
        });
        // The artifact type is the Jira issue type id, and that id is the key used to look up the
        // container's type mapping.
        String artifactType = issue.getFields().getIssueType().getId();
        String issueTitle = JiraSanitizers.issueSummary(issue, issue.getFields());
        ApplicationContainer container = getApplicationContainer(issue.getFields().getProject());
        ArtifactTypeMapping mapping = resolveArtifactTypeMapping(artifactType, container);

        // check the resource type matches with the one requested
        URI mappedResourceType = mapping.getResourceType() == null ? null : mapping.getResourceType().getValue();
        URI uri = getArtifactUri(mappedResourceType, expectedResourceType, artifactId, artifactType, container.getId());
        return Optional.of(ApplicationArtifact.of(issue, uri, artifactId, artifactType, issueTitle, mapping));
    }

    private URI getArtifactUri(URI mappedResourceType, ResourceType expectedResourceType, String artifactId,
            String artifactType, String containerId) {
        JiraURIFactory uriFactory = JiraBroker.getInstance().getURIFactory();
        // For example, if change request is requested and the mapping also says change request,
        // the change-request resource URI is returned. If the mapping names another type, a
        // warning is logged and that type's URI is used.
        if (expectedResourceType.getURI().equals(mappedResourceType)) {
            return uriFactory.getResource(expectedResourceType, artifactId);

        } else {
            LOGGER.warn(RESOURCE_TYPE_MISMATCH_WARN, expectedResourceType.getURI(), mappedResourceType, artifactType, containerId);
            try {
                ResourceType resourceType = ResourceType.valueOf(mappedResourceType);
                return uriFactory.getResource(resourceType, artifactId);
            } catch (IllegalArgumentException e) {
                return uriFactory.getIssue(artifactId);
            }
        }
    }

    private Optional<ApplicationArtifact> resolveVersion(String artifactId, ResourceType resourceType) {
        Version version = JiraClients.callAsCurrentUser(client -> {
            URI versionUri = JiraClients.apiBuilder()
                    .path("/rest/api/3/version/{version}")
                    .build(artifactId);
            return new GetVersion(client, versionUri).call().getEntity();
        });
        // Versions always get the fixed type "version" and a resource type built from the
        // requested type, rather than a mapping looked up through `resolveArtifactTypeMapping`.
        String artifactType = "version";
        URI uri = JiraBroker.getInstance().getURIFactory().getDeliverable(artifactId);
        return Optional.of(ApplicationArtifact.of(version, uri, artifactId, artifactType,
                JiraSanitizers.versionName(version), new com.dorlenex.oslc.server.process.model.ResourceType(resourceType)));
    }

    @Override
    public boolean isEditable(ApplicationArtifact artifact, HttpServletRequest request) {
        // Issues need linking permission on the issue itself, and versions need project admin on
        // the version's project; any other wrapped object is reported as not editable.
        if (artifact.getArtifact() instanceof Issue) {
            Issue issue = (Issue) artifact.getArtifact();
            return isIssueEditable(issue);
        } else if (artifact.getArtifact() instanceof Version) {
            Version version = (Version) artifact.getArtifact();
            return isProjectEditable(version.getProjectId(), request);
        }
        return false;
    }

    @Override
    public ArtifactAdapter<? extends IExtendedResource> getArtifactAdapter(ApplicationArtifact artifact) {
        // The artifact's first resource type decides the adapter; an artifact with no resource
        // types falls back to `CHANGE_REQUEST`.
        ResourceType resourceType = artifact.getResourceTypes()
                .stream()
                .map(ResourceType::valueOf)
                .findFirst()
                .orElse(ResourceType.CHANGE_REQUEST);
        Class<? extends IExtendedResource> resourceClass = getResourceClass(resourceType);
        // `Deliverable` gets its own adapter. The only other class `getResourceClass` returns is
        // `JiraChangeRequest`, which is passed as a `JiraResource` subtype.
        if (Deliverable.class == resourceClass) {
            return new DeliverableAdapter(artifact);
        }
        return new JiraResourceAdapter(artifact, (Class<? extends JiraResource>) resourceClass);
    }

    @Override
    public URI getArtifactHome(String artifactId, ResourceType resourceType) {
        // A deliverable home needs a Jira call to learn the version's project id, while an issue
        // home is built from the id alone.
        if (ResourceType.DELIVERABLE == resourceType) {
            return getVersionHome(artifactId);
        } else {
            return getIssueHome(artifactId);
        }
    }

    private URI getIssueHome(String artifactId) {
        return JiraBroker.getInstance().getURIFactory().getIssueHome(artifactId);
    }

    private URI getVersionHome(String artifactId) {
        Version version = JiraClients.callAsCurrentUser(client -> {
            URI uri = JiraClients.apiBuilder()
                    .path("/rest/api/3/version/{version}")
                    .build(artifactId);
            return new GetVersion(client, uri).call().getEntity();
        });

        return JiraBroker.getInstance().getURIFactory().getVersionHome(version.getId(), version.getProjectId());
    }

    @Override
    public Class<? extends IExtendedResource> getResourceClass(ResourceType resourceType) {
        // Only change requests and deliverables are supported; any other type falls out of the
        // switch into a bad-request error.
        switch (resourceType) {
            case CHANGE_REQUEST:
                // issue resource as change request
                return JiraChangeRequest.class;

            case DELIVERABLE:
                return Deliverable.class;
        }
        String message = NLS.bind("The resource type {0} is not supported by Jira Cloud", resourceType);
        final OslcError error = OslcErrors.badRequest(Errors.JiraArtifactResolver_UNSUPPORTED_RESOURCE_TYPE, message).build();
        throw OslcResponses.of(error, LOGGER).buildException();
    }

    @Override
    public ResponseInfoCollection<ApplicationArtifact> queryArtifacts(String containerId, ResourceType resourceType, Query query) {
        // Querying is delegated to `QueryArtifacts`, which receives the container id, resource
        // type and query unchanged.
        return new QueryArtifacts(containerId, resourceType, query).call();
    }
}
