/*
 * Turns spreadsheet rows into ELM association mappings and, when an HTTP client and an executor
 * are present, posts them to the project area service as form-encoded updates. createResource
 * builds one mapping per row, and createRemoteUpdater picks the inner updater that does the
 * sending. For each send, the updater reads the project area's current associations and state
 * through the provider and attaches a diff against the incoming mappings. It reports the resource
 * as already updated when that diff is empty. The same parameter list is built twice, once to sign
 * the Authorization header and once for the body, so both must stay in step.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.updater.resource;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dorlenex.oslc.app.jira_cloud.core.util.Jsons;
import com.dorlenex.oslc.app.jira_cloud.core.util.OAuthSigner;
import com.dorlenex.oslc.app.jira_cloud.core.util.Urls;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmAssociation;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmAssociationMapping;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmAssociationsDiff;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmProjectArea;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmProjectAreaState;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.provider.ElmDataProvider;
import com.dorlenex.oslc.app.jira_cloud.elm.updater.ElmSheetProcessorContext;
import com.dorlenex.oslc.app.jira_cloud.updater.model.RemoteUpdateResult;
import com.dorlenex.oslc.app.jira_cloud.updater.model.RemoteUpdater;
import com.dorlenex.oslc.app.jira_cloud.updater.model.SheetProcessor;
import com.dorlenex.oslc.app.jira_cloud.updater.model.Updater;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Import processor for ELM associations. Sends POST requests to the ELM server,
 * signed with OAuth1, through a Http client - provided in the constructor.
 */
public class ElmAssociationProcessor extends SheetProcessor<ElmAssociationMapping> {
    /**
     * Supplies the application (URL, consumer key and secret) used for requests and the broker
     * base URL placed in every mapping.
     */
    private final ElmSheetProcessorContext ctx;
    /**
     * Present only when built with the remote constructor; getStoredResource calls get() on it.
     */
    private final Optional<ElmDataProvider> provider;
    /**
     * Empty in local mode, where getAuthorization returns an empty header value instead of a
     * signature.
     */
    private final Optional<OAuthSigner> oauthSigner;

    /**
     * {@link RemoteUpdater} implementation that sends updates to an ELM server.
     */
    private class ElmAssociationUpdater extends RemoteUpdater<ElmAssociationMapping, ElmProjectAreaState> {
        private static final String SERVICE_PATH = "/service/com.ibm.team.process.internal.service.web.IProcessWebUIService/projectArea";
        private static final String OWNING_APPLICATION_KEY = "JTS-Sentinel-Id"; // constant value for all ELM associations
        private static final String NO_MEMBERSHIP_CHANGES = "{}";

        /**
         * Remote-mode constructor; the consumer receives each send result so row statuses can be
         * written back.
         */
        private ElmAssociationUpdater(Consumer<RemoteUpdateResult<ElmAssociationMapping>> resultConsumer) {
            super(resultConsumer);
        }

        /**
         * Local-mode constructor with no result consumer.
         */
        private ElmAssociationUpdater() {
        }

        @Override
        protected Optional<CloseableHttpClient> getHttpClient() {
            return ElmAssociationProcessor.this.getHttpClient();
        }

        @Override
        protected Optional<ExecutorService> getExecutorService() {
            return ElmAssociationProcessor.this.getExecutorService();
        }

        @Override
        protected StoredResource getStoredResource(Collection<ElmAssociationMapping> resources) throws IOException {
            // clients are required to pass only mappings with the same project area
            // fetch current project area resource
            List<ElmAssociation> associations = new ArrayList<>();
            // Callers must group mappings by project area, so the first mapping decides which area
            // is read; an empty collection throws NoSuchElementException here.
            ElmProjectArea projectArea = resources.stream().findFirst().orElseThrow().association().projectArea();
            // The provider pushes each current association into the list through the callback, so
            // the list is complete before the diff is computed.
            provider.get().fetchAssociations(ctx.app(), projectArea, associations::add);
            // Current associations and incoming mappings are compared and the result is stored on
            // the state, so isResourceUpdated and buildLinksJson can read it later.
            ElmProjectAreaState state = provider.get().getProjectAreaState(ctx.app(), projectArea.id()).withAssociationsDiff(ElmAssociationsDiff.of(associations, resources));
            return new StoredResource(projectArea.aboutUrl(), state, null);
        }

        @Override
        protected boolean isResourceUpdated(StoredResource storedResource, Collection<ElmAssociationMapping> resources) throws IOException {
            // True when the attached diff has nothing to add or remove; orElseThrow relies on
            // getStoredResource having attached a diff first.
            return storedResource.resource().associationsDiff().orElseThrow().isEmpty();
        }

        @Override
        protected boolean isBufferSubmittable(Map<Integer, ElmAssociationMapping> buffer, ElmAssociationMapping incomingResource) {
            return false; // we send only one association at a time
        }

        @Override
        protected HttpEntityEnclosingRequestBase createRequest(Collection<ElmAssociationMapping> resources, StoredResource storedResource) throws IOException {
            // Target URI is the application URL with SERVICE_PATH appended.
            HttpPost request = new HttpPost(UriBuilder.fromUri(ctx.app().url()).path(SERVICE_PATH).build());
            request.setHeader("Accept", "text/json");
            request.setHeader("X-Requested-With", "XMLHttpRequest");
            request.setHeader("X-com-ibm-team-configuration-versions", "LATEST");
            // Set last because the OAuth1 signature covers the method, the full URI and the form
            // parameters, all fixed by this point.
            request.setHeader("Authorization", getAuthorization(request, resources, storedResource));
            return request;
        }

        /**
         * Converts the form parameters into key/value entries so the signer includes the body
         * fields in the signature. It uses the same getParams output as buildRequestBody, so
         * signed and sent values match.
         */
        private String getAuthorization(HttpPost request, Collection<ElmAssociationMapping> resources, StoredResource storedResource) {
            if (oauthSigner.isEmpty()) {
                return "";
            }
            // map to compatible OAuth parameters
            List<Map.Entry<String, String>> oauthParams = getParams(resources, storedResource).stream()
            		.map(param -> new AbstractMap.SimpleEntry<>(param.getName(), param.getValue()))
            		.collect(Collectors.toList());
            return oauthSigner.get().authorize(request.getMethod(), request.getURI().toString(), oauthParams);
        }

        /**
         * The project area id comes from the first mapping, as in getStoredResource. A null stored
         * resource gives empty stateId and locale and "false" for all four visibility and provider
         * flags.
         */
        private List<NameValuePair> getParams(Collection<ElmAssociationMapping> resources, StoredResource storedResource) {
            String projectAreaId = resources.iterator().next().association().projectArea().id();
            ElmProjectAreaState state = storedResource != null ? storedResource.resource() : new ElmProjectAreaState("", "", false, false, false, false); // placeholder state when nothing was fetched
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("itemId", projectAreaId));
            params.add(new BasicNameValuePair("stateId", state.stateId()));
            params.add(new BasicNameValuePair("owningApplicationKey", OWNING_APPLICATION_KEY));
            params.add(new BasicNameValuePair("jsonMembers", NO_MEMBERSHIP_CHANGES));
            params.add(new BasicNameValuePair("jsonAdmins", NO_MEMBERSHIP_CHANGES));
            params.add(new BasicNameValuePair("processLocale", state.locale()));
            params.add(new BasicNameValuePair("publicVisible", Boolean.toString(state.publicVisible())));
            params.add(new BasicNameValuePair("memberVisible", Boolean.toString(state.memberVisible())));
            params.add(new BasicNameValuePair("specificUserVisible", Boolean.toString(state.specificUserVisible())));
            params.add(new BasicNameValuePair("isProcessProvider", Boolean.toString(state.isProcessProvider())));
            // Built last because it depends on the diff or, without a stored resource, on the raw
            // mappings.
            params.add(new BasicNameValuePair("jsonLinks", buildLinksJson(resources, storedResource)));
            return params;
        }

        @Override
        protected HttpEntity buildRequestBody(Collection<ElmAssociationMapping> resources, StoredResource storedResource) throws IOException {
            // Rebuilds the same parameters as getAuthorization, encoded as a UTF-8 form body.
            return new UrlEncodedFormEntity(getParams(resources, storedResource), StandardCharsets.UTF_8);
        }

        /**
         * Produces {"add":[...],"remove":[...]}. With a stored resource, only the diff is used:
         * its associations to remove go into remove, and its mappings to update go into add.
         * Without one, every mapping contributes its old identifier to remove and its new link to
         * add, so two mappings give two entries in each array.
         */
        private String buildLinksJson(Collection<ElmAssociationMapping> mappings, StoredResource storedResource) {

            ObjectNode root = Jsons.MAPPER.createObjectNode();
            ArrayNode add = root.putArray("add");
            ArrayNode remove = root.putArray("remove");

            if (storedResource != null) {
                // orElseThrow relies on getStoredResource having attached a diff to this state.
                ElmAssociationsDiff diff = storedResource.resource().associationsDiff().orElseThrow();
                diff.associationsToRemove().forEach(remove::add);
                for (ElmAssociationMapping mapping : diff.mappingsToUpdate()) {
                    addMapping(add, mapping);
                }
                return root.toString();
            }
            for (ElmAssociationMapping mapping : mappings) {
                remove.add(mapping.association().identifier());
                addMapping(add, mapping);
            }
            return root.toString();
        }

        /**
         * Each added link carries the association's title and link type plus the broker details
         * and services URLs of the new target.
         */
        private static void addMapping(ArrayNode array, ElmAssociationMapping mapping) {
            array.addObject()
                    .put("label", mapping.association().spTitle())
                    .put("linkType", mapping.association().linkType())
                    .put("targetUrl", mapping.brokerDetailsUrl())
                    .put("targetServicesUrl", mapping.brokerServicesUrl());
        }
    }

    /**
     * Creates the processor to send associations to an ELM server.
     * It builds an OAuth1 signer to authorize requests.
     * @param ctx a context holding application call and broker base url, must not be null
     * @param provider the provider used to fetch ELM project area data, must not be null
     * @param client a not-null apache http client
     * @param executor the executor to run tasks concurrently, must not be null
     */
    public ElmAssociationProcessor(ElmSheetProcessorContext ctx, ElmDataProvider provider, CloseableHttpClient client, ExecutorService executor) {
        // Client and executor are checked before the fields are set, so a null argument fails
        // fast. The string array lists the sheet columns handled by the base class.
        super(Objects.requireNonNull(client, "client cannot be null"), Objects.requireNonNull(executor, "executor cannot be null"),
                new String[] {"project_area_name", "project_area_url", "link_type", "remote_title", "dc_details_url", "dc_services_url", "dc_sp_domain"});
        this.ctx = Objects.requireNonNull(ctx, "ctx cannot be null");
        this.provider = Optional.of(Objects.requireNonNull(provider, "provider cannot be null"));
        // The signer is built once from the application's consumer key and secret and reused for
        // every request.
        this.oauthSigner = Optional.of(new OAuthSigner(ctx.app().consumerKey(), ctx.app().consumerSecret()));
    }

    /**
     * Creates the processor to run locally without updating an ELM server.
     * @param ctx a context holding application call and broker base url, must not be null
     */
    public ElmAssociationProcessor(ElmSheetProcessorContext ctx) {
        // Passes no client or executor; createRemoteUpdater then builds the consumer-less updater
        // whenever either Optional is empty.
        super(null, null, new String[] {"project_area_name", "project_area_url", "link_type", "remote_title", "dc_details_url", "dc_services_url", "dc_sp_domain"});
        this.ctx = Objects.requireNonNull(ctx, "ctx cannot be null");
        this.provider = Optional.empty();
        this.oauthSigner = Optional.empty();
    }

    /**
     * Build a single ELM association resource mapping from one row.
     */
    @Override
    protected ElmAssociationMapping createResource(Map<String, String> resourceProperties) {
        // old_id is the existing association identifier to replace, and new_id is the id of the
        // new target.
        String oldId = getRequiredProperty("old_id", resourceProperties);
        String newId = getRequiredProperty("new_id", resourceProperties);
        String projectAreaUrl = getRequiredProperty("project_area_url", resourceProperties);
        // Only the project area name is optional and defaults to an empty string.
        String projectAreaName = resourceProperties.getOrDefault("project_area_name", "");
        String linkType = getRequiredProperty("link_type", resourceProperties);
        String remoteTitle = getRequiredProperty("remote_title", resourceProperties);
        String domain = getRequiredProperty("dc_sp_domain", resourceProperties);
        String dcServicesUrl = getRequiredProperty("dc_services_url", resourceProperties);

        // The project area id is the trailing segment of its URL, and it is later sent as itemId.
        String projectAreaId = Urls.extractTrailingId(projectAreaUrl);
        ElmProjectArea projectArea = new ElmProjectArea(projectAreaId, projectAreaName, projectAreaUrl);
        ElmAssociation association = new ElmAssociation(oldId, linkType, remoteTitle, null, dcServicesUrl, projectArea);
        // The new id is combined with the broker base URL so the mapping can supply the target
        // URLs used in addMapping.
        return new ElmAssociationMapping(newId, ctx.brokerBaseUrl(), association, domain);
    }

    @Override
    protected Updater<ElmAssociationMapping> createRemoteUpdater(Sheet sheet, int processableRows, int statusIndex, int statusDetailIndex, Path bookFile) {
        Optional<CloseableHttpClient> client = getHttpClient();
        Optional<ExecutorService> executor = getExecutorService();
        if (client.isPresent() && executor.isPresent()) {
            // Each result is written back to the status and detail columns of the sheet and saved
            // to the book file.
            return new ElmAssociationUpdater(result -> updateRowsStatus(result, sheet, statusIndex, statusDetailIndex, bookFile, processableRows));
        } else {
            return new ElmAssociationUpdater();
        }
    }
}
