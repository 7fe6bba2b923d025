package com.dorlenex.oslc.app.jira_cloud.polarion.updater.resource;

import com.dorlenex.oslc.app.jira_cloud.core.util.Urls;
import com.dorlenex.oslc.app.jira_cloud.core.util.Xmls;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.PolarionExcelFiles;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.DecodedProjectAssociations;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.PolarionAssociationsClient;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionAssociation;
import com.dorlenex.oslc.app.jira_cloud.polarion.updater.PolarionSheetProcessorContext;
import com.dorlenex.oslc.app.jira_cloud.updater.model.RemoteUpdateResult;
import com.dorlenex.oslc.app.jira_cloud.updater.model.SheetProcessor;
import com.dorlenex.oslc.app.jira_cloud.updater.model.Updater;
import com.dorlenex.solstice.core.util.Strings;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rewrites the Polarion associations which point to the Polarion server, so that they
 * point to the migrated resources on the Jira Cloud broker.
 * <p>
 * The associations of a project are loaded again, rewritten and saved as a whole, then
 * re-loaded to check the save. In verify mode nothing is saved: the associations that
 * would be saved are written to a file next to the workbook.
 */
public class PolarionAssociationProcessor extends SheetProcessor<PolarionAssociationMapping> implements Closeable {

	/**
	 * One updater per workbook, and so per project. Rows are only buffered in accept, and all
	 * loading, rewriting and saving happens in flush.
	 */
	private class AssociationsUpdater extends Updater<PolarionAssociationMapping> {

		private final Path bookFile;
		private final String projectId;

		// rows of the project, handled together on flush
		private final Map<Integer,PolarionAssociationMapping> rows = new LinkedHashMap<>();

		private int successes;
		private int failures;

		private AssociationsUpdater(Consumer<RemoteUpdateResult<PolarionAssociationMapping>> resultConsumer, Path bookFile, String projectId) {
			super(resultConsumer);
			this.bookFile = bookFile;
			this.projectId = projectId;
		}

		@Override
		public void accept(Integer rowIndex, PolarionAssociationMapping mapping) {
			// A repeated row index replaces the earlier mapping. Insertion order keeps results in
			// sheet order.
			rows.put(rowIndex, mapping);
		}

		public void flush() {
			// With no rows there is no load and no result is reported.
			if (rows.isEmpty()) {
				return;
			}

			// everything is decided from what Polarion holds now
			List<PolarionAssociation> loaded;
			try {
				// A failed load or guard fails every buffered row, and nothing is saved.
				loaded = requireWellFormed(client.load(projectId));
			} catch (IOException | RuntimeException e) {
				failAll(rows, e);
				return;
			}

			// Outgoing starts as a copy of the load, so associations no row matches are sent back
			// unchanged. rewrite only replaces entries at their loaded index.
			List<PolarionAssociation> outgoing = new ArrayList<>(loaded);
			Map<Integer,PolarionAssociationMapping> changed = new LinkedHashMap<>();

			// Each row's IllegalStateException fails only that row. The other rows still go into
			// the save.
			rows.forEach((row, mapping) -> {
				try {
					if (rewrite(mapping, loaded, outgoing)) {
						changed.put(row, mapping);
					} else {
						// idempotence at row level : a re-run succeeds again instead of failing
						LOGGER.debug("[{}] Association already on Jira Cloud project {}", projectId, mapping.newId());
						succeed(row, mapping);
					}
				} catch (IllegalStateException e) {
					fail(row, mapping, e);
				}
			});

			// In verify mode the file is still written when no row changed anything.
			if (!verify && changed.isEmpty()) {
				// nothing to save
				return;
			}

			try {
				// rewrite only replaces in place, so the sizes match. This check must stay before
				// the save because the save replaces the whole list.
				requireSameSize(loaded, outgoing);
			} catch (IllegalStateException e) {
				failAll(changed, e);
				return;
			}

			if (verify) {
				// nothing is saved, the associations that would be saved are written to a file instead
				writeOutgoing(outgoing);
				// In verify mode changed rows are reported as successes although nothing was
				// saved.
				changed.forEach(this::succeed);
				return;
			}

			try {
				client.save(projectId, outgoing);
				// The reload is compared with the whole list, so any difference in order or fields
				// fails all changed rows. Rows already reported as done before the save stay
				// successes.
				if (!client.load(projectId).associations().equals(outgoing)) {
					throw new IllegalStateException("Polarion accepted the save, but re-loading the associations does not show it");
				}
			} catch (IOException | RuntimeException e) {
				// A failure here may come after Polarion applied the save. The changed rows are
				// failed anyway.
				failAll(changed, e);
				return;
			}
			changed.forEach(this::succeed);
		}

		/**
		 * The guards run on the fresh load before any row is rewritten and before any save.
		 */
		private List<PolarionAssociation> requireWellFormed(DecodedProjectAssociations decoded) {
			// Without this check, a load answered for another project would be rewritten and saved
			// over this one.
			if (!projectId.equals(decoded.projectId())) {
				throw new IllegalStateException("Refusing to save: loading " + projectId + " returned the associations of " + decoded.projectId());
			}
			for (PolarionAssociation association : decoded.associations()) {
				if (Strings.isEmpty(association.url())) {
					// an entry whose URL did not decode would be saved back with no URL, an association pointing to nothing
					throw new IllegalStateException("Refusing to save: a loaded association has no URL, the decode is not trusted: " + association);
				}
				if (!Urls.isNamespace(association.domain())) {
					// a domain which is not a namespace URI must be repaired in Polarion before anything is saved
					throw new IllegalStateException("Refusing to save: the association to " + association.url()
							+ " has the domain '" + association.domain() + "', not a namespace URI; repair it in Polarion first");
				}
			}
			return decoded.associations();
		}

		private void requireSameSize(List<PolarionAssociation> loaded, List<PolarionAssociation> outgoing) {
			// the save is replace-all: a shorter list would delete associations
			if (loaded.size() != outgoing.size()) {
				throw new IllegalStateException("Refusing to save " + outgoing.size() + " associations where " + loaded.size() + " were loaded: the save is replace-all, the missing ones would be deleted");
			}
		}

		/**
		 * Returns true when at least one loaded association has the row's current URL. Returns
		 * false when none has it but one already carries the Jira Cloud URL. Throws otherwise.
		 * Each match gets a Jira Cloud URL built from its own domain, so matches with different
		 * domains get different URLs.
		 */
		private boolean rewrite(PolarionAssociationMapping mapping, List<PolarionAssociation> loaded, List<PolarionAssociation> outgoing) {
			// every association whose URL matches the row is rewritten
			Map<Integer,PolarionAssociation> replacements = new LinkedHashMap<>();
			for (int i = 0; i < loaded.size(); i++) {
				PolarionAssociation association = loaded.get(i);
				if (mapping.currentUrl().equals(association.url())) {
					// Matches are looked up in the load, not in outgoing. When two rows share a
					// current URL, the later row's rewrite is the one kept.
					replacements.put(i, association.withUrl(cloudUrl(association, mapping)));
				}
			}
			if (!replacements.isEmpty()) {
				replacements.forEach(outgoing::set);
				return true;
			}
			// no match: the row is already done if an association carries its Jira Cloud URL
			boolean migrated = loaded.stream().anyMatch(loadedAssociation -> cloudUrl(loadedAssociation, mapping).equals(loadedAssociation.url()));
			if (!migrated) {
				throw new IllegalStateException("The project no longer holds an association to " + mapping.currentUrl());
			}
			return false;
		}

		private String cloudUrl(PolarionAssociation association, PolarionAssociationMapping mapping) {
			return PolarionAssociationMapping.cloudUrl(ctx.brokerBaseUrl(), association.domain(), mapping.newId());
		}

		// writes the associations the save would send next to the workbook
		private void writeOutgoing(List<PolarionAssociation> outgoing) {
			StringBuilder xml = new StringBuilder();
			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			xml.append("<ServiceProvidersConfigurations>\n");
			xml.append("  <ServiceProviders>\n");

			for (PolarionAssociation association : outgoing) {
				xml.append("    <ServiceProvider>\n");
				Xmls.appendElement(xml, SERVICE_PROVIDER_FIELD_INDENT, "friendServerName", association.friendName());
				Xmls.appendElement(xml, SERVICE_PROVIDER_FIELD_INDENT, "title", association.provider());
				Xmls.appendElement(xml, SERVICE_PROVIDER_FIELD_INDENT, "servicesUri", association.url());
				xml.append("      <domains>\n");
				Xmls.appendElement(xml, "        ", "domain", association.domain());
				xml.append("      </domains>\n");
				xml.append("    </ServiceProvider>\n");
			}

			xml.append("  </ServiceProviders>\n");
			xml.append("</ServiceProvidersConfigurations>\n");

			// For project "P1" the file is "polarion_P1_serviceproviders.xml" in the workbook's
			// folder. Each flush in verify mode writes it again over the previous one.
			Path file = bookFile.toAbsolutePath().getParent().resolve("polarion_" + projectId + "_serviceproviders.xml");
			try {
				Files.writeString(file, xml, StandardCharsets.UTF_8);
				LOGGER.info("[{}] Associations that would be saved written to {}", projectId, file.getFileName());
			} catch (IOException e) {
				// a report which could not be written does not fail the rows
				LOGGER.error("[{}] Could not write the associations that would be saved to {}: {}", projectId, file, e.getMessage());
			}
		}

		private void failAll(Map<Integer,PolarionAssociationMapping> failed, Exception e) {
			failed.forEach((row, mapping) -> fail(row, mapping, e));
		}

		public int getSuccesses() {
			return successes;
		}

		public int getFailures() {
			return failures;
		}

		/**
		 * successes and failures are running totals, sent with every single-row result.
		 */
		private void succeed(int row, PolarionAssociationMapping mapping) {
			successes++;
			getResultConsumer().accept(new RemoteUpdateResult<>(Map.of(row, mapping), null, successes, failures));
		}

		private void fail(int row, PolarionAssociationMapping mapping, Exception e) {
			failures++;
			getResultConsumer().accept(new RemoteUpdateResult<>(Map.of(row, mapping), e, successes, failures));
		}

	}

	private static final Logger LOGGER = LoggerFactory.getLogger(PolarionAssociationProcessor.class);

	// indentation of the fields of a ServiceProvider element
	private static final String SERVICE_PROVIDER_FIELD_INDENT = "      ";

	private final PolarionSheetProcessorContext ctx;
	private final PolarionAssociationsClient client;
	private final boolean verify;

	public PolarionAssociationProcessor(PolarionSheetProcessorContext ctx, PolarionAssociationsClient client, boolean verify) {
		super(null, null, new String[] { "domain" });
		this.ctx = Objects.requireNonNull(ctx, "ctx cannot be null");
		this.client = Objects.requireNonNull(client, "client cannot be null");
		this.verify = verify;
	}

	@Override
	public void close() throws IOException {
		client.close();
	}

	@Override
	protected PolarionAssociationMapping createResource(Map<String,String> resourceProperties) {
		String newId = getRequiredProperty("new_id", resourceProperties);
		String currentUrl = getRequiredProperty("old_id", resourceProperties);
		return new PolarionAssociationMapping(newId, currentUrl);
	}

	protected Updater<PolarionAssociationMapping> createRemoteUpdater(Sheet sheet, int processableRows, int statusIndex, int statusDetailIndex, Path bookFile) {
		// The project whose associations are loaded and saved comes from the workbook file name.
		String projectId = PolarionExcelFiles.resolveProjectId(bookFile.getFileName().toString());
		Consumer<RemoteUpdateResult<PolarionAssociationMapping>> resultConsumer;
		// Verify results only go to the log. The sheet is never touched.
		if (verify) {
			// nothing is saved, so the row statuses are left as they are
			resultConsumer = result -> logVerifyResult(projectId, result);
		} else {
			resultConsumer = result -> {
				logFailure(projectId, result);
				updateRowsStatus(result, sheet, statusIndex, statusDetailIndex, bookFile, processableRows);
			};
		}
		return new AssociationsUpdater(resultConsumer, bookFile, projectId);
	}

	private static void logVerifyResult(String projectId, RemoteUpdateResult<PolarionAssociationMapping> result) {
		result.getResources().values().forEach(mapping -> {
			// the outcome of each row in verify mode
			if (result.getException().isPresent()) {
				LOGGER.error("[{}] Association {} would not be repointed: {}", projectId, mapping.currentUrl(), result.getException().get().getMessage());
			} else {
				LOGGER.info("[{}] Association {} would point to Jira Cloud project {}", projectId, mapping.currentUrl(), mapping.newId());
			}
		});
	}

	private static void logFailure(String projectId, RemoteUpdateResult<PolarionAssociationMapping> result) {
		if (result.getException().isPresent()) {
			String reason = result.getException().get().getMessage();
			result.getResources().values().forEach(mapping -> LOGGER.error("[{}] Association {} not updated: {}", projectId, mapping.currentUrl(), reason));
		}
	}

}
