/*
 * Drives one ELM update run: it picks migration workbooks from a directory, matches each to a
 * configured ELM application by file name, and hands every recognized sheet to a processor built
 * for that application. In verify mode the processors get only the context, so no thread pool or
 * HTTP client is created. Otherwise all processors share one fixed pool of 10 threads, one HTTP
 * client and one data provider. Callers call update and then close: update closes the data
 * provider itself, and close shuts down the pool and HTTP client.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.updater;

import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpClientFactory;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.ElmExcelFiles;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.config.ElmConfig;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmApplication;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.provider.ElmDataProvider;
import com.dorlenex.oslc.app.jira_cloud.elm.updater.resource.ElmAssociationProcessor;
import com.dorlenex.oslc.app.jira_cloud.elm.updater.resource.ElmGlobalConfigProcessor;
import com.dorlenex.oslc.app.jira_cloud.elm.updater.resource.ElmLinkProcessor;
import com.dorlenex.oslc.app.jira_cloud.updater.model.SheetProcessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElmUpdaterService implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ElmUpdaterService.class);

    /**
     * Size of the fixed thread pool shared by every processor, which caps how many pool tasks run
     * at once in non-verify mode.
     */
    private static final int MAX_CONCURRENT_REQUESTS = 10;

    private final String brokerBaseUrl;
    private final Optional<ExecutorService> executor;   // empty when verify=true
    private final Optional<CloseableHttpClient> httpClient;
    private final ElmDataProvider provider;
    /**
     * Chooses which processor constructors are used; when true, executor and httpClient are empty
     * and must not be read.
     */
    private final boolean verify;

    public ElmUpdaterService(ElmConfig elmConfig, String brokerBaseUrl, boolean verify) {
        this.brokerBaseUrl = Objects.requireNonNull(brokerBaseUrl, "brokerBaseUrl cannot be null");
        if (verify) {
            this.executor = Optional.empty();
            this.httpClient = Optional.empty();
            this.verify = true;
        } else {
            this.executor = Optional.of(Executors.newFixedThreadPool(MAX_CONCURRENT_REQUESTS));
            this.httpClient = Optional.of(HttpClientFactory.create(elmConfig.timeoutMs()));
            this.verify = false;
        }
        // The provider is created in both modes, so update can close it on every path.
        this.provider = new ElmDataProvider(elmConfig.timeoutMs());
    }

    /**
     * Runs the update pipeline across the given migration files.
     * When {@code projectFiles} is null or empty every ELM migration
     * file in {@code dir} is updated.  A non-empty list restricts processing to
     * the named files (relative to {@code dir}).
     *
     * @param dir          working directory containing the migration Excel files
     * @param applications ELM applications configured in the properties
     * @param projectFiles file names to include, or null/empty for all files
     */
    public void update(Path dir, List<ElmApplication> applications, List<String> projectFiles) throws IOException {
        // Keyed by elmInstanceId; two applications with the same id make toMap throw
        // IllegalStateException before any file is opened.
        Map<String, ElmApplication> appsByInstanceId = applications.stream()
                .collect(Collectors.toMap(ElmApplication::elmInstanceId, Function.identity()));
        Set<String> configuredAppIds = appsByInstanceId.keySet();

        List<Path> files;
        // Explicit names are trimmed, blanks are dropped, and each is resolved against dir, so "
        // a.xlsx " becomes dir/a.xlsx. Missing files are logged and left out rather than failing
        // the run, and these names are not checked with isElmMigrationFile.
        if (projectFiles != null && !projectFiles.isEmpty()) {
            files = projectFiles.stream()
                    .map(String::trim)
                    .filter(name -> !name.isBlank())
                    .map(dir::resolve)
                    .filter(p -> {
                        if (!Files.exists(p)) { LOGGER.warn("File not found: {}", p); return false; }
                        return true;
                    })
                    .toList();
        } else {
            // Files.list is not recursive and holds a directory handle, hence try-with-resources;
            // sorting gives a stable processing order.
            try (var stream = Files.list(dir)) {
                files = stream
                        .filter(p -> ElmExcelFiles.isElmMigrationFile(p.getFileName().toString()))
                        .sorted()
                        .toList();
            }
        }

        // This early return also closes the provider, matching the finally block below.
        if (files.isEmpty()) {
            LOGGER.warn("No ELM migration files found in {}", dir.toAbsolutePath());
            provider.close();
            return;
        }

        try {
            for (Path file : files) {
                // A null id means no configured application matches the file name; that file is
                // skipped and the rest still run.
                String appId = ElmExcelFiles.resolveElmInstanceId(file.getFileName().toString(), configuredAppIds);
                if (appId == null) {
                    LOGGER.warn("Cannot determine ELM application for file '{}' — skipping", file.getFileName());
                    continue;
                }
                ElmApplication app = appsByInstanceId.get(appId);
                ElmSheetProcessorContext ctx = new ElmSheetProcessorContext(app, brokerBaseUrl);
                processFile(ctx, file);
            }
        } finally {
            // Runs even when a file throws, so an exception stops the remaining files but still
            // releases the provider.
            provider.close();
        }
    }

    /**
     * Visits sheets in workbook order and dispatches on the exact sheet name; each recognized
     * sheet gets a fresh processor, and an IOException from opening or processing propagates to
     * update.
     */
    private void processFile(ElmSheetProcessorContext ctx, Path file) throws IOException {
        LOGGER.info("[{}] Processing {}", ctx.app().elmInstanceId(), file.getFileName());
        try (var workbook = ExcelHelper.openWorkbook(file)) {
            for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                Sheet sheet = workbook.getSheetAt(i);
                String sheetName = sheet.getSheetName();
                SheetProcessor<?> processor = switch (sheetName) {
                    case "project_associations" -> createProcessor(ctx);
                    case "global_configurations" -> createGcProcessor(ctx);
                    case "links" -> createLinkProcessor(ctx);
                    default -> {
                        LOGGER.info("[{}] Unrecognized sheet name {}", ctx.app().elmInstanceId(), sheetName);
                        yield null;
                    }
                };
                if (processor != null) {
                    processor.process(sheet, file);
                }
            }
        }
    }


    private ElmAssociationProcessor createProcessor(ElmSheetProcessorContext ctx) {
        if (verify) {
            return new ElmAssociationProcessor(ctx);
        }
        // get() cannot fail here because both optionals are filled whenever verify is false.
        return new ElmAssociationProcessor(ctx, provider, httpClient.get(), executor.get());
    }

    private ElmGlobalConfigProcessor createGcProcessor(ElmSheetProcessorContext ctx) {
        if (verify) {
            return new ElmGlobalConfigProcessor(ctx);
        }
        return new ElmGlobalConfigProcessor(ctx, provider, httpClient.get(), executor.get());
    }

    private ElmLinkProcessor createLinkProcessor(ElmSheetProcessorContext ctx) {
        if (verify) {
            return new ElmLinkProcessor(ctx);
        }
        return new ElmLinkProcessor(ctx, provider, httpClient.get(), executor.get());
    }

    @Override
    public void close() throws IOException {
        // shutdownNow interrupts running tasks and drops queued ones instead of waiting; the
        // provider is not closed here because update already closes it.
        executor.ifPresent(ExecutorService::shutdownNow);
        if (httpClient.isPresent()) {
            httpClient.get().close();
        }
    }
}
