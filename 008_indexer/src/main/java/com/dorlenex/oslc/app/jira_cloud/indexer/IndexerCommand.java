/*
 * Turns the index command's options into one configured indexing run. Picocli fills the annotated
 * fields before call runs, so call reads them as plain state. It checks the option combinations,
 * loads the Cloud config, picks a DC access path (REST or database) and an ID-mapping source, and
 * builds an IndexerService. It then runs that service with an IndexScope built from the same
 * options. Option checks that read no file contents come first, config files are parsed next, and
 * the working directory is scanned only after the service exists.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer;

import com.dorlenex.oslc.app.jira_cloud.core.config.CloudConfig;
import com.dorlenex.oslc.app.jira_cloud.core.config.DbConfig;
import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.FileIdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.MappingLoadException;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.RestIdMappingSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * Picocli command for the indexer flow.
 * <p>
 * Pulls data from Jira Data Center, resolves DC-to-Cloud ID mappings, and writes
 * one Excel workbook per project to the working directory. With {@code --rest}, the
 * mapping is loaded from a CSV file given by {@code --idmappings}, or otherwise through the
 * same REST configuration. With {@code --db}, {@code --idmappings} is required and is either
 * a CSV mapping file or a {@code rest.properties} file used to reach the mapping service.
 * <p>
 * Invalid options exit with status {@code 2}. On success it exits with status {@code 0};
 * a mapping load failure or any other exception exits with {@code 1} after the error has
 * been logged.
 */
@Command(
    name = "index",
    description = {
        "",
        "Pull data from Jira DC, resolve DC->Cloud ID mappings, and write",
        "one Excel file per project to the working directory.",
        "",
        "The DC->Cloud mapping payload is loaded first, either from the",
        "Atlassian migration service or from a local CSV file via",
        "--idmappings, before any data is queried or written. When fetched",
        "via REST and the payload is not yet ready, the process retries up",
        "to 5 times (10s apart) before aborting with a clear message.",
        "",
        "Only projects that have been migrated to Jira Cloud are processed.",
        "Non-migrated projects are always skipped, regardless of the scope",
        "flags used.",
        "",
        "Files are named:  jira$<PROJECT-KEY>$<DC-PROJECT-ID>$migration.xlsx",
        "",
        "Re-running against an existing directory is safe: rows already",
        "marked 'UPDATED' in status are preserved; new resources",
        "are appended; mappings are refreshed for all rows if changed.",
        ""
    },
    mixinStandardHelpOptions = true
)
public class IndexerCommand implements Callable<Integer> {

    private static final Logger LOGGER = LoggerFactory.getLogger(IndexerCommand.class);

    // Because the option is required, picocli rejects a run without it before call is reached, so
    // call never tests cloudProps for null.
    @Option(names = "--cloud", paramLabel = "FILE", required = true,
            description = "Path to cloud.properties for the Jira Cloud instance. "
                + "The base URL is used as the cloudSiteUrl parameter when calling the "
                + "DC mapping service.")
    private Path cloudProps;

    // Left null when absent; call uses null versus non-null here and in restProps to choose
    // between the database and REST paths.
    @Option(names = "--db", paramLabel = "FILE",
            description = "Path to db.properties for JDBC/JPA access to the Jira DC database. "
                + "Mutually exclusive with --rest.")
    private Path dbProps;

    @Option(names = "--rest", paramLabel = "FILE",
            description = "Path to rest.properties for REST API access to Jira DC. "
                + "Mutually exclusive with --db. Unless --idmappings is provided, the same "
                + "configuration is also used to reach the DC->Cloud ID mapping service.")
    private Path restProps;

    // Its meaning depends on the other flags: with --rest only a CSV file is accepted, while with
    // --db FileIdMappingSource.isCsvMappingFile decides between CSV and rest.properties.
    @Option(names = "--idmappings", paramLabel = "FILE",
            description = "DC->Cloud ID mapping source: a CSV mapping file or a rest.properties "
                + "file to fetch it from the DC migration service. Required with --db. When used "
                + "with --rest, only CSV files are accepted as the rest config would already be "
                + "used to fetch the mapping.")
    private Path idMappings;

    @Option(names = "--dir", paramLabel = "DIR", defaultValue = ".",
            description = "Working directory: where existing state files are read from "
                + "and where new files are written. Defaults to the current directory.")
    private Path dir;

    @Option(names = "--all-projects", defaultValue = "false",
            description = "Index all Jira DC projects that have been migrated to Cloud "
                + "(i.e. appear in the jira/classic:project entries of the mapping payload). "
                + "Projects not yet migrated are silently excluded. "
                + "Mutually exclusive with --projects.")
    private boolean allProjects;

    // With split, picocli turns "A, B" into "A" and " B"; trimming and dropping blank entries
    // happen in IndexScope.of, not here.
    @Option(names = "--projects", paramLabel = "KEYS", split = ",",
            description = "Comma-separated list of Jira DC project keys to index (e.g. PROJ1,PROJ2). "
                + "Mutually exclusive with --all-projects.")
    private List<String> projects;

    // An absent or empty list makes IndexScope use ALL_RESOURCE_TYPES, so every slug passes
    // includes; entries are not trimmed.
    @Option(names = "--resource-types", paramLabel = "TYPES", split = ",",
            description = "Comma-separated list of resource types to index "
                + "(e.g. gc_versions,project_associations,remote_links). "
                + "If omitted, all supported resource types are indexed.")
    private List<String> resourceTypes;

    @Override
    public Integer call() {
        // Checks stop at the first failure, so --db with --rest and no --idmappings reports only
        // the mutual exclusion.
        if (dbProps == null && restProps == null) {
            LOGGER.error("Provide either --db <db.properties> or --rest <rest.properties>.");
            return 2;
        }
        if (dbProps != null && restProps != null) {
            LOGGER.error("--db and --rest are mutually exclusive.");
            return 2;
        }
        if (dbProps != null && idMappings == null) {
            LOGGER.error("--idmappings is required when --db is used.");
            return 2;
        }
        // An empty --projects list together with --all-projects passes, since only a non-empty
        // list conflicts.
        if (allProjects && projects != null && !projects.isEmpty()) {
            LOGGER.error("--all-projects and --projects are mutually exclusive.");
            return 2;
        }

        // Checked outside the try so a missing file is a usage error with status 2; the --cloud,
        // --rest and --db files are not checked here, so a failure reading them happens inside the
        // try and yields 1.
        if (idMappings != null && !Files.isRegularFile(idMappings)) {
            LOGGER.error("--idmappings file does not exist: {}", idMappings);
            return 2;
        }

        try {
            // Loaded before the branch because every path needs it, and the DB path with a REST
            // mapping also passes its base URL to RestIdMappingSource.
            CloudConfig cloudCfg = CloudConfig.from(cloudProps);
            IndexerService svc;

            if (restProps != null) {
                RestConfig restCfg = RestConfig.from(restProps);
                LOGGER.info("Indexing via REST -> {}", restCfg.baseUrl());
                if (idMappings != null) {
                    // --rest already reaches the mapping service, so --idmappings must be a CSV file
                    if (!FileIdMappingSource.isCsvMappingFile(idMappings)) {
                        // This plain return inside the try still yields 2, because no exception
                        // reaches the catch blocks; the REST config has already been parsed by
                        // now.
                        LOGGER.error("--idmappings with --rest only accepts CSV mapping files, not REST properties.");
                        return 2;
                    }
                    svc = new IndexerService(restCfg, FileIdMappingSource.of(idMappings), cloudCfg, dir);
                } else {
                    // Uses the constructor without a mapping source, leaving mapping resolution to
                    // IndexerService with the REST config.
                    svc = new IndexerService(restCfg, cloudCfg, dir);
                }
            } else {
                DbConfig dbCfg = DbConfig.from(dbProps);
                LOGGER.info("Indexing via DB -> dialect: {}", dbCfg.dialectFqcn());
                IdMappingSource mappingSource;
                // idMappings is non-null here because the --db path required it above.
                if (FileIdMappingSource.isCsvMappingFile(idMappings)) {
                    mappingSource = FileIdMappingSource.of(idMappings);
                } else {
                    RestConfig mappingCfg = RestConfig.from(idMappings);
                    mappingSource = new RestIdMappingSource(mappingCfg, cloudCfg.baseUrl(), dir);
                }
                svc = new IndexerService(dbCfg, mappingSource, cloudCfg, dir);
            }

            // Built after the service so configuration errors are reported before the working
            // directory is scanned; scan failures are only logged by IndexScope.
            IndexScope scope = IndexScope.of(allProjects, projects, resourceTypes, dir);
            svc.run(scope);
            LOGGER.info("index completed successfully.");
            return 0;
        } catch (MappingLoadException e) {
            LOGGER.error("index aborted: {}", e.getMessage());
            if (e.getCause() != null) {
                LOGGER.error("caused by: {}", e.getCause().getMessage());
            }
            return 1;
        } catch (Exception e) {
            LOGGER.error("index failed: {}", e.getMessage(), e);
            return 1;
        }
    }

}
