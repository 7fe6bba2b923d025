package com.dorlenex.oslc.app.jira_cloud.polarion.indexer;

import com.dorlenex.oslc.app.jira_cloud.core.config.ConfigException;
import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.MappingLoadException;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.config.PolarionConfig;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionIndexerContext;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionProject;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.provider.PolarionDataProvider;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.resource.PolarionAssociationIndexer;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.resource.PolarionLinkIndexer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orchestration service for one or several Polarion projects.
 *
 * <p>Opens a Polarion session for the whole run, then for each project in scope runs the
 * selected resource indexers and writes (or overwrites) {@code polarion_<projectId>_migration.xlsx}
 * in the working directory.
 */
public class PolarionIndexerService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PolarionIndexerService.class);

    private final PolarionConfig polarionConfig;
    private final RestConfig dcConfig;
    /**
     * Present only through the associations constructor. The other constructor rejects
     * ASSOCIATIONS, so an empty value never meets an associations run.
     */
    private final Optional<IdMappingSource> mappingSource;
    private final Set<PolarionResourceType> resourceTypes;
    private final Path dir;

    /** For runs that include associations, which need the DC->Cloud mapping. */
    public PolarionIndexerService(PolarionConfig polarionConfig,
                                  RestConfig dcConfig,
                                  IdMappingSource mappingSource,
                                  Set<PolarionResourceType> resourceTypes,
                                  Path dir) {
        this.polarionConfig = Objects.requireNonNull(polarionConfig, "polarionConfig cannot be null");
        this.dcConfig = Objects.requireNonNull(dcConfig, "dcConfig cannot be null");
        this.mappingSource = Optional.of(Objects.requireNonNull(mappingSource, "mappingSource cannot be null"));
        // Immutable copy: later changes to the caller's set do not alter what run indexes.
        this.resourceTypes = Set.copyOf(Objects.requireNonNull(resourceTypes, "resourceTypes cannot be null"));
        this.dir = Objects.requireNonNull(dir, "dir cannot be null");
        // Missing form credentials fail at construction, before run opens any Polarion session.
        polarionConfig.requireFormCredentials();
    }

    /**
     * For runs that index no association: the DC->Cloud mapping is not needed and no Cloud instance
     * configuration is read. Rejects a type set that asks for associations, which cannot be indexed
     * without the mapping.
     */
    public PolarionIndexerService(PolarionConfig polarionConfig,
                                  RestConfig dcConfig,
                                  Set<PolarionResourceType> resourceTypes,
                                  Path dir) {
        this.polarionConfig = Objects.requireNonNull(polarionConfig, "polarionConfig cannot be null");
        this.dcConfig = Objects.requireNonNull(dcConfig, "dcConfig cannot be null");
        this.mappingSource = Optional.empty();
        this.resourceTypes = Set.copyOf(Objects.requireNonNull(resourceTypes, "resourceTypes cannot be null"));
        this.dir = Objects.requireNonNull(dir, "dir cannot be null");
        if (resourceTypes.contains(PolarionResourceType.ASSOCIATIONS)) {
            throw new ConfigException("Indexing associations requires a DC-to-Cloud ID mapping source");
        }
    }

    /**
     * Discovers migrating Polarion links and associations and writes one Excel workbook per
     * project in {@code scope}.
     *
     * @throws MappingLoadException if the DC->Cloud mapping needed for associations cannot be
     *                              loaded, so runs that index no association are not affected by it
     */
    public void run(PolarionProjectScope scope) throws IOException, MappingLoadException {
        // The output directory is created before the session is opened, so a path problem fails
        // without contacting Polarion.
        Files.createDirectories(dir);

        // The provider is closed after all projects, including on the early return or an
        // exception.
        try (PolarionDataProvider provider = new PolarionDataProvider(polarionConfig)) {
            List<Indexer<?, String, PolarionIndexerContext>> indexers = new ArrayList<>();
            if (resourceTypes.contains(PolarionResourceType.LINKS)) {
                indexers.add(new PolarionLinkIndexer(provider, dcConfig));
            }
            if (resourceTypes.contains(PolarionResourceType.ASSOCIATIONS)) {
                // The mapping is loaded once per run, before project discovery. A
                // MappingLoadException escapes the per-project handling and aborts the whole run.
                indexers.add(new PolarionAssociationIndexer(provider, loadIdMapper(), dcConfig));
            }
            // An unknown explicit project id throws here, ending the run before any workbook is
            // written.
            List<PolarionProject> projects = scope.select(provider.findProjects());
            if (projects.isEmpty()) {
                LOGGER.warn("No Polarion project to index.");
                return;
            }
            for (PolarionProject project : projects) {
                LOGGER.info("[{}] Starting Polarion indexing...", project.id());
                try {
                    indexProject(new PolarionIndexerContext(project), indexers);
                } catch (IOException | RuntimeException e) {
                    LOGGER.error("[{}] Failed to index project, skipping", project.id(), e);
                }
            }
        }
    }

    /** Loads the DC->Cloud ID mapping from the configured mapping source. */
    private IdMapper loadIdMapper() throws MappingLoadException {
        // orElseThrow cannot fire: this is only called for associations, which require the
        // constructor that stores a source.
        IdMapper idMapper = new IdMapper(mappingSource.orElseThrow());
        idMapper.load();
        return idMapper;
    }

    /** Runs every resource indexer for one Polarion project and writes its workbook. */
    private void indexProject(PolarionIndexerContext context,
                              List<Indexer<?, String, PolarionIndexerContext>> indexers) throws IOException {
        PolarionProject project = context.project();
        // Polarion is a separate system from Jira DC: keyed by Polarion project id, never mixed
        // into a Jira KEY_migration.xlsx.
        Path filePath = dir.resolve(PolarionExcelFiles.fileNameFor(project.id()));
        Workbook workbook = ExcelHelper.openOrCreateWorkbook(filePath);
        try {
            for (Indexer<?, String, PolarionIndexerContext> indexer : indexers) {
                try {
                    // Indexers run in list order, links before associations, all against the same
                    // workbook.
                    indexer.index(context, workbook);
                } catch (RuntimeException e) {
                    // One resource type failing is logged as an error with its stack trace and
                    // skipped, never taking the run down.
                    LOGGER.error("[{}] {} failed", project.id(), indexer.getClass().getSimpleName(), e);
                }
            }
            // One file per Polarion project: if nothing was found for it, skip the save — and let
            // the finally block close the workbook without writing it to disk.
            if (!ExcelHelper.hasDataRows(workbook)) {
                LOGGER.info("[{}] Nothing to migrate — skipping file creation", project.id());
                return;
            }
            ExcelHelper.save(workbook, filePath);
            LOGGER.info("[{}] Saved: {}", project.id(), filePath.getFileName());
        } finally {
            // Closed on every path, including a failed save and the no-data return.
            workbook.close();
        }
    }
}
