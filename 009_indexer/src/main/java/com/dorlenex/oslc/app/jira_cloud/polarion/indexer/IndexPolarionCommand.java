/*
 * Parses and validates the index-polarion command line, then builds the Polarion and Jira DC
 * configurations, the project scope and the resource-type set, and hands them to
 * PolarionIndexerService.run. The exit code separates failure kinds: 2 for invalid option
 * combinations or a ConfigException, 1 for a MappingLoadException or any other exception, and 0 on
 * success. All option checks run before any properties file is read, so usage errors are reported
 * without contacting a server. A DC->Cloud mapping source is built only when associations are
 * selected, and a local CSV file is preferred over the REST fetch that also needs --cloud.
 */
package com.dorlenex.oslc.app.jira_cloud.polarion.indexer;

import com.dorlenex.oslc.app.jira_cloud.core.config.CloudConfig;
import com.dorlenex.oslc.app.jira_cloud.core.config.ConfigException;
import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.FileIdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.MappingLoadException;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.RestIdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.config.PolarionConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * CLI command — Polarion OSLC link discovery for multiple or all projects.
 *
 * <p>Exactly one of the two scope options is required: {@code --all-projects} discovers every Polarion
 * project via the OSLC catalog; {@code --projects PROJ1,PROJ2} targets a specific list.
 */
@Command(name = "index-polarion", description = {
        "",
        "Discover OSLC links on Polarion workitems pointing at Jira DC,",
        "and write one Excel file per Polarion project to the working directory.",
        "",
        "Files are named:  polarion_<projectId>_migration.xlsx",
        ""
}, mixinStandardHelpOptions = true)
public class IndexPolarionCommand implements Callable<Integer> {

    private static final Logger LOGGER = LoggerFactory.getLogger(IndexPolarionCommand.class);

    @Option(names = "--polarion", description = "Path to polarion.properties for the Polarion server connection "
            + "(polarion.baseUrl, polarion.timeoutMs, and polarion.token or polarion.username/.password).",
            paramLabel = "FILE", required = true)
    private Path polarionProps;

    @Option(names = "--rest", description = "Path to rest.properties for the Jira DC instance. Its base URL "
            + "identifies which link and association targets belong to the migrating instance. Unless "
            + "--idmappings is provided, it is also used to reach the DC->Cloud ID mapping service.",
            paramLabel = "FILE", required = true)
    private Path restProps;

    // Needed only to fetch the DC->Cloud ID mapping. Optional: associations also work with a
    // local mapping file (--idmappings).
    @Option(names = "--cloud", description = "Path to cloud.properties for the Jira Cloud instance, used to fetch "
            + "the DC->Cloud ID mapping. Needed only for associations, and only when --idmappings is not provided.",
            paramLabel = "FILE")
    private Path cloudProps;

    @Option(names = "--idmappings", description = "A DC->Cloud ID mapping CSV file, used instead of fetching the "
            + "mapping through --rest and --cloud. Needed only for associations: Jira project IDs change during "
            + "the migration, issue keys do not.", paramLabel = "FILE")
    private Path idMappings;

    @Option(names = "--resource-types", description = "Comma-separated list of resource types to index: links, "
            + "associations. Defaults to both. Associations require polarion.username and polarion.password.",
            split = ",", paramLabel = "TYPES")
    private List<String> resourceTypes;

    // The indexer service calls Files.createDirectories on this path, so a directory that does not
    // exist yet is created rather than rejected.
    @Option(names = "--dir", description = "Working directory for output files. Defaults to the current directory.",
            paramLabel = "DIR", defaultValue = ".")
    private Path dir;

    @Option(names = "--all-projects", description = "Index every project advertised by the Polarion OSLC service provider "
            + "catalog. Mutually exclusive with --projects.", defaultValue = "false")
    private boolean allProjects;

    @Option(names = "--projects", description = "Comma-separated list of Polarion project IDs to index (e.g. PROJ1,PROJ2). "
            + "A project the catalog does not advertise aborts the run. Mutually exclusive with --all-projects.",
            split = ",", paramLabel = "IDS")
    private List<String> projects;

    @Override
    public Integer call() {
        // A null list means --projects was not given, and an empty list is treated the same way,
        // so either leaves the scope unset.
        boolean hasProjects = projects != null && !projects.isEmpty();
        // Giving both scope options is a usage error, reported as exit 2 before any configuration
        // is loaded.
        if (allProjects && hasProjects) {
            LOGGER.error("--all-projects and --projects are mutually exclusive.");
            return 2;
        }
        if (!allProjects && !hasProjects) {
            LOGGER.error("One of --all-projects or --projects is required.");
            return 2;
        }
        Set<PolarionResourceType> types;
        try {
            // When --resource-types is absent the null list selects both links and associations;
            // an unknown token such as "issues" raises ConfigException, which maps to exit 2.
            types = PolarionResourceType.parse(resourceTypes);
        } catch (ConfigException e) {
            LOGGER.error(e.getMessage());
            return 2;
        }
        boolean associations = types.contains(PolarionResourceType.ASSOCIATIONS);
        // With the default types, associations is true, so a run given only --polarion, --rest and
        // a scope option stops here unless --cloud or --idmappings is also present.
        if (associations && idMappings == null && cloudProps == null) {
            LOGGER.error("Indexing associations needs the DC->Cloud ID mapping: provide --cloud, or --idmappings.");
            return 2;
        }
        // The existence check runs even when associations are not selected, so a wrong path stops
        // the run although the mapping would never be read.
        if (idMappings != null && !Files.isRegularFile(idMappings)) {
            LOGGER.error("--idmappings file does not exist: {}", idMappings);
            return 2;
        }
        try {
            PolarionConfig polarionConfig = PolarionConfig.from(polarionProps);
            RestConfig dcConfig = RestConfig.from(restProps);
            // For --projects, ids are trimmed and blank entries dropped; ids the catalog does not
            // advertise are only found later by select, which throws ConfigException and so ends
            // with exit 2.
            PolarionProjectScope scope = PolarionProjectScope.of(allProjects, projects);
            // The guard skips the stream that sorts and joins sheet names, for example
            // "associations, links", when INFO logging is off.
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("index-polarion: projects: {}, resource types: {}", scope,
                        types.stream().map(PolarionResourceType::sheetName).sorted().collect(Collectors.joining(", ")));
            }
            // Only build the mapper when needed: a run that indexes no association must not require
            // the Cloud instance properties nor load the whole project mapping.
            PolarionIndexerService service = associations
                    ? new PolarionIndexerService(polarionConfig, dcConfig, mappingSource(dcConfig), types, dir)
                    : new PolarionIndexerService(polarionConfig, dcConfig, types, dir);
            // Inside run, a failure on one project is logged and skipped, and a project with no
            // data rows writes no file, so success here does not mean every project produced a
            // workbook.
            service.run(scope);
            LOGGER.info("index-polarion completed successfully.");
            return 0;
        } catch (ConfigException e) {
            LOGGER.error(e.getMessage());
            return 2;
        } catch (MappingLoadException e) {
            // The run was aborted because the DC->Cloud mapping could not be loaded: a runtime
            // failure, distinct from a configuration error (exit 2) and reported with its cause.
            LOGGER.error("index-polarion aborted: {}", e.getMessage(), e.getCause());
            return 1;
        } catch (Exception e) {
            // Any other failure, such as an IOException from creating the output directory or from
            // building the mapping source, ends with exit 1 and a logged stack trace.
            LOGGER.error("index-polarion failed", e);
            return 1;
        }
    }

    /**
     * The DC->Cloud ID mapping source. A local {@code --idmappings} file takes precedence over
     * fetching the mapping through {@code --rest} and {@code --cloud}.
     */
    private IdMappingSource mappingSource(RestConfig dcConfig) throws MappingLoadException, IOException {
        // A local --idmappings file wins even when --cloud is also given; a non-CSV file raises
        // MappingLoadException, so it ends with exit 1 rather than the exit 2 of other option
        // errors.
        if (idMappings != null) {
            if (!FileIdMappingSource.isCsvMappingFile(idMappings)) {
                throw new MappingLoadException("--idmappings only accepts CSV mapping files: " + idMappings);
            }
            return FileIdMappingSource.of(idMappings);
        }
        // This branch is reached only without --idmappings, and because associations are selected,
        // the earlier check in call guarantees that cloudProps is non-null here.
        return new RestIdMappingSource(dcConfig, CloudConfig.from(cloudProps).baseUrl(), dir);
    }
}
