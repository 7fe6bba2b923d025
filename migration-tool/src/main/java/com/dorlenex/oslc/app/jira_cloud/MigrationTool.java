package com.dorlenex.oslc.app.jira_cloud;

import com.dorlenex.oslc.app.jira_cloud.elm.indexer.IndexElmCommand;
import com.dorlenex.oslc.app.jira_cloud.elm.updater.UpdateElmCommand;
import com.dorlenex.oslc.app.jira_cloud.indexer.IndexerCommand;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.IndexPolarionCommand;
import com.dorlenex.oslc.app.jira_cloud.polarion.updater.UpdatePolarionCommand;
import com.dorlenex.oslc.app.jira_cloud.updater.UpdaterCommand;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Help;
import picocli.CommandLine.IVersionProvider;
import picocli.CommandLine.Model.CommandSpec;
import picocli.CommandLine.Model.UsageMessageSpec;
import picocli.CommandLine.ParameterException;
import picocli.CommandLine.ScopeType;
import picocli.CommandLine.Spec;

/**
 * Start of the migration command-line tool: moves the OSLC links of Jira Data Center, ELM and Polarion to Jira Cloud.
 * <p>
 * Each job is a subcommand. Exit codes: {@code 0} success, {@code 1} failure, {@code 2} usage or configuration error.
 */
@Command(
    name = "migration-tool",
    description = {
        "Move OSLC links from Jira Data Center, ELM and Polarion to Jira Cloud.",
        "The index* commands write Excel workbooks; the update* commands push them and write row statuses back."
    },
    mixinStandardHelpOptions = true,
    scope = ScopeType.INHERIT,
    versionProvider = MigrationTool.VersionProvider.class,
    subcommands = {
        IndexerCommand.class,
        UpdaterCommand.class,
        IndexElmCommand.class,
        UpdateElmCommand.class,
        IndexPolarionCommand.class,
        UpdatePolarionCommand.class
    }
)
public class MigrationTool implements Runnable {

    @Spec
    private CommandSpec spec;

    /** Without a subcommand there is nothing to run: the usage is printed. */
    @Override
    public void run() {
        throw new ParameterException(spec.commandLine(), "Missing required subcommand");
    }

    /**
     * @return The command line of the tool, its six subcommands registered.
     */
    public static CommandLine createCommandLine() {
        CommandLine commandLine = new CommandLine(new MigrationTool());
        commandLine.getHelpSectionMap().put(UsageMessageSpec.SECTION_KEY_COMMAND_LIST, MigrationTool::commandList);
        return commandLine;
    }

    /**
     * The subcommands' descriptions start with a blank line, so picocli's default list would show none: each command
     * is listed with the first paragraph of its description instead.
     */
    private static String commandList(Help help) {
        int nameWidth = 19;
        Help.TextTable table = Help.TextTable.forColumns(help.colorScheme(),
                new Help.Column(nameWidth, 2, Help.Column.Overflow.SPAN),
                new Help.Column(help.commandSpec().usageMessage().width() - nameWidth, 1, Help.Column.Overflow.WRAP));
        help.subcommands().forEach((name, sub) -> table.addRowValues(name, summary(sub.commandSpec().usageMessage().description())));
        return table.toString();
    }

    private static String summary(String[] description) {
        StringBuilder summary = new StringBuilder();
        for (String line : description) {
            if (line.isBlank()) {
                if (summary.length() > 0) {
                    break;
                }
            } else {
                summary.append(summary.length() > 0 ? " " : "").append(line.trim());
            }
        }
        return summary.toString();
    }

    public static void main(String[] args) {
        System.exit(createCommandLine().execute(args));
    }

    /** The version is the one written in the jar manifest at build time. */
    static final class VersionProvider implements IVersionProvider {
        @Override
        public String[] getVersion() {
            String version = MigrationTool.class.getPackage().getImplementationVersion();
            return new String[] { "migration-tool " + (version != null ? version : "(development build)") };
        }
    }
}
