/*
 * Loads database settings from a properties file or a class-path resource into an immutable
 * object. The username, URL and password are required, the dialect is reduced to a Hibernate
 * dialect class name, and the batch size defaults to 100. The nested Dialect enum accepts a short
 * alias or a full class name and rejects anything else with ConfigException.
 */
package com.dorlenex.oslc.app.jira_cloud.core.config;

import java.net.URL;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database configuration — maps to properties with the {@code db.} prefix in {@code <env>.properties}.
 */
public class DbConfig {

    /** Supported SQL dialect with its Hibernate FQCN. */
    public enum Dialect {
        POSTGRESQL("org.hibernate.dialect.PostgreSQLDialect"),
        MYSQL("org.hibernate.dialect.MySQLDialect"),
        MSSQL("org.hibernate.dialect.SQLServerDialect"),
        ORACLE("org.hibernate.dialect.OracleDialect");

        public final String hibernateFqcn;

        Dialect(String fqcn) {
            this.hibernateFqcn = fqcn;
        }
        /**
         * Lower-cases with Locale.ROOT and trims before matching aliases, so " Postgres " maps to
         * POSTGRESQL. Any other text is tried as a class name, and a null value throws
         * NullPointerException.
         */
        public static Dialect fromString(String val) {
            return switch (val.toLowerCase(Locale.ROOT).trim()) {
                case "postgresql", "postgres" -> Dialect.POSTGRESQL;
                case "mysql", "mariadb" -> Dialect.MYSQL;
                case "mssql", "sqlserver" -> Dialect.MSSQL;
                case "oracle" -> Dialect.ORACLE;
                default -> {
                    // Passes the original value, not the lower-cased one, so the class-name match
                    // ignores case but not surrounding whitespace.
                    yield fromFqcn(val);
                }
            };
        }

        private static Dialect fromFqcn(String fqcn) {
            for (Dialect d : values()) {
                if (d.hibernateFqcn.equalsIgnoreCase(fqcn)) return d;
            }
            throw new ConfigException("unsupported/unknown dialect: " + fqcn);
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(DbConfig.class);

    private static final int DEFAULT_BATCH_SIZE = 100;

    private final String username;

    private final String url;

    private final String password;

    private final String dialectFqcn;

    private final int batchSize;

    public static DbConfig from(Path file) {
        Properties p = ConfigHelper.loadPropertiesFrom(file);
        LOGGER.info("Loaded DB config from {}", file);
        return new DbConfig(p);
    }

    public static DbConfig from(URL resource) { return new DbConfig(ConfigHelper.loadPropertiesFrom(resource)); }

    private DbConfig(Properties p) {
        this.username = ConfigHelper.require(p, "db.username");
        this.url = ConfigHelper.require(p, "db.url");
        this.password = ConfigHelper.require(p, "db.password");
        // Only the resolved class name is kept, so db.dialect=mariadb stores
        // org.hibernate.dialect.MySQLDialect.
        this.dialectFqcn = Dialect.fromString(ConfigHelper.require(p, "db.dialect")).hibernateFqcn;
        // Read directly rather than through ConfigHelper.optional. A missing or blank value falls
        // back to 100, and a non-numeric one throws NumberFormatException.
        String batchSizeRaw = p.getProperty("db.batchSize", "").trim();
        this.batchSize = batchSizeRaw.isEmpty() ? DEFAULT_BATCH_SIZE : Integer.parseInt(batchSizeRaw);
    }

    public String username() { return this.username; }
    public String url() { return this.url; }
    public String password() { return this.password; }
    public String dialectFqcn() { return this.dialectFqcn; }
    public int batchSize() { return this.batchSize; }
}
