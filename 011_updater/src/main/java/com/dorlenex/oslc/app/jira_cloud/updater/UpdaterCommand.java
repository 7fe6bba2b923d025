/*
 * Parses the options of the update step, checks that exactly one of --all-projects or --projects
 * was given, loads the Cloud settings and hands the run to UpdaterService. The exit code is 2 for
 * bad usage or a blank broker URL, 1 for any exception while loading settings or updating, and 0
 * otherwise. The service is always closed by try-with-resources once update returns or throws. A
 * null project list tells the service to take every migration file.
 */
package com.dorlenex.oslc.app.jira_cloud.updater;

import com.dorlenex.oslc.app.jira_cloud.core.config.CloudConfig;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;

/**
 * CLI command to run the update step: read Excel files produced by {@code index}
 * and push the sanitized values to Jira Cloud REST APIs.
 *
 * <p>Rows already flagged UPDATED or OMIT are skipped, which makes the command
 * safe to re-run (e.g. to retry FAILED_UPDATE rows). Use {@code --verify}
 * before the first real run to validate the files and the administrator
 * rights on every project.
 */
@CommandLine.Command(
        name = "update",
        description = {
                "POST sanitized data to Jira Cloud for every resource indexed by",
                "the 'index' command. Results are written back in-place into the",
                "Excel files found in the working directory.",
                "",
                "Use --all-projects to process every migration file in the working",
                "directory, or --projects to restrict to a specific subset.",
                "",
                "Use --verify for a dry run that validates the input files,",
                "checks administrator rights on every project and that every",
                "associated application is a broker friend, without sending",
                "anything to Jira Cloud. Project IDs are resolved through the",
                "DC->Cloud ID mapping CSV written by 'index', or the one given",
                "with --idmappings.",
                "",
                "Re-running is safe: UPDATED and OMIT rows are skipped;",
                "FAILED_UPDATE rows are retried automatically."
        },
        mixinStandardHelpOptions = true
)
public class UpdaterCommand implements Callable<Integer> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdaterCommand.class);

    // Required, so picocli rejects the command before call() runs if this path is missing.
    @CommandLine.Option(
            names = "--cloud",
            description = "Path to cloud.properties containing the Jira Cloud REST connection details (base URL, username, and API token). Cloud uses Basic authentication.",
            paramLabel = "FILE",
            required = true
    )
    private Path cloudProps;

    // Also passed to the service as the place where migration files are searched and id-mapping
    // CSVs are looked up.
    @CommandLine.Option(
            names = "--dir",
            description = "Working directory containing the Excel files produced by 'index'. Defaults to the current directory.",
            paramLabel = "DIR",
            defaultValue = "."
    )
    private Path dir;

    @CommandLine.Option(
            names = "--all-projects",
            description = "Process all migration files found in the working directory. Mutually exclusive with --projects.",
            defaultValue = "false"
    )
    private boolean allProjects;

    // picocli splits the value on commas, so "PROJ1, proj2" gives two entries; the service trims
    // and uppercases each one before matching, so case and surrounding spaces do not matter.
    @CommandLine.Option(
            names = "--projects",
            description = "Comma-separated list of project keys to update (e.g. PROJ1,PROJ2). Only migration files matching the given keys are processed. Mutually exclusive with --all-projects.",
            paramLabel = "KEYS",
            split = ","
    )
    private List<String> projects;

    // Forwarded to the service, which then builds validators and dry-run processors instead of the
    // thread pool and HTTP clients.
    @CommandLine.Option(
            names = "--verify",
            description = "Parse and validate all input files and check that the Cloud credentials can administer every project found and that the remote applications projects are associated with are registered as friends in the broker, without sending any update. Useful to verify the working directory state, and to gain confidence the real run will not be refused, before committing updates.",
            defaultValue = "false"
    )
    private boolean verify;

    // May stay null; the service then falls back to the latest id-mappings_*.csv in the working
    // directory.
    @CommandLine.Option(
            names = "--idmappings",
            description = "DC->Cloud ID mapping CSV file used by --verify to check administrator rights. Defaults to the latest id-mappings_*.csv file written by 'index' in the working directory.",
            paramLabel = "FILE"
    )
    private Path idMappings;

    @Override
    public Integer call() {
        // Neither selection mode was given (an empty list counts as none), so there is nothing to
        // choose files from.
        if (!allProjects && (projects == null || projects.isEmpty())) {
            LOGGER.error("Provide either --all-projects or --projects <KEYS>.");
            return 2;
        }
        // Both modes were given; rejecting this keeps the null-means-all contract of the service
        // unambiguous.
        if (allProjects && projects != null && !projects.isEmpty()) {
            LOGGER.error("--all-projects and --projects are mutually exclusive.");
            return 2;
        }
        try {
            var cloudCfg = CloudConfig.from(cloudProps);
            String brokerBaseUrl = cloudCfg.brokerBaseUrl();
            // Checked before the service is built, so --verify also stops here with code 2 when
            // the broker URL is blank.
            if (brokerBaseUrl.isBlank()) {
                LOGGER.error("broker.baseUrl is required in cloud.properties for the update step.");
                return 2;
            }
            LOGGER.info("Updating Jira Cloud: {}{}", cloudCfg.baseUrl(), verify ? " [VERIFY]" : "");
            // try-with-resources makes sure the thread pool and HTTP clients are released even
            // when update throws.
            try (var service = new UpdaterService(cloudCfg, dir, verify, idMappings)) {
                // With --all-projects the service receives null and processes every file; with
                // --projects PROJ1,PROJ2 only those two keys are kept.
                service.update(allProjects ? null : projects);
            }
            return 0;
        } catch (Exception e) {
            LOGGER.error("update failed: {}", e.getMessage(), e);
            return 1;
        }
    }
}
