/*
 * Finds migration files in the working directory, keeps those for the requested project keys, lets
 * each validator drop files, then opens each workbook and passes each sheet to the processor
 * registered under its lowercased name. Results are summed per sheet, per file and for the whole
 * run. The constructor picks one of two wirings: verify mode with validators and processors built
 * without a thread pool or HTTP client, or a real run where three processors share one fixed pool
 * of 10 threads and each gets a client from its own factory call. close() shuts the pool down and
 * closes every client a processor exposes, so it belongs after update().
 */
package com.dorlenex.oslc.app.jira_cloud.updater;

import com.dorlenex.oslc.app.jira_cloud.core.config.CloudConfig;
import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.MappingLoadException;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpClientFactory;
import com.dorlenex.oslc.app.jira_cloud.indexer.IndexScope;
import com.dorlenex.oslc.app.jira_cloud.updater.model.SheetProcessor;
import com.dorlenex.oslc.app.jira_cloud.updater.model.UpdateResults;
import com.dorlenex.oslc.app.jira_cloud.updater.resource.GCVersionUpdater;
import com.dorlenex.oslc.app.jira_cloud.updater.resource.LinkTypeDeliverableUpdater;
import com.dorlenex.oslc.app.jira_cloud.updater.resource.ProjectAssociationUpdater;
import com.dorlenex.oslc.app.jira_cloud.updater.resource.RemoteLinkUpdater;
import com.dorlenex.oslc.app.jira_cloud.updater.validator.AdminRoleValidator;
import com.dorlenex.oslc.app.jira_cloud.updater.validator.RegisteredFriendValidator;
import com.dorlenex.oslc.app.jira_cloud.updater.validator.UpdateValidator;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orchestrates the update pipeline: finds migration files in the working
 * directory, pushes updates to Jira Cloud and writes the results back into
 * the files.
 */
public class UpdaterService implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdaterService.class);
    /**
     * Size of the one pool shared by the three HTTP-backed processors, so at most 10 of their
     * tasks run at the same time in total.
     */
    private static final int MAX_CONCURRENT_REQUESTS = 10;

    /**
     * Keys must stay lowercase because processSheet lowercases the sheet name before looking it
     * up.
     */
    private final Map<String, SheetProcessor<?>> processors = new HashMap<>();
    private final List<UpdateValidator> validators;
    /**
     * Empty in verify mode; close() shuts the pool down only when one exists.
     */
    private final Optional<ExecutorService> executor;
    private final Path dir;

    /**
     * Creates an updater wired with one sheet processor per supported sheet.
     *
     * @param config broker and Cloud connection settings
     * @param dir    working directory containing the migration files
     * @param verify when true, creates validators and dry-run updaters
     * @param idMappingsFile DC->Cloud ID mapping CSV used to check
     *                       administrator rights by --verify. When null, the
     *                       latest id-mappings_*.csv file of the working
     *                       directory is used.
     */
    public UpdaterService(CloudConfig config, Path dir, boolean verify, Path idMappingsFile) {
        this.dir = Objects.requireNonNull(dir, "dir cannot be null");
        Objects.requireNonNull(config, "config cannot be null");

        // Verify wiring: processors get only the config (the link-type one not even that), and no
        // executor exists.
        if (verify) {
            this.validators = createValidators(config, dir, idMappingsFile);
            this.processors.put("linktype_deliverables", new LinkTypeDeliverableUpdater());
            this.processors.put("project_associations", new ProjectAssociationUpdater(config));
            this.processors.put("remote_links", new RemoteLinkUpdater(config));
            this.processors.put("gc_versions", new GCVersionUpdater(config));
            this.executor = Optional.empty();
        } else {
            // With no validators, update() skips the filtering loop and every selected file is
            // processed.
            this.validators = List.of(); // no validators
            this.executor = Optional.of(Executors.newFixedThreadPool(MAX_CONCURRENT_REQUESTS));
            // Each processor gets the result of a separate HttpClientFactory.create call; close()
            // later finds these through getHttpClient and closes them.
            this.processors.put("project_associations", new ProjectAssociationUpdater(config, HttpClientFactory.create(config.timeoutMs()), executor.get()));
            this.processors.put("remote_links", new RemoteLinkUpdater(config, HttpClientFactory.create(config.timeoutMs()), executor.get()));
            this.processors.put("gc_versions", new GCVersionUpdater(config, HttpClientFactory.create(config.timeoutMs()), executor.get()));
            // This processor gets the working directory instead of a client and executor.
            this.processors.put("linktype_deliverables", new LinkTypeDeliverableUpdater(dir));
        }
    }

    /**
     * Processes migration files according to the given project filter.
     *
     * @param projects project keys to process, or null/empty for all
     */
    public void update(List<String> projects) throws IOException, MappingLoadException {
        List<Path> files = IndexScope.findMigrationFiles(dir);

        // Null or empty means no filtering; every file found is kept.
        if (projects != null && !projects.isEmpty()) {
            // Normalizes the requested keys, for example " proj1" becomes "PROJ1", so matching
            // ignores case and surrounding spaces.
            Set<String> requested = projects.stream().map(k -> k.trim().toUpperCase(Locale.ROOT)).collect(Collectors.toSet());
            files = files.stream().filter(f -> requested.contains(ExcelHelper.projectKeyFrom(f.getFileName().toString()).toUpperCase(Locale.ROOT))).toList();
            // warn for project keys requested but not found
            Set<String> found = files.stream().map(f -> ExcelHelper.projectKeyFrom(f.getFileName().toString()).toUpperCase(Locale.ROOT)).collect(Collectors.toSet());
            // Requested keys with no matching file only produce a warning; the run goes on with
            // the files that matched.
            requested.stream().filter(k -> !found.contains(k)).forEach(k -> LOGGER.warn("No migration file found for project '{}' — skipping", k));
        }

        // Reached both when the directory holds no migration files and when the project filter
        // removed all of them.
        if (files.isEmpty()) {
            LOGGER.warn("No migration files found in '{}'", dir);
            return;
        }

        LOGGER.info("Found {} migration file(s) to process", files.size());

        // Validate then update the list of files
        for (UpdateValidator validator : validators) {
            // Each validator sees only the files left by the previous one; admin rights are
            // checked before friend registration.
            var denied = validator.validate(files);
            files = files.stream().filter(f -> !denied.contains(f)).toList();
            // Stops before any workbook is opened once validation has rejected every file.
            if (files.isEmpty()) {
                LOGGER.warn("No projects remain after validation — nothing to verify.");
                return;
            }
        }

        LOGGER.info("Updating {} project(s): {}",
                files.size(), files.stream().map(f -> ExcelHelper.projectKeyFrom(f.getFileName().toString())).toList());

        // Totals start from EMPTY and grow through add, so a run over zero sheets still logs a
        // valid summary.
        UpdateResults updateResults = UpdateResults.EMPTY;
        for (Path file : files) {
            // Files are handled one at a time; an IOException from one file ends the loop and
            // propagates out of update.
            updateResults = updateResults.add(processFile(file));
        }

        LOGGER.info("Update complete: {}", updateResults);
    }

    /**
     * The admin-role check is always added; the friend check only when a broker URL is set.
     * List.copyOf returns an unmodifiable list.
     */
    private static List<UpdateValidator> createValidators(CloudConfig config, Path dir, Path idMappingsFile) {
        List<UpdateValidator> validators = new ArrayList<>();
        validators.add(new AdminRoleValidator(config, dir, idMappingsFile));
        if (config.brokerBaseUrl().isBlank()) {
            LOGGER.warn("No broker URL configured — skipping the friend registration check.");
        } else {
            validators.add(new RegisteredFriendValidator(config));
        }
        return List.copyOf(validators);
    }

    private UpdateResults processFile(Path file) throws IOException {
        UpdateResults fileResults = UpdateResults.EMPTY;
        String projectKey = ExcelHelper.projectKeyFrom(file.getFileName().toString());
        LOGGER.info("── Processing file: {} (project: {})", file.getFileName(), projectKey);
        // The workbook stays open while every sheet is processed in index order and is closed when
        // the loop ends or throws.
        try (Workbook wb = ExcelHelper.openWorkbook(file)) {
            for (int i = 0; i < wb.getNumberOfSheets(); i++) {
                Sheet sheet = wb.getSheetAt(i);
                fileResults = fileResults.add(processSheet(sheet, file));
            }
        }
        LOGGER.info("File {} (project: {}) results: {}", file.getFileName(), projectKey, fileResults);
        return fileResults;
    }

    private UpdateResults processSheet(Sheet sheet, Path file) {
        String sheetName = sheet.getSheetName();
        LOGGER.info("  Sheet: {}", sheetName);
        UpdateResults sheetResults;

        // Matching ignores case, so a sheet named "Remote_Links" finds the "remote_links"
        // processor; sheets with no processor add EMPTY.
        var rowProcessor = processors.get(sheetName.toLowerCase(Locale.ROOT));
        if (rowProcessor == null) {
            LOGGER.warn("  No updater registered for sheet '{}' — skipping", sheetName);
            sheetResults = UpdateResults.EMPTY;
        } else {
            sheetResults = rowProcessor.process(sheet, file);
        }

        LOGGER.info("  Sheet {} results: {}", sheetName, sheetResults);
        return sheetResults;
    }

    @Override
    public void close() throws IOException {
        // shutdownNow interrupts tasks still running, for example when update threw partway
        // through.
        executor.ifPresent(ExecutorService::shutdownNow);

        // Only processors that expose a client have one closed; the link-type processor is built
        // without one.
        for (SheetProcessor<?> rowProcessor : processors.values()) {
            var client = rowProcessor.getHttpClient();
            if (client.isPresent()) {
                client.get().close();
            }
        }
    }
}
