package com.dorlenex.oslc.app.jira_cloud.elm.updater.resource;

import com.dorlenex.oslc.app.jira_cloud.core.util.OAuthSigner;
import com.dorlenex.oslc.app.jira_cloud.core.util.RequestAuthorizer;
import com.dorlenex.oslc.app.jira_cloud.core.util.Urls;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmGlobalConfigurationRelease;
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
 * Import processor for ELM global configurations. Sends updates to the ELM server,
 * signed with OAuth1, through a Http client - provided in the constructor.
 */
public class ElmGlobalConfigProcessor extends SheetProcessor<ElmGcReleaseMapping> {
    private final ElmSheetProcessorContext ctx;
    private final Optional<ElmDataProvider> provider;
    private final Optional<OAuthSigner> oauthSigner;

    /**
     * Creates the processor to send updates to an ELM server.
     * It builds an OAuth1 signer to authorize requests.
     * @param ctx a context holding application call and broker base url, must not be null
     * @param provider the provider used to fetch ELM resources, must not be null
     * @param client a not-null apache http client
     * @param executor the executor to run tasks concurrently, must not be null
     */
    public ElmGlobalConfigProcessor(ElmSheetProcessorContext ctx, ElmDataProvider provider, CloseableHttpClient client, ExecutorService executor) {
        // Header list shared with the local constructor; keep both in sync.
        super(Objects.requireNonNull(client, "client cannot be null"), Objects.requireNonNull(executor, "executor cannot be null"),
                new String[]{"config_uri", "config_title", "dc_release_url"});
        this.ctx = Objects.requireNonNull(ctx, "ctx cannot be null");
        this.provider = Optional.of(Objects.requireNonNull(provider, "provider cannot be null"));
        this.oauthSigner = Optional.of(new OAuthSigner(ctx.app().consumerKey(), ctx.app().consumerSecret()));
    }

    /**
     * Creates the processor to run locally without updating an ELM server.
     * @param ctx a context holding application call and broker base url, must not be null
     */
    public ElmGlobalConfigProcessor(ElmSheetProcessorContext ctx) {
        super(null, null, new String[]{"config_uri", "config_title", "dc_release_url"});
        this.ctx = Objects.requireNonNull(ctx, "ctx cannot be null");
        this.provider = Optional.empty();
        this.oauthSigner = Optional.empty();
    }

    /**
     * Build a single ELM GC release mapping from one row.
     */
    @Override
    protected ElmGcReleaseMapping createResource(Map<String, String> resourceProperties) {
        String newId = getRequiredProperty("new_id", resourceProperties);
        String configUrl = getRequiredProperty("config_uri", resourceProperties);
        String configTitle = resourceProperties.getOrDefault("config_title", "");
        String dcReleaseUrl = getRequiredProperty("dc_release_url", resourceProperties);
        // The trailing id of dc_release_url must be numeric, e.g. "123" becomes 123L; anything
        // else throws NumberFormatException.
        Long dcReleaseId = Long.parseLong(Urls.extractTrailingId(dcReleaseUrl));
        ElmGlobalConfigurationRelease gcRelease = new ElmGlobalConfigurationRelease(dcReleaseId, dcReleaseUrl, configUrl, configTitle);
        return new ElmGcReleaseMapping(gcRelease, newId);
    }

    @Override
    protected Updater<ElmGcReleaseMapping> createRemoteUpdater(Sheet sheet, int processableRows, int statusIndex, int statusDetailIndex, Path bookFile) {
        Optional<CloseableHttpClient> client = getHttpClient();
        Optional<ExecutorService> executor = getExecutorService();
        if (client.isPresent() && executor.isPresent()) {
            return new ElmGlobalConfigRemoteUpdater(result -> updateRowsStatus(result, sheet, statusIndex, statusDetailIndex, bookFile, processableRows));
        } else {
            return new ElmGlobalConfigRemoteUpdater();
        }
    }

    /**
     * {@link XmlOslcResourceLinksUpdater} implementation that sends updates to an ELM server.
     */
    private class ElmGlobalConfigRemoteUpdater extends XmlOslcResourceLinksUpdater<ElmGcReleaseMapping> {
        private static final Logger LOGGER = LoggerFactory.getLogger(ElmGlobalConfigRemoteUpdater.class);

        private ElmGlobalConfigRemoteUpdater(Consumer<RemoteUpdateResult<ElmGcReleaseMapping>> resultConsumer) {
            // provider.get() runs only when a resource is fetched, but oauthSigner.get() runs now
            // and throws in local mode. This constructor therefore needs the remote constructor.
            super(resultConsumer, url -> provider.get().fetchXmlOslcResource(ctx.app(), url), (RequestAuthorizer) oauthSigner.get());
        }

        private ElmGlobalConfigRemoteUpdater() {
            // don't check results on local usage
        }

        @Override
        protected Optional<CloseableHttpClient> getHttpClient() {
            return ElmGlobalConfigProcessor.this.getHttpClient();
        }

        @Override
        protected Optional<ExecutorService> getExecutorService() {
            return ElmGlobalConfigProcessor.this.getExecutorService();
        }

        @Override
        protected boolean isBufferSubmittable(Map<Integer, ElmGcReleaseMapping> buffer, ElmGcReleaseMapping incomingResource) {
            // submit the buffer once the incoming mapping belongs to another GC than the buffered ones
            Optional<ElmGcReleaseMapping> firstBuffered = buffer.values().stream().findFirst();
            // An empty buffer never flushes, so the first mapping always joins it. A change of GC
            // URL flushes, so each batch shares one config URL, which getResourceUrl relies on.
            // Rows of one GC that are not adjacent in the sheet form separate batches.
            return firstBuffered.map(buffered -> !buffered.gcRelease().configUrl().equals((incomingResource.gcRelease().configUrl()))).orElse(false);
        }

        @Override
        protected String getResourceUrl(Collection<ElmGcReleaseMapping> resources) {
            // Valid because every batch shares one config URL; an empty collection throws.
            return resources.stream().findFirst().orElseThrow().gcRelease().configUrl();
        }

        @Override
        protected Map<QName, Map<String, String>> buildReplacementMappings(Collection<ElmGcReleaseMapping> resources) {
            // The key is the old DC release URL and the value is the broker deliverable URL. For
            // example, new id 42 becomes brokerBaseUrl + ".../cm/deliverable/42".
            Map<String, String> urlMappings = resources.stream().collect(Collectors.toMap(
                    mapping -> mapping.gcRelease().url(),
                    mapping -> UriBuilder.fromUri(ctx.brokerBaseUrl()).path("cm/deliverable/{id}").build(mapping.newId()).toString(),
                    (existing, duplicate) -> { // warn on duplicate url
                        LOGGER.warn("Duplicate DC release URL {}, keeping first mapping", existing);
                        // The first mapping wins; later rows with the same release URL are dropped
                        // from this batch.
                        return existing;
                    }));
            // Replacements apply only to elements with this namespace and local name.
            return Map.of(new QName("http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/", "deliverable"), urlMappings);
        }
    }
}
