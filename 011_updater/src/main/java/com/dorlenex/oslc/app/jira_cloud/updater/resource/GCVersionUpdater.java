package com.dorlenex.oslc.app.jira_cloud.updater.resource;

import com.dorlenex.oslc.app.jira_cloud.core.config.CloudConfig;
import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;
import com.dorlenex.oslc.app.jira_cloud.core.util.BasicAuthenticator;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpResponses;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpStatusException;
import com.dorlenex.oslc.app.jira_cloud.core.util.Xmls;
import com.dorlenex.oslc.app.jira_cloud.core.util.rdf.RdfXml;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.GcVersion;
import com.dorlenex.oslc.app.jira_cloud.updater.model.RemoteUpdateResult;
import com.dorlenex.oslc.app.jira_cloud.updater.model.RemoteUpdater;
import com.dorlenex.oslc.app.jira_cloud.updater.model.SheetProcessor;
import com.dorlenex.oslc.app.jira_cloud.updater.model.Updater;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A SheetProcessor that updates remote deliverables linked to global configurations using data from Excel sheets.
 *
 * <p>The updater reads rows from a sheet, maps them into GcVersion instances using the
 * provided column headers, and delegates the update logic to a RemoteUpdater implementation
 * specific to the GC version resource type.
 *
 * <p>The expected Excel structure includes the following columns:
 * <ul>
 *   <li><b>project_id</b>: the project OSLC ID</li>
 *   <li><b>new_id</b>: the ID of the version to update</li>
 *   <li><b>name</b>: the name of the deliverable resource</li>
 *   <li><b>description</b>: the description of the deliverable resource</li>
 *   <li><b>gc_config_url</b>: the URL of the global configuration to link</li>
 *   <li><b>gc_config_title</b>: the title of the global configuration to link</li>
 * </ul>
 */
public class GCVersionUpdater extends SheetProcessor<GcVersion> {
    private final CloudConfig config;

    /**
     * An inner class, so it reads the enclosing updater's config, HTTP client and executor.
     */
    private class GcVersionRemoteUpdater extends RemoteUpdater<GcVersion, Void> {
        private static final Logger LOGGER = LoggerFactory.getLogger(GcVersionRemoteUpdater.class);

        /**
         * The placeholders are filled positionally by build(projectId, versionId).
         */
        private static final String GC_VERSION_SERVICE_PATH = "process/project-area/{project}/gc/deliverable/{versionId}";
        private static final String PROJECT_AREA_PATH = "process/project-area/{project}";
        private final Optional<String> authorization;
        private final String brokerBaseUri;
        private final String projectKey;

        // set once GC has been enabled on the project (or attempted)
        private boolean isGcEnabled;

        /**
         * Constructs a GcVersionRemoteUpdater performing remote updates and reporting them to a result consumer.
         *
         * @param projectKey the key of the project
         * @param resultConsumer the consumer for update results
         */
        GcVersionRemoteUpdater(String projectKey, Consumer<RemoteUpdateResult<GcVersion>> resultConsumer) {
            super(resultConsumer);
            // A Basic credential built once from the configured user name and token.
            this.authorization = Optional.of(BasicAuthenticator.buildHeader(config.username(), config.token()));
            this.brokerBaseUri = config.brokerBaseUrl();
            this.projectKey = projectKey;
        }

        /**
         * Constructs a GcVersionRemoteUpdater without authorization and result consumer.
         * Disables active remote updates, only validation and body generation are possible.
         *
         * @param projectKey the key of the project
         */
        GcVersionRemoteUpdater(String projectKey) {
            // Verify mode: there is no result consumer, and requests carry an empty Authorization
            // value.
            this.brokerBaseUri = config.brokerBaseUrl();
            this.projectKey = projectKey;
            this.authorization = Optional.empty();
        }

        @Override
        protected Optional<CloseableHttpClient> getHttpClient() {
            return GCVersionUpdater.this.getHttpClient();
        }

        @Override
        protected Optional<ExecutorService> getExecutorService() {
            return GCVersionUpdater.this.getExecutorService();
        }

        @Override
        protected boolean isBufferSubmittable(Map<Integer, GcVersion> buffer, GcVersion incomingResource) {
            // One GcVersion per update
            return true;
        }

        @Override
        protected HttpEntityEnclosingRequestBase createRequest(Collection<GcVersion> resources, StoredResource storedResource) {
            // Only the first resource is used. An empty collection throws NoSuchElementException.
            // The stored resource is ignored because nothing is fetched before this PUT.
            var gcVersion = resources.stream().findFirst().orElseThrow();
            var endpoint = UriBuilder.fromUri(brokerBaseUri)
                    .path(GC_VERSION_SERVICE_PATH)
                    .queryParam("saveLocallyOnly", true)
                    .build(gcVersion.projectId(), gcVersion.versionId());
            var request = new HttpPut(endpoint);
            request.setHeader("Accept", "application/rdf+xml");
            request.setHeader("Authorization", authorization.orElse(""));
            return request;
        }

        @Override
        protected HttpEntity buildRequestBody(Collection<GcVersion> resources, StoredResource storedResource) throws IOException {
            // Only one resource is serialized; any others in the collection would be left out of
            // the body.
            var gcVersion = resources.stream().findAny().orElseThrow();
            var doc = RdfXml.newDocument("dcterms", "oslc_config");
            var subject = RdfXml.describe(doc.getDocumentElement());
            RdfXml.literal(subject, "dcterms:identifier", gcVersion.versionId().toString());
            RdfXml.type(subject, "http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/Deliverable");
            var gc = RdfXml.describe(RdfXml.property(subject, "oslc_config:configuration"), gcVersion.gcConfigUrl());
            RdfXml.literal(gc, "dcterms:title", gcVersion.gcConfigTitle());
            return new StringEntity(Xmls.serializeXml(doc), ContentType.create("application/rdf+xml", StandardCharsets.UTF_8));
        }

        @Override
        protected void validate(Map<Integer, GcVersion> resources) {
            // This unlocked check only skips the call. enableGc re-checks under its lock, so the
            // enable PUT is sent at most once per updater.
            if (!isGcEnabled) {
                var gcVersion = resources.values().stream().findFirst().orElseThrow();
                // GC is enabled for the project of the first resource only. The flag is per
                // updater, so a later row with another project ID does not trigger a second
                // enable.
                enableGc(gcVersion.projectId().toString());
            }
            // GC is now enabled, validation can proceed
            super.validate(resources);
        }

        @Override
        protected void execute(HttpClient client, Map<Integer, GcVersion> resources) {
            if (!isGcEnabled) {
                var gcVersion = resources.values().stream().findFirst().orElseThrow();
                enableGc(gcVersion.projectId().toString());
            }
            // GC is now enabled, remote update can be executed
            super.execute(client, resources);
        }

        /**
         * Enables GC on the project, if not already.
         *
         * @param projectId the project ID
         */
        private synchronized void enableGc(String projectId) {
            // Once set, the flag is never cleared, even after a failed attempt.
            if (isGcEnabled) {
                // GC has already been enabled (or this job is only for validation)
                return;
            }
            try {
                String requestBody = getEnableGcRequestBody(projectId);
                URI endpoint = UriBuilder.fromUri(brokerBaseUri).path(PROJECT_AREA_PATH).path("gc").build(projectId);
                LOGGER.debug("PUT {}", endpoint);
                // With no HTTP client the updater is in verify mode, so the body is logged instead
                // of sent.
                var client = getHttpClient().orElse(null);
                if (client == null) {
                    LOGGER.info("[VERIFY] Would PUT\n{}", requestBody);
                } else {
                    var request = new HttpPut(endpoint);
                    request.setEntity(new StringEntity(requestBody, ContentType.create("application/rdf+xml", StandardCharsets.UTF_8)));
                    request.setHeader("Accept", "application/rdf+xml");
                    request.setHeader("Authorization", authorization.orElse(""));
                    client.execute(request, response -> {
                        // The consumeBody callback turns the response into an HttpStatusException
                        // carrying the status code and body.
                        HttpResponses.consumeBody(response, (code, body) -> {
                            throw new HttpStatusException(code, body);
                        });
                        return null;
                    });
                }
            } catch (IOException e) {
                LOGGER.error("Failed to enable GC on project " + projectId, e);
            } finally {
                // Set in finally so that a failure is not retried for every later row.
                isGcEnabled = true;
            }
        }

        private String getEnableGcRequestBody(String projectId) throws IOException {
            var doc = RdfXml.newDocument("dcterms", "oslc", "jp");
            // The subject is the project-area URL itself, built from the same path template as the
            // enable endpoint.
            var subject = RdfXml.describe(doc.getDocumentElement(), UriBuilder.fromUri(brokerBaseUri).path(PROJECT_AREA_PATH).build(projectId).toString());
            RdfXml.type(subject, "http://jazz.net/ns/process#ProjectArea");
            RdfXml.literal(subject, "dcterms:title", projectKey);
            RdfXml.booleanLiteral(subject, "oslc:archived", false);
            RdfXml.literal(subject, "dcterms:identifier", projectId);
            RdfXml.literal(subject, "jp:globalConfigurationAware", "yes");
            return Xmls.serializeXml(doc);
        }
    }

    /**
     * Constructs a new GCVersionUpdater instance with the specified HTTP client,
     * executor service, and cloud configuration.
     *
     * @param config the cloud configuration, must not be null
     * @param httpClient the HTTP client instance used for remote requests, must not be null
     * @param executor the executor used to run remote requests, must not be null
     */
    public GCVersionUpdater(CloudConfig config, CloseableHttpClient httpClient, ExecutorService executor) {
        // Null checks happen here because the private constructor also accepts the nulls that
        // select verify mode.
        this(Objects.requireNonNull(httpClient, "httpClient cannot be null"), Objects.requireNonNull(executor, "executor cannot be null"), config);
    }

    /**
     * Constructs a new GCVersionUpdater instance in verify mode with the specified
     * cloud configuration.
     *
     * @param config the cloud configuration, must not be null
     */
    public GCVersionUpdater(CloudConfig config) {
        // Null client and executor select verify mode.
        this(null, null, config);
    }

    private GCVersionUpdater(CloseableHttpClient httpClient, ExecutorService executor, CloudConfig config) {
        super(httpClient, executor, "project_id", "name", "description", "gc_config_url", "gc_config_title");
        this.config = Objects.requireNonNull(config, "config cannot be null");
    }

    @Override
    protected Updater<GcVersion> createRemoteUpdater(Sheet sheet, int processableRows, int statusIndex, int statusDetailIndex, Path bookFile) {
        // The project key comes from the workbook's file name, not from a sheet column.
        String projectKey = ExcelHelper.projectKeyFrom(bookFile.getFileName().toString());
        Optional<CloseableHttpClient> httpClient = getHttpClient();
        Optional<ExecutorService> executorService = getExecutorService();
        // An active updater needs both a client and an executor. Otherwise a validation-only
        // updater is returned that never reports row results.
        if (httpClient.isPresent() && executorService.isPresent()) {
            return new GcVersionRemoteUpdater(projectKey,
                    result -> updateRowsStatus(result, sheet, statusIndex, statusDetailIndex, bookFile, processableRows));
        }
        return new GcVersionRemoteUpdater(projectKey);
    }

    @Override
    protected GcVersion createResource(Map<String, String> resourceProperties) {
        // new_id, project_id and gc_config_url are mandatory. Name, description and title may be
        // null.
        Long versionId = getRequiredIdProperty("new_id", resourceProperties);
        Long projectId = getRequiredIdProperty("project_id", resourceProperties);
        String gcUri = getRequiredProperty("gc_config_url", resourceProperties);
        String gcTitle = resourceProperties.get("gc_config_title");
        String description = resourceProperties.get("description");
        String name = resourceProperties.get("name");
        return new GcVersion(projectId, versionId, name, description, gcUri, gcTitle);
    }
}
