/*
 * Starts a disposable PostgreSQL server for tests and removes it again on close. findBin picks the
 * binaries, the constructor creates a temp directory, picks a port, runs initdb, starts the server
 * with pg_ctl and creates the database, and close stops the server and deletes the directory tree.
 * Each shell step goes through run, which fails with an IOException on any non-zero exit. The
 * constructor must succeed before close is called, so the cluster fits a try-with-resources block.
 */
package com.dorlenex.oslc.server.orm.hibernate;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * A throwaway PostgreSQL cluster in a temp dir, on a free loop-back port, trust authentication, user postgres.
 * PostgreSQL refuses to run as root, so it then runs as the postgres user (as the jira-dc stand-in's start-db.sh does).
 */
final class PostgresCluster implements AutoCloseable {

    final int port;
    private final Path dir;
    private final Path bin;

    /** Empty when no PostgreSQL (initdb) is installed under /usr/lib/postgresql. */
    static Optional<Path> findBin() throws IOException {
        // Of several installed versions the one whose bin path sorts last as a string wins, so
        // with /usr/lib/postgresql/15 and /16 it returns /usr/lib/postgresql/16/bin.
        Path root = Path.of("/usr/lib/postgresql");
        if (!Files.isDirectory(root)) {
            return Optional.empty();
        }
        try (Stream<Path> versions = Files.list(root)) {
            return versions.map(version -> version.resolve("bin")).filter(bin -> Files.isExecutable(bin.resolve("initdb")))
                    .max(Comparator.comparing(Path::toString));
        }
    }

    PostgresCluster(Path bin, String database) throws IOException, InterruptedException {
        this.bin = bin;
        this.dir = Files.createTempDirectory("orm-pg");
        // Widens access to the temp directory so that a server running as postgres can enter it
        // even while the directory is still owned by root.
        Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwxr-xr-x"));
        // Binding to port 0 lets the OS choose a free port; the socket is closed again before
        // pg_ctl binds the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            this.port = socket.getLocalPort();
        }
        if (isRoot()) {
            // Runs as the current user, not through su, because only root may change the owner.
            run("chown postgres '" + dir + "'", false);
        }
        run("'" + bin.resolve("initdb") + "' -D '" + dir.resolve("data") + "' -U postgres -A trust -E UTF8 > '" + dir.resolve("initdb.log") + "' 2>&1", true);
        // The -w flag makes pg_ctl wait until the server accepts connections, so createdb can
        // connect right after; -k puts the Unix socket in the temp directory.
        run("'" + bin.resolve("pg_ctl") + "' -D '" + dir.resolve("data") + "' -l '" + dir.resolve("postgres.log") + "' -w -o \"-p " + port
                + " -k '" + dir + "' -c listen_addresses=localhost\" start > /dev/null", true);
        run("'" + bin.resolve("createdb") + "' -h localhost -p " + port + " -U postgres " + database, true);
    }

    @Override
    public void close() throws Exception {
        try {
            run("'" + bin.resolve("pg_ctl") + "' -D '" + dir.resolve("data") + "' -m fast stop > /dev/null", true);
        } finally {
            // Runs in finally so the files go even when stopping fails; reverse order sorts
            // children before their parents, letting each directory be empty when it is deleted.
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }

    private static boolean isRoot() {
        return "root".equals(System.getProperty("user.name"));
    }

    private static void run(String command, boolean asPostgres) throws IOException, InterruptedException {
        // Switches to postgres only when both asked for and running as root; otherwise every
        // command runs as the current user.
        ProcessBuilder builder = asPostgres && isRoot()
                ? new ProcessBuilder("su", "postgres", "-s", "/bin/bash", "-c", command)
                : new ProcessBuilder("bash", "-c", command);
        int exit = builder.inheritIO().start().waitFor();
        if (exit != 0) {
            throw new IOException("Command failed (" + exit + "): " + command);
        }
    }
}
