/*
 * Command-line entry point that reads the ELM and Jira DC configurations, chooses a DC-to-Cloud ID
 * mapping source, narrows the configured ELM applications to the requested ones and hands them to
 * ElmIndexerService.run. picocli fills the option fields before call runs; call then checks the
 * option combinations the annotations cannot express and reports the outcome as an exit code: 0 on
 * success, 2 for invalid input or nothing to index, 1 when loading or indexing fails.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.indexer;

import com.dorlenex.oslc.app.jira_cloud.core.config.CloudConfig;
import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.FileIdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.MappingLoadException;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.RestIdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.config.ElmConfig;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmApplication;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;

/**
 * Discovers ELM resources that point to Jira DC and writes one Excel file per
 * (ELM application instance x project area) to the working directory. Jira DC IDs
 * are resolved to Cloud IDs through either a CSV mapping file or the REST mapping service.
 *
 * <pre>
 *   index-elm --elm elm.properties --rest rest.properties --cloud cloud.properties [--dir .] [--applications ccm-europe]
 * </pre>
 */
@CommandLine.Command(name = "index-elm",
        description = {
                "",
                "Discover ELM resources pointing to Jira DC,",
                "resolve DC->Cloud ID mappings, and write one Excel file per",
                "ELM application to the working directory.",
                "",
                "Files are named:  elm$<elmInstanceId>$<projectAreaName>$<projectAreaId>$migration.xlsx",
                ""
        },
        mixinStandardHelpOptions = true)
public class IndexElmCommand implements Callable<Integer> {

    private static final Logger LOGGER = LoggerFactory.getLogger(IndexElmCommand.class);

    // Required, so picocli rejects the command before call runs when it is missing.
    @CommandLine.Option(names = "--elm",
            description = "Path to elm.properties for the ELM server connection (elm.timeoutMs, elm.app.<elmInstanceId>.url/.consumerKey/.consumerSecret).",
            paramLabel = "FILE",
            required = true)
    private Path elmProps;

    // The DC configuration is always needed; it also drives the REST mapping source when no
    // mapping file is given.
    @CommandLine.Option(names = "--rest",
            description = "Path to rest.properties for REST API access to Jira DC. The base URL is used to identify Jira DC resources among ELM resources. Unless --idmappings is provided, the same configuration is also used to reach the DC->Cloud ID mapping service.",
            paramLabel = "FILE",
            required = true)
    private Path restProps;

    // When set, this file replaces the REST mapping source and --cloud is no longer needed.
    @CommandLine.Option(names = "--idmappings",
            description = "DC->Cloud ID mapping source: a CSV mapping file. When provided, the mapping is loaded from this file instead of fetching from Jira DC via --rest.",
            paramLabel = "FILE")
    private Path idMappings;

    // Not marked required because whether it is needed depends on --idmappings; call enforces that
    // rule and returns 2 when both are missing.
    @CommandLine.Option(names = "--cloud",
            description = "Path to cloud.properties for the Jira Cloud instance. Provides the Cloud tenant URL (rest.baseUrl) for ID mapping. Required unless --idmappings is provided.",
            paramLabel = "FILE")
    private Path cloudProps;


    // Used as the output directory for the Excel files and also passed to RestIdMappingSource.
    @CommandLine.Option(names = "--dir",
            description = "Working directory for output files. Defaults to the current directory.",
            paramLabel = "DIR",
            defaultValue = ".")
    private Path dir;

    // picocli splits each value on commas, so --applications a,b yields [a, b]; the field stays
    // null when the option is absent.
    @CommandLine.Option(names = "--applications",
            description = "Comma-separated list of ELM instance IDs to index (as configured in elm.properties). If omitted, all configured instances are indexed.",
            paramLabel = "APPS",
            split = ",")
    private List<String> applications;

    @Override
    public Integer call() {
        try {
            ElmConfig elmConfig = ElmConfig.from(elmProps);
            RestConfig dcConfig = RestConfig.from(restProps);

            IdMappingSource mappingSource;
            // A mapping file takes precedence: --cloud is ignored in this branch even if given.
            if (idMappings != null) {
                // Both file checks fail fast with 2 before any indexing starts.
                if (!Files.isRegularFile(idMappings)) {
                    LOGGER.error("--idmappings file does not exist: {}", idMappings);
                    return 2;
                }
                if (!FileIdMappingSource.isCsvMappingFile(idMappings)) {
                    LOGGER.error("--idmappings only accepts CSV mapping files.");
                    return 2;
                }
                mappingSource = FileIdMappingSource.of(idMappings);
            } else {
                if (cloudProps == null) {
                    LOGGER.error("--cloud is required when --idmappings is not provided.");
                    return 2;
                }
                CloudConfig cloudConfig = CloudConfig.from(cloudProps);
                // Without a file, mappings come from the REST service, built from the DC
                // configuration plus the Cloud base URL.
                mappingSource = new RestIdMappingSource(dcConfig, cloudConfig.baseUrl(), dir);
            }

            List<ElmApplication> apps = resolveApplications(elmConfig);

            // The list is empty when elm.properties lists no instances or when none of the
            // --applications ids match; both cases are treated as invalid input.
            if (apps.isEmpty()) {
                LOGGER.error("No ELM application instances to index.");
                return 2;
            }

            // The guard avoids building the joined id list when INFO logging is off.
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("index-elm: applications: {}",
                        apps.stream().map(ElmApplication::elmInstanceId).collect(Collectors.joining(", ")));
            }

            var service = new ElmIndexerService(elmConfig, dcConfig, mappingSource, dir);
            service.run(apps);
            LOGGER.info("index-elm completed successfully.");
            return 0;
        } catch (MappingLoadException e) {
            LOGGER.error("index-elm aborted: {}", e.getMessage());
            if (e.getCause() != null) {
                LOGGER.error("caused by: {}", e.getCause().getMessage());
            }
            return 1;
        } catch (Exception e) {
            // Any other failure, including anything thrown while reading the properties files,
            // exits with 1 and logs the full stack trace.
            LOGGER.error("index-elm failed: {}", e.getMessage(), e);
            return 1;
        }
    }

    /**
     * Filters configured apps to the user-selected subset, or returns all if no filter is provided.
     * Warns about unknown identifiers.
     */
    private List<ElmApplication> resolveApplications(ElmConfig elmConfig) {
        List<ElmApplication> allApps = elmConfig.apps();

        // An absent or empty option means no filtering.
        if (applications == null || applications.isEmpty()) {
            return allApps;
        }

        // Copying into a set drops repeated ids, so each unknown id is warned about only once.
        Set<String> requested = Set.copyOf(applications);

        // The result keeps the order of the configured instances, not the order in which the ids
        // were given.
        List<ElmApplication> filtered = allApps.stream()
                .filter(app -> requested.contains(app.elmInstanceId()))
                .toList();

        // With instances ccm-europe and rm-asia configured and --applications ccm-europe,foo, the
        // result is [ccm-europe] and a single warning names foo.
        for (String id : requested) {
            if (allApps.stream().noneMatch(app -> app.elmInstanceId().equals(id))) {
                LOGGER.warn("Unknown ELM instance: '{}'. Not configured in elm.properties.", id);
            }
        }

        return filtered;
    }
}
