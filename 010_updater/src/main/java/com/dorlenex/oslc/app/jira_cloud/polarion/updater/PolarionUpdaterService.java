/*
 * Runs the update step over a directory of migration workbooks. The constructor always builds a
 * link processor. Outside verify mode it first creates a data provider, an HTTP client and a fixed
 * thread pool and passes them to that processor. update() picks the workbooks, creates the
 * association processor only if one of them has an "associations" sheet, and then hands each sheet
 * to the processor matching its name. The service owns the pool, client, provider and association
 * processor and releases them in close(), so callers should wrap it in try-with-resources as the
 * command does.
 */
package com.dorlenex.oslc.app.jira_cloud.polarion.updater;

import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpClientFactory;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.PolarionExcelFiles;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.config.PolarionConfig;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.PolarionAssociationsClient;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.provider.PolarionDataProvider;
import com.dorlenex.oslc.app.jira_cloud.polarion.updater.resource.PolarionAssociationProcessor;
import com.dorlenex.oslc.app.jira_cloud.polarion.updater.resource.PolarionLinkProcessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolarionUpdaterService implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PolarionUpdaterService.class);

    /**
     * Size of the fixed thread pool handed to the link processor; only created when not verifying.
     */
    private static final int MAX_CONCURRENT_REQUESTS = 10;

    private final PolarionSheetProcessorContext ctx;

    private final PolarionConfig polarionConfig;

    private final boolean verify;

    private final PolarionLinkProcessor polarionLinkProcessor;

    /**
     * Not final: it starts empty and is filled by the first update() whose files contain an
     * associations sheet, so no Polarion login happens when there is no association work.
     */
    private Optional<PolarionAssociationProcessor> polarionAssociationProcessor;

    private final Optional<PolarionDataProvider> provider;

    private final Optional<ExecutorService> executor;

    private final Optional<CloseableHttpClient> httpClient;

    /**
     * @param brokerBaseUrl Base URL of the broker to redirect resources
     * @param verify        When true, no call is made to Polarion to update resources.
     *                      Instead, the list of resources that would have been updated is written next to
     *                      each workbook, in the format of Polarion's serviceproviders.xml.
     *                      Useful to verify the working directory state before committing updates.
     */
    public PolarionUpdaterService(PolarionConfig polarionConfig, String brokerBaseUrl, boolean verify) {
        this.polarionConfig = Objects.requireNonNull(polarionConfig, "polarionConfig cannot be null");
        Objects.requireNonNull(brokerBaseUrl, "brokerBaseUrl cannot be null");
        this.ctx = new PolarionSheetProcessorContext(brokerBaseUrl, polarionConfig.authorizer());
        this.verify = verify;
        this.polarionAssociationProcessor = Optional.empty();
        // In verify mode no pool, client or provider exists, so close() finds these empty and the
        // link processor receives only the context.
        if (verify) {
            this.executor = Optional.empty();
            this.httpClient = Optional.empty();
            this.provider = Optional.empty();
            this.polarionLinkProcessor = new PolarionLinkProcessor(ctx);
        } else {
            this.executor = Optional.of(Executors.newFixedThreadPool(MAX_CONCURRENT_REQUESTS));
            this.httpClient = Optional.of(HttpClientFactory.create(polarionConfig.timeoutMs()));
            this.provider = Optional.of(new PolarionDataProvider(polarionConfig));
            this.polarionLinkProcessor = new PolarionLinkProcessor(ctx, provider.get(), httpClient.get(), executor.get());
        }
    }

    /**
     * Processes Excel files from the given working directory to update links and associations in Polarion.
     *
     * @param dir    Directory where the Excel files are located.
     * @param projectIds List of project IDs, if empty, all available files in the working directory will be processed.
     */
    public void update(Path dir, List<String> projectIds) throws IOException {
        List<Path> files = resolveFiles(dir, projectIds);

        if (files.isEmpty()) {
            LOGGER.warn("No Polarion migration files found in {}", dir.toAbsolutePath());
            return;
        }

        // Checking isEmpty first lets a later update() call reuse the existing processor and its
        // login session; hasAssociations is only consulted when none exists yet.
        if (polarionAssociationProcessor.isEmpty() && hasAssociations(files)) {
            // The login happens in verify mode too; the verify flag is passed to the processor
            // instead of skipping association loading.
            polarionAssociationProcessor = Optional.of(new PolarionAssociationProcessor(ctx, PolarionAssociationsClient.login(polarionConfig), verify));
        }

        for (Path file : files) {
            processFile(file);
        }
    }

    /**
     * With IDs, each is trimmed, blanks are dropped, and it is mapped to its file name in dir;
     * missing files are warned about and skipped, and input order is kept. For example, [" P1 ", "
     * "] yields at most the file for P1. Null or empty IDs fall through to listing dir
     * non-recursively, keeping migration files sorted by path.
     */
    private static List<Path> resolveFiles(Path dir, List<String> projectIds) throws IOException {
        if (projectIds != null && !projectIds.isEmpty()) {
            return projectIds.stream()
                    .map(String::trim).filter(id -> !id.isBlank())
                    .map(id -> dir.resolve(PolarionExcelFiles.fileNameFor(id)))
                    .filter(file -> {
                        if (Files.exists(file)) {
                            return true;
                        }
                        LOGGER.warn("File not found: {}", file);
                        return false;
                    })
                    .toList();
        }
        // The stream from Files.list holds an open directory handle, so it must be closed.
        try (Stream<Path> stream = Files.list(dir)) {
            return stream
                    .filter(path -> PolarionExcelFiles.isPolarionMigrationFile(path.getFileName().toString()))
                    .sorted()
                    .toList();
        }
    }

    private void processFile(Path file) throws IOException {
        String projectId = PolarionExcelFiles.resolveProjectId(file.getFileName().toString());
        LOGGER.info("[{}] Processing {}", projectId, file.getFileName());
        try (Workbook workbook = ExcelHelper.openWorkbook(file)) {
            for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                Sheet sheet = workbook.getSheetAt(i);
                String sheetName = sheet.getSheetName();
                // Sheets are matched by exact, case-sensitive name; any other sheet is logged and
                // left untouched.
                if ("links".equals(sheetName)) {
                    polarionLinkProcessor.process(sheet, file);
                } else if ("associations".equals(sheetName)) {
                    // This relies on update() having created the processor whenever any resolved
                    // file has an associations sheet; otherwise orElseThrow throws
                    // NoSuchElementException.
                    polarionAssociationProcessor.orElseThrow().process(sheet, file);
                } else {
                    LOGGER.info("[{}] Unrecognized sheet name {}", projectId, sheetName);
                }
            }
        }
    }

    /**
     * Opens each workbook only to look for the sheet and stops at the first hit, so some files are
     * opened twice during one update().
     */
    private static boolean hasAssociations(List<Path> files) throws IOException {
        for (Path file : files) {
            try (Workbook workbook = ExcelHelper.openWorkbook(file)) {
                if (workbook.getSheet("associations") != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void close() throws IOException {
        // shutdownNow does not wait: it interrupts running tasks and discards queued ones.
        executor.ifPresent(ExecutorService::shutdownNow);
        if (httpClient.isPresent()) {
            httpClient.get().close();
        }
        if (provider.isPresent()) {
            provider.get().close();
        }
        if (polarionAssociationProcessor.isPresent()) {
            polarionAssociationProcessor.get().close();
        }
    }
}
