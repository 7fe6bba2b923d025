/*
 * Command-line entry point for update-elm: it loads the ELM and cloud properties and checks that a
 * broker base URL is set and that exactly one of --all-projects or --projects was given. It then
 * runs ElmUpdaterService over the working directory. The result becomes an exit code: 0 on
 * success, 2 for a blank broker URL or a bad option combination, 1 for any exception.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.updater;

import com.dorlenex.oslc.app.jira_cloud.core.config.CloudConfig;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.config.ElmConfig;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;

@CommandLine.Command(
        name = "update-elm",
        description = {
                "",
                "Replace DC project-area associations with broker equivalents",
                "on the ELM server, based on the Excel files produced by",
                "'index-elm'.",
                "",
                "Re-running is safe: UPDATED and OMIT rows are skipped;",
                "FAILED_UPDATE rows are retried automatically.",
                ""
        },
        mixinStandardHelpOptions = true
)
public class UpdateElmCommand implements Callable<Integer> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateElmCommand.class);

    @CommandLine.Option(names = "--elm",
            description = "Path to elm.properties for the ELM server connection "
                    + "(elm.timeoutMs, elm.app.<elmInstanceId>.url/.consumerKey/.consumerSecret).",
            paramLabel = "FILE",
            required = true)
    private Path elmProps;

    @CommandLine.Option(names = "--cloud",
            description = "Path to cloud.properties for the Jira Cloud instance. "
                    + "Must include broker.baseUrl for broker URL construction.",
            paramLabel = "FILE",
            required = true)
    private Path cloudProps;

    @CommandLine.Option(names = "--dir",
            description = "Working directory containing the Excel files produced by 'index-elm'. "
                    + "Defaults to the current directory.",
            paramLabel = "DIR",
            defaultValue = ".")
    private Path dir;

    // Passed straight to the service, which then builds processors without a thread pool or HTTP
    // client.
    @CommandLine.Option(names = "--verify",
            description = "Parse and validate all input files without making any HTTP calls. "
                    + "Useful to verify the working directory state before committing updates.",
            defaultValue = "false")
    private boolean verify;

    @CommandLine.Option(names = "--all-projects",
            description = "Process all ELM migration files in the working directory. "
                    + "Mutually exclusive with --projects.",
            defaultValue = "false")
    private boolean allProjects;

    // Picocli splits on commas, so --projects a.xlsx,b.xlsx yields two entries; the service later
    // trims each and drops blank ones.
    @CommandLine.Option(names = "--projects",
            description = "Comma-separated list of migration file names to update "
                    + "(e.g. elm$ccm$MyPA$_P4kL8DjdEfGzULwSWQuQaA$migration.xlsx,"
                    + "elm$rm$OtherPA$_K7xM2QjdEfHzULwSWQuRbB$migration.xlsx). "
                    + "Mutually exclusive with --all-projects.",
            paramLabel = "FILES",
            split = ",")
    private List<String> projects;

    @Override
    public Integer call() {
        try {
            // If either properties file fails to load, the exception reaches the catch below and
            // the command returns 1 before any option check runs.
            ElmConfig elmConfig = ElmConfig.from(elmProps);
            CloudConfig cloudConfig = CloudConfig.from(cloudProps);
            if (cloudConfig.brokerBaseUrl().isBlank()) {
                LOGGER.error("broker.baseUrl is required in cloud.properties for the update-elm step.");
                return 2;
            }
            // An empty list counts as not given, so together with the next check this accepts only
            // --all-projects alone or a non-empty --projects alone.
            if (allProjects && projects != null && !projects.isEmpty()) {
                LOGGER.error("--all-projects and --projects are mutually exclusive.");
                return 2;
            }
            if (!allProjects && (projects == null || projects.isEmpty())) {
                LOGGER.error("Either --all-projects or --projects must be specified.");
                return 2;
            }

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("update-elm: dir={}{}", dir, verify ? " [VERIFY]" : "");
            }

            // With --all-projects, projects is null or empty, which the service reads as every
            // migration file in dir. Try-with-resources shuts down the pool and HTTP client even
            // when update throws.
            try (var service = new ElmUpdaterService(elmConfig, cloudConfig.brokerBaseUrl(), verify)) {
                service.update(dir, elmConfig.apps(), projects);
            }
            LOGGER.info("update-elm completed successfully.");
            return 0;
        } catch (Exception e) {
            // Any failure, including an IOException from a workbook or a duplicate application id,
            // is logged with its stack trace and reported as exit code 1.
            LOGGER.error("update-elm failed: {}", e.getMessage(), e);
            return 1;
        }
    }
}
