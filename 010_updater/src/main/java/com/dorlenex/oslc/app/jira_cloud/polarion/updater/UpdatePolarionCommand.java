/*
 * A picocli command that loads the Polarion and cloud properties and checks the arguments before
 * running PolarionUpdaterService over the working directory. It checks that a broker base URL is
 * set and that exactly one of --all-projects or --projects is given. The service is closed when
 * the run ends. The returned exit code is 0 on success, 2 for configuration or usage errors, and 1
 * for any other exception.
 */
package com.dorlenex.oslc.app.jira_cloud.polarion.updater;

import com.dorlenex.oslc.app.jira_cloud.core.config.CloudConfig;
import com.dorlenex.oslc.app.jira_cloud.core.config.ConfigException;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.config.PolarionConfig;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(
        name = "update-polarion",
        description = {
                "",
                "Read the Excel files produced by index-polarion, rewrite the indexed",
                "OSLC links and repoint the Linked Data Associations on the Polarion",
                "server, updating the files in place.",
                ""
        },
        mixinStandardHelpOptions = true
)
public class UpdatePolarionCommand implements Callable<Integer> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdatePolarionCommand.class);

    @Option(
            names = "--polarion",
            description = "Path to polarion.properties for the Polarion server connection. Associations require polarion.username and polarion.password.",
            paramLabel = "FILE",
            required = true
    )
    private Path polarionProps;

    @Option(
            names = "--cloud",
            description = "Path to cloud.properties. Provides the broker base URL (broker.baseUrl) used to build the new link targets.",
            paramLabel = "FILE",
            required = true
    )
    private Path cloudProps;

    @Option(
            names = "--dir",
            description = "Working directory holding the migration files. Defaults to the current directory.",
            paramLabel = "DIR",
            defaultValue = "."
    )
    private Path dir;

    @Option(
            names = "--verify",
            description = "Parse and validate all input files without writing anything to Polarion. "
                    + "Associations are still loaded, and the list that would be saved is written next to each workbook, in the format of Polarion's serviceproviders.xml. "
                    + "Useful to verify the working directory state before committing updates.",
            defaultValue = "false"
    )
    private boolean verify;

    // This flag only takes part in validation and is never passed to the service; processing every
    // file works because projects stays null, which makes the service list the whole directory.
    @Option(
            names = "--all-projects",
            description = "Process all Polarion migration files in the working directory. Mutually exclusive with --projects.",
            defaultValue = "false"
    )
    private boolean allProjects;

    // With split=",", "--projects PROJ1,PROJ2" becomes two elements; spaces around entries are
    // trimmed later by the service, and entries that end up blank are ignored there.
    @Option(
            names = "--projects",
            description = "Comma-separated list of Polarion project IDs to update (e.g. PROJ1,PROJ2). The corresponding migration files are resolved in the working directory. Mutually exclusive with --all-projects.",
            paramLabel = "IDS",
            split = ","
    )
    private List<String> projects;

    @Override
    public Integer call() {
        try {
            PolarionConfig polarionConfig = PolarionConfig.from(polarionProps);
            var cloudConfig = CloudConfig.from(cloudProps);
            // A blank URL stops the run before the service, its pool or any login is created.
            if (cloudConfig.brokerBaseUrl().isBlank()) {
                LOGGER.error("broker.baseUrl is required in cloud.properties for the update-polarion step.");
                return 2;
            }
            // Exactly one selector must be set: both given or neither given returns 2 without
            // touching Polarion.
            boolean hasProjects = projects != null && !projects.isEmpty();
            if (allProjects && hasProjects) {
                LOGGER.error("--all-projects and --projects are mutually exclusive.");
                return 2;
            }
            if (!allProjects && !hasProjects) {
                LOGGER.error("Either --all-projects or --projects must be specified.");
                return 2;
            }
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("update-polarion: dir={}{}", dir, verify ? " [VERIFY]" : "");
            }
            // try-with-resources closes the service, and with it the pool, HTTP client, provider
            // and association session, even when update throws; that exception then reaches the
            // generic handler and yields 1.
            try (PolarionUpdaterService service = new PolarionUpdaterService(polarionConfig, cloudConfig.brokerBaseUrl(), verify)) {
                service.update(dir, projects);
            }
            LOGGER.info("update-polarion completed successfully.");
            return 0;
        } catch (ConfigException e) {
            LOGGER.error(e.getMessage());
            return 2;
        } catch (Exception e) {
            // Any other failure, including an IOException while reading workbooks, is logged with
            // its stack trace and returns 1.
            LOGGER.error("update-polarion failed", e);
            return 1;
        }
    }
}
