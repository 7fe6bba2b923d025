/*
 * Turns spreadsheet rows into ElmLinkMapping records and builds the updater that rewrites links on
 * remote ELM resources from them. createResource reads one mapping per row. createRemoteUpdater
 * returns an inner updater that buffers adjacent rows sharing a source URL. For each buffered
 * group, that updater gives its base class the source URL and, per link type, a map from old
 * target URL to a broker URL built from new_id. The full constructor also supplies the
 * provider-backed XML fetcher and the OAuth signer these updates need.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.updater.resource;

import com.dorlenex.oslc.app.jira_cloud.core.model.LinkType;
import com.dorlenex.oslc.app.jira_cloud.core.util.OAuthSigner;
import com.dorlenex.oslc.app.jira_cloud.core.util.RequestAuthorizer;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.provider.ElmDataProvider;
import com.dorlenex.oslc.app.jira_cloud.elm.updater.ElmSheetProcessorContext;
import com.dorlenex.oslc.app.jira_cloud.updater.model.RemoteUpdateResult;
import com.dorlenex.oslc.app.jira_cloud.updater.model.SheetProcessor;
import com.dorlenex.oslc.app.jira_cloud.updater.model.Updater;
import com.dorlenex.oslc.app.jira_cloud.updater.model.XmlOslcResourceLinksUpdater;

import jakarta.ws.rs.core.UriBuilder;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sheet processor specialized for OSLC links, to which a new status is appended, at provided column index.
 */
public class ElmLinkProcessor extends SheetProcessor<ElmLinkMapping> {

    /**
     * Supplies the app credentials and the broker base URL used to build replacement targets.
     */
    private final ElmSheetProcessorContext ctx;
    /**
     * Present only when the four-argument constructor was used; the inner updater's fetcher calls
     * get() on it.
     */
    private final Optional<ElmDataProvider> provider;
    /**
     * Present only when the four-argument constructor was used. It is built from the context app's
     * consumer key and secret and passed to the base updater as its RequestAuthorizer.
     */
    private final Optional<OAuthSigner> oauthSigner;

    public ElmLinkProcessor(ElmSheetProcessorContext ctx, ElmDataProvider provider, CloseableHttpClient client, ExecutorService executor) {
        super(
                Objects.requireNonNull(client, "client cannot be null"),
                Objects.requireNonNull(executor, "executor cannot be null"),
                new String[] {
                        "source_url", "link_type", "target_url"
                });
        this.ctx = Objects.requireNonNull(ctx, "ctx cannot be null");
        this.provider = Optional.of(Objects.requireNonNull(provider, "provider cannot be null"));
        this.oauthSigner = Optional.of(new OAuthSigner(ctx.app().consumerKey(), ctx.app().consumerSecret()));
    }

    /**
     * Passes null client and executor to the base class and leaves the provider and signer empty.
     */
    public ElmLinkProcessor(ElmSheetProcessorContext ctx) {
        super(
                null,
                null,
                new String[] {
                        "source_url", "link_type", "target_url"
                });
        this.ctx = Objects.requireNonNull(ctx, "ctx cannot be null");
        this.provider = Optional.empty();
        this.oauthSigner = Optional.empty();
    }

    /**
     * Every one of new_id, source_url, link_type and target_url must be present. link_type is
     * parsed as a property definition URI into a LinkType.
     */
    @Override
    protected ElmLinkMapping createResource(Map<String, String> resourceProperties) {
        String newId = getRequiredProperty("new_id", resourceProperties);
        String sourceUrl = getRequiredProperty("source_url", resourceProperties);
        LinkType linkType = LinkType.fromPropertyDefinitionUri(getRequiredProperty("link_type", resourceProperties));
        String targetUrl = getRequiredProperty("target_url", resourceProperties);
        return new ElmLinkMapping(newId, sourceUrl, linkType, targetUrl);
    }

    /**
     * When both the HTTP client and the executor are present, each update result is routed to
     * updateRowsStatus, which receives the sheet, the status and detail column indexes, the book
     * file and the processable row count. Otherwise an updater with no consumer, fetcher or
     * authorizer is returned.
     */
    protected Updater<ElmLinkMapping> createRemoteUpdater(Sheet sheet, int processableRows, int statusIndex, int statusDetailIndex, Path bookFile) {
        Optional<CloseableHttpClient> client = getHttpClient();
        Optional<ExecutorService> executor = getExecutorService();
        if (client.isPresent() && executor.isPresent()) {
            return new ElmLinkRemoteUpdater(result -> updateRowsStatus(result, sheet, statusIndex, statusDetailIndex, bookFile, processableRows));
        } else {
            return new ElmLinkRemoteUpdater();
        }
    }

    private class ElmLinkRemoteUpdater extends XmlOslcResourceLinksUpdater<ElmLinkMapping> {

        private static final Logger LOGGER = LoggerFactory.getLogger(ElmLinkRemoteUpdater.class);

        private ElmLinkRemoteUpdater(Consumer<RemoteUpdateResult<ElmLinkMapping>> resultConsumer) {
            super(resultConsumer, url -> provider.get().fetchXmlOslcResource(ctx.app(), url), (RequestAuthorizer) oauthSigner.get());
        }

        private ElmLinkRemoteUpdater() {
            // no-op
        }

        protected Optional<CloseableHttpClient> getHttpClient() {
            return ElmLinkProcessor.this.getHttpClient();
        }

        protected Optional<ExecutorService> getExecutorService() {
            return ElmLinkProcessor.this.getExecutorService();
        }

        // The buffer is submitted once a row with another source URL arrives
        @Override
        protected boolean isBufferSubmittable(Map<Integer, ElmLinkMapping> buffer, ElmLinkMapping incomingResource) {
            Optional<ElmLinkMapping> firstBuffered = buffer.values().stream().findFirst();
            return firstBuffered.map(buffered -> !buffered.sourceUrl().equals(incomingResource.sourceUrl())).orElse(false);
        }

        /**
         * Every buffered row shares one source URL, so the first row's URL is used. An empty
         * collection makes orElseThrow throw NoSuchElementException.
         */
        protected String getResourceUrl(Collection<ElmLinkMapping> resources) {
            return resources.stream().findFirst().orElseThrow().sourceUrl();
        }

        /**
         * Keys are link-type QNames, and each inner map goes from old target URL to the broker
         * base URL with new_id appended as a path segment. Duplicate target URLs are only merged
         * inside one link type. For example, two rows of the same type targeting T with ids 1 and
         * 2 map T to the URL ending in 1.
         */
        protected Map<QName, Map<String, String>> buildReplacementMappings(Collection<ElmLinkMapping> resources) {
            return resources.stream()
                    .collect(Collectors.groupingBy(
                            resource -> resource.linkType().toQName(),
                            Collectors.toMap(
                                    ElmLinkMapping::targetUrl,
                                    resource -> UriBuilder.fromUri(ctx.brokerBaseUrl()).path(resource.newId()).build().toString(),
                                    (existing, duplicate) -> {
                                        LOGGER.warn("Two rows rewrite the same target URL, to {} and {}; keeping the first", existing, duplicate);
                                        return existing;
                                    }
                            )
                    ));
        }
    }
}
