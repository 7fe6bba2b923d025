/*
 * Writes properties files to a temporary directory and checks the three config classes: required
 * keys, defaults, normalisation of URLs and dialect names, and the ConfigException messages.
 */
package com.dorlenex.oslc.app.jira_cloud.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

    @TempDir
    Path dir;

    private Path write(String name, String content) throws Exception {
        return Files.writeString(dir.resolve(name), content);
    }

    @Test
    void cloudConfigRequiresTokenAndBuildsGatewayUrl() throws Exception {
        // A token of only whitespace counts as missing.
        Path noToken = write("a.properties", "rest.username=u\nrest.baseUrl=https://site.example.net/\nrest.token=   \n");
        ConfigException e = assertThrows(ConfigException.class, () -> CloudConfig.from(noToken));
        assertEquals("Missing required property: rest.token", e.getMessage());

        // The trailing slash is dropped; without a cloud id the base URL is used as given, the
        // broker URL defaults to empty and the timeout to 30000 ms.
        CloudConfig plain = CloudConfig.from(write("b.properties", "rest.username=u\nrest.baseUrl=https://site.example.net/\nrest.token=t\n"));
        assertEquals("https://site.example.net", plain.cloudBaseUrl());
        assertEquals("", plain.brokerBaseUrl());
        assertEquals(30_000, plain.timeoutMs());

        // The cloud id is trimmed and loses its trailing slash, and the base URL then becomes the
        // api.atlassian.com gateway path for that id.
        CloudConfig gateway = CloudConfig.from(write("c.properties",
                "rest.username=u\nrest.baseUrl=https://site.example.net\nrest.token=t\ncloud.cloudId= abc/ \nrest.batchSize=50\n"));
        assertEquals("https://api.atlassian.com/ex/jira/abc", gateway.cloudBaseUrl());
        assertEquals(50, gateway.batchSize());
    }

    @Test
    void restConfigReportsMissingSharedKeyFirst() throws Exception {
        // Only the username is given, yet the missing base URL is reported, not the token.
        ConfigException e = assertThrows(ConfigException.class, () -> RestConfig.from(write("r.properties", "rest.username=u\n")));
        assertEquals("Missing required property: rest.baseUrl", e.getMessage());
        // A file that does not exist also gives ConfigException.
        assertThrows(ConfigException.class, () -> RestConfig.from(dir.resolve("missing.properties")));
    }

    @Test
    void dbConfigResolvesDialectAliases() throws Exception {
        String common = "db.username=jira\ndb.url=jdbc:postgresql://localhost/jira\ndb.password=p\n";
        // Dialect names are trimmed and matched ignoring case: the MariaDB alias maps to the MySQL
        // dialect class, and an upper-cased class name maps to its proper form.
        assertEquals("org.hibernate.dialect.MySQLDialect", DbConfig.from(write("m.properties", common + "db.dialect= MariaDB \n")).dialectFqcn());
        DbConfig oracle = DbConfig.from(write("o.properties", common + "db.dialect=ORG.HIBERNATE.DIALECT.ORACLEDIALECT\n"));
        assertEquals("org.hibernate.dialect.OracleDialect", oracle.dialectFqcn());
        // With no batch size set, it defaults to 100.
        assertEquals(100, oracle.batchSize());
        // An unknown dialect name is refused.
        assertThrows(ConfigException.class, () -> DbConfig.from(write("x.properties", common + "db.dialect=sqlite\n")));
    }
}
