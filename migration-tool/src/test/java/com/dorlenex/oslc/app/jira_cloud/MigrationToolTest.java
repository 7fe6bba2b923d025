/*
 * Checks the migration tool's command line through picocli: the help output lists every
 * subcommand, and usage errors exit with 2. Each test captures stdout and stderr in its own
 * writers.
 */
package com.dorlenex.oslc.app.jira_cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import picocli.CommandLine;

class MigrationToolTest {

    private final StringWriter out = new StringWriter();
    private final StringWriter err = new StringWriter();

    /**
     * Builds a fresh command line for each call and returns picocli's exit code, with output
     * redirected to this instance's writers.
     */
    private int run(String... args) {
        CommandLine cmd = MigrationTool.createCommandLine();
        cmd.setOut(new PrintWriter(out, true));
        cmd.setErr(new PrintWriter(err, true));
        return cmd.execute(args);
    }

    @Test
    void helpListsTheSixCommands() {
        assertEquals(0, run("--help"));
        // The two leading spaces and the trailing space make each name match as a row of the
        // command list, not as text inside a description.
        for (String name : new String[] { "index", "update", "index-elm", "update-elm", "index-polarion", "update-polarion" }) {
            assertTrue(out.toString().contains("  " + name + " "), name + " missing from:\n" + out);
        }
    }

    @Test
    void missingRequiredOptionExitsWithUsageError() {
        // Omitting --cloud exits with 2, and the error names the option and prints that
        // subcommand's usage.
        assertEquals(2, run("update", "--dir", "."));
        assertTrue(err.toString().contains("Missing required option: '--cloud=FILE'"), err.toString());
        assertTrue(err.toString().contains("Usage: migration-tool update"), err.toString());
    }

    @Test
    void commandRuleViolationExitsWithUsageErrorBeforeReadingFiles() {
        // index needs --db or --rest; the check comes before any properties file is read
        assertEquals(2, run("index", "--cloud", "does-not-exist.properties"));
    }
}
