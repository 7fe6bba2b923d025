/*
 * Runs the ELM indexing pass: run loads the DC-to-Cloud ID mapping, creates the output directory,
 * then for each application asks the provider for its application identifier, picks the indexer
 * list registered for that identifier, and has the provider call back once per service provider.
 * Each callback builds an ElmIndexerContext, and indexServiceProvider feeds every chosen indexer
 * the same workbook, saving it under an ElmExcelFiles name only when it holds data rows. The
 * provider, ID mapper and indexer instances are built once in the constructor and shared by all
 * applications, and the provider is closed at the end of run.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.indexer;

import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.MappingLoadException;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.config.ElmConfig;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmApplication;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmIndexerContext;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.provider.ElmDataProvider;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.resource.ElmAssociationIndexer;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.resource.ElmGlobalConfigIndexer;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.resource.ElmLinkIndexer;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orchestrates the ELM indexing phase: for each ELM application, discovers service
 * providers (one per ELM project area), runs sub-indexers (associations, links,
 * global configurations) for each, and persists one Excel file with data rows
 * per (application, project area) pair named by {@link ElmExcelFiles}.
 */
public class ElmIndexerService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ElmIndexerService.class);

    /**
     * Keyed by the application identifier the provider reports; each value lists the indexers run,
     * in order, for every project area of such an application.
     */
    private final Map<String, List<Indexer<?, String, ElmIndexerContext>>> indexersByAppId;
    private final ElmDataProvider provider;
    private final Path dir;
    private final IdMapper idMapper;

    public ElmIndexerService(ElmConfig elmConfig, RestConfig dcConfig,
                             IdMappingSource mappingSource, Path dir) {
        Objects.requireNonNull(elmConfig, "elmConfig cannot be null");
        Objects.requireNonNull(dcConfig, "dcConfig cannot be null");
        Objects.requireNonNull(mappingSource, "mappingSource cannot be null");
        this.dir = Objects.requireNonNull(dir, "dir cannot be null");
        // The mapper is only created here; it is loaded at the start of run, so a mapping failure
        // surfaces there and not at construction.
        this.idMapper = new IdMapper(mappingSource);
        this.provider = new ElmDataProvider(elmConfig.timeoutMs());
        // Every indexer receives this same provider and mapper, so they all see the mapping that
        // run loads.
        this.indexersByAppId = createIndexersByAppId(provider, idMapper, dcConfig);
    }

    /**
     * Index the provided ELM applications, writing one Excel file per service provider.
     *
     * @throws MappingLoadException if the DC→Cloud ID mapping source cannot be loaded
     * @throws IOException if output files cannot be created or written
     */
    public void run(List<ElmApplication> applications) throws MappingLoadException, IOException {
        // Loading first means a MappingLoadException aborts the whole run before any directory or
        // file is touched.
        idMapper.load();
        Files.createDirectories(dir);

        // The provider is closed once, after all applications, however the loop ends.
        try (provider) {
            for (ElmApplication app : applications) {
                LOGGER.info("[{}] Starting ELM indexing...", app.elmInstanceId());
                try {
                    // An application whose identifier cannot be found maps to the empty string,
                    // which has no map entry, so it gets an empty list and is skipped below.
                    var appIdentifier = provider.findApplicationIdentifier(app, app.elmInstanceId()).orElse("");
                    var indexers = indexersByAppId.getOrDefault(appIdentifier, List.of());

                    if (indexers.isEmpty()) {
                        LOGGER.warn("[{}] No indexers found for unknown application '{}'", app.elmInstanceId(), appIdentifier);
                        continue;
                    }

                    // The callback runs once per service provider (one per project area); each
                    // gets its own context but shares the application's indexer list.
                    provider.findServiceProviders(app, app.elmInstanceId(), serviceProvider -> {
                        var context = new ElmIndexerContext(app, appIdentifier, serviceProvider);
                        indexServiceProvider(context, indexers);
                    });
                } catch (IOException | RuntimeException e) {
                    // A failure here skips only the rest of this application; the loop continues
                    // with the next one.
                    LOGGER.error("[{}] Fail to index application, skipping", app.elmInstanceId(), e);
                }
            }
        }
    }

    private static Map<String, List<Indexer<?, String, ElmIndexerContext>>> createIndexersByAppId(
            ElmDataProvider provider, IdMapper idMapper, RestConfig dcConfig) {
        var associationIndexer = new ElmAssociationIndexer(provider, idMapper, dcConfig);
        var gcIndexer = new ElmGlobalConfigIndexer(provider, idMapper, dcConfig);
        var linkIndexer = new ElmLinkIndexer(provider, idMapper, dcConfig);

        // Only these four identifiers get indexers: all four run the association indexer, and gc
        // swaps the link indexer for the global configuration indexer, reusing the same instances
        // across entries.
        return Map.of(
                "http://jazz.net/application/ccm", List.of(associationIndexer, linkIndexer),
                "http://jazz.net/application/rm", List.of(associationIndexer, linkIndexer),
                "http://jazz.net/application/qm", List.of(associationIndexer, linkIndexer),
                "http://jazz.net/application/gc", List.of(associationIndexer, gcIndexer)
        );
    }

    private void indexServiceProvider(ElmIndexerContext context, List<Indexer<?, String, ElmIndexerContext>> indexers) throws IOException {
        var projectArea = context.serviceProvider().projectArea();
        // For instance id ccm-europe, title "Cloud Migration" and id _AbCdEf, the space becomes an
        // underscore and the path ends in elm$ccm-europe$Cloud_Migration$_AbCdEf$migration.xlsx.
        var filePath = dir.resolve(ElmExcelFiles.fileNameFor(context.app().elmInstanceId(), projectArea.title(), projectArea.id()));
        var workbook = ExcelHelper.openOrCreateWorkbook(filePath);
        try {
            for (Indexer<?, String, ElmIndexerContext> indexer : indexers) {
                try {
                    // Only RuntimeException is caught, so one failing indexer is logged and the
                    // next still writes into the same workbook, letting partial results be saved.
                    indexer.index(context, workbook);
                } catch (RuntimeException e) {
                    LOGGER.error("[{}] Fail to index '{}'", context.app().elmInstanceId(), projectArea.title(), e);
                }
            }
            // A workbook with no data rows is not saved, so no file is written for a project area
            // without migratable resources.
            if (ExcelHelper.hasDataRows(workbook)) {
                ExcelHelper.save(workbook, filePath);
                LOGGER.info("[{}] Saved: {}", context.app().elmInstanceId(), filePath.getFileName());
            } else {
                LOGGER.info("[{}] No migratable resources for '{}' — skipping file creation",
                        context.app().elmInstanceId(), projectArea.title());
            }
        } finally {
            // Closing in finally releases the workbook even when an indexer or the save throws.
            workbook.close();
        }
    }
}
