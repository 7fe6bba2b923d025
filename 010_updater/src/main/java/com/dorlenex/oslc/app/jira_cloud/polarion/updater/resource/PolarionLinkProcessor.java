/*
 * Rewrites the targets of links held by Polarion resources so that they point to migrated
 * resources on the Jira Cloud broker. Each sheet row becomes a PolarionLinkMapping, and the remote
 * updater buffers consecutive rows that share a source URL. For each buffer it builds a map from
 * link property to old and new target URLs, which the inherited XML updater applies to the fetched
 * source. When the processor was built without a client and executor, the updater gets no result
 * consumer and row statuses are not written.
 */
package com.dorlenex.oslc.app.jira_cloud.polarion.updater.resource;

import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.provider.PolarionDataProvider;
import com.dorlenex.oslc.app.jira_cloud.polarion.updater.PolarionSheetProcessorContext;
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
 * Rewrites the link targets of Polarion resources so that they point to the migrated
 * resources on the Jira Cloud broker.
 * <p>
 * Rows are grouped by source resource: the XML representation of the source is fetched,
 * its link targets are replaced, and the result is sent back.
 */
public class PolarionLinkProcessor extends SheetProcessor<PolarionLinkMapping> {

	/**
	 * Replaces the link targets in the XML representation of each source resource.
	 */
	private class PolarionLinkRemoteUpdater extends XmlOslcResourceLinksUpdater<PolarionLinkMapping> {

		private static final Logger LOGGER = LoggerFactory.getLogger(PolarionLinkRemoteUpdater.class);

		private PolarionLinkRemoteUpdater(Consumer<RemoteUpdateResult<PolarionLinkMapping>> resultConsumer) {
			// provider.get() is only reached through this constructor, which createRemoteUpdater
			// calls only when a client and executor exist; only the four-argument constructor
			// supplies those, and it also supplies the provider.
			super(resultConsumer,
				url -> provider.get().fetchXmlOslcResource(url),
				ctx.authorizer());
		}

		/**
		 * Used when remote updates are off; no result consumer or fetch function is given.
		 */
		private PolarionLinkRemoteUpdater() {
		}

		protected Optional<CloseableHttpClient> getHttpClient() {
			return PolarionLinkProcessor.this.getHttpClient();
		}

		protected Optional<ExecutorService> getExecutorService() {
			return PolarionLinkProcessor.this.getExecutorService();
		}

		@Override
		protected boolean isBufferSubmittable(Map<Integer,PolarionLinkMapping> buffer, PolarionLinkMapping incomingResource) {
			// An empty buffer is never submitted, so the first row always starts a buffer.
			Optional<PolarionLinkMapping> firstBuffered = buffer.values().stream().findFirst();
			// Submits when the incoming row names another source: rows A, A, B send the two A rows
			// as one buffer before B is buffered.
			return firstBuffered.map(buffered -> !buffered.sourceUrl().equals(incomingResource.sourceUrl())).orElse(false);
		}

		protected String getResourceUrl(Collection<PolarionLinkMapping> resources) {
			// Every row in a buffer shares this source URL, so the first one stands for all of
			// them; an empty collection throws.
			return resources.stream().findFirst().orElseThrow().sourceUrl();
		}

		protected Map<QName,Map<String,String>> buildReplacementMappings(Collection<PolarionLinkMapping> resources) {
			return resources.stream()
				.collect(Collectors.groupingBy(PolarionLinkMapping::toQName,
					Collectors.toMap(PolarionLinkMapping::targetUrl,
						resource -> UriBuilder.fromUri(ctx.brokerBaseUrl()).path(resource.newId()).build().toString(),
						(existing, duplicate) -> {
							// Only a duplicate target under the same link property reaches here;
							// the same target under two properties lands in separate groups.
							LOGGER.warn("Two rows rewrite the same target URL, to {} and {}; keeping the first", existing, duplicate);
							return existing;
						})));
		}

	}

	private final PolarionSheetProcessorContext ctx;

	/** empty when the processor is built without a provider, i.e. without remote updates */
	private final Optional<PolarionDataProvider> provider;

	public PolarionLinkProcessor(PolarionSheetProcessorContext ctx, PolarionDataProvider provider, CloseableHttpClient client, ExecutorService executor) {
		super(Objects.requireNonNull(client, "client cannot be null"), Objects.requireNonNull(executor, "executor cannot be null"), new String[] { "source_url", "link_type", "target_url" });
		this.ctx = Objects.requireNonNull(ctx, "ctx cannot be null");
		this.provider = Optional.of(Objects.requireNonNull(provider, "provider cannot be null"));
	}

	public PolarionLinkProcessor(PolarionSheetProcessorContext ctx) {
		super(null, null, new String[] { "source_url", "link_type", "target_url" });
		this.ctx = Objects.requireNonNull(ctx, "ctx cannot be null");
		// No provider is set, so only the no-argument updater can be built.
		this.provider = Optional.empty();
	}

	@Override
	protected PolarionLinkMapping createResource(Map<String,String> resourceProperties) {
		String newId = getRequiredProperty("new_id", resourceProperties);
		String sourceUrl = getRequiredProperty("source_url", resourceProperties);
		String linkType = getRequiredProperty("link_type", resourceProperties);
		String targetUrl = getRequiredProperty("target_url", resourceProperties);
		return new PolarionLinkMapping(newId, sourceUrl, linkType, targetUrl);
	}

	protected Updater<PolarionLinkMapping> createRemoteUpdater(Sheet sheet, int processableRows, int statusIndex, int statusDetailIndex, Path bookFile) {
		Optional<CloseableHttpClient> client = getHttpClient();
		Optional<ExecutorService> executor = getExecutorService();
		// Both must be present; otherwise rows are read but nothing is fetched or pushed.
		if (client.isPresent() && executor.isPresent()) {
			// row statuses are written back to the sheet
			return new PolarionLinkRemoteUpdater(result -> updateRowsStatus(result, sheet, statusIndex, statusDetailIndex, bookFile, processableRows));
		} else {
			// without a client and an executor, no remote update is done
			return new PolarionLinkRemoteUpdater();
		}
	}

}
