/*
 * Loads the ELM indexer settings from a properties file. from() reads the file through
 * ConfigHelper, rejects repeated application URL keys, then builds an instance. The constructor
 * takes an optional request timeout that defaults to 30000 ms, and it discovers one application
 * per key of the form elm.app.<id>.url. Each application must also have consumerKey and
 * consumerSecret keys. The applications are held sorted by id in an unmodifiable list.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.indexer.config;

import com.dorlenex.oslc.app.jira_cloud.core.config.ConfigException;
import com.dorlenex.oslc.app.jira_cloud.core.config.ConfigHelper;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElmConfig {

    private static final int DEFAULT_TIMEOUT_MS = 30_000;

    private static final String APP_PREFIX = "elm.app.";
    /**
     * The id group cannot contain dots, so a key such as elm.app.a.b.url does not match and is
     * ignored.
     */
    private static final Pattern APP_URL_PATTERN = Pattern.compile("^elm\\.app\\.([^.]+)\\.url$");

    private static final Logger LOGGER = LoggerFactory.getLogger(ElmConfig.class);

    private final int timeoutMs;
    private final List<ElmApplication> apps;

    public static ElmConfig from(Path file) {
        Properties p = ConfigHelper.loadPropertiesFrom(file);
        // This check must run before construction: Properties keeps only one value for a repeated
        // key, so building first would silently accept the file.
        detectDuplicateInstanceIds(file, p);
        LOGGER.info("Loaded ELM config from {}", file);
        return new ElmConfig(p);
    }

    private static void detectDuplicateInstanceIds(Path file, Properties properties) {
        // Use the raw line count rather than the Properties key set: duplicate keys collapse
        // into a single entry of stringPropertyNames(), so counting distinct keys alone would
        // never reveal a duplicate. Each "elm.app.<id>.url=" line corresponds to one
        // application, so any duplicate ID produces more lines than unique keys.
        long rawCount;
        // Only lines written exactly as elm.app.<id>.url=..., with nothing between the key and
        // '=', are counted. For example, two such lines for id rm give rawCount 2 but uniqueCount
        // 1.
        try (Stream<String> lines = Files.lines(file)) {
            rawCount = lines
                    .filter(line -> line.startsWith(APP_PREFIX) && line.contains(".url="))
                    .filter(line -> APP_URL_PATTERN.matcher(line.substring(0, line.indexOf('='))).matches())
                    .count();
        } catch (IOException e) {
            throw new ConfigException("Cannot read config at " + file, e);
        }
        long uniqueCount = properties.stringPropertyNames().stream()
                .filter(key -> APP_URL_PATTERN.matcher(key).matches())
                .count();
        if (rawCount > uniqueCount) {
            throw new ConfigException("Duplicate ELM instance ID detected in " + file
                    + ": each elm.app.<id>.url key must be unique");
        }
    }

    private ElmConfig(Properties p) {
        // A value that is not an integer makes parseInt throw NumberFormatException instead of
        // falling back to the default.
        this.timeoutMs = ConfigHelper.optional(p, "elm.timeoutMs")
                .map(Integer::parseInt)
                .orElse(DEFAULT_TIMEOUT_MS);
        this.apps = discoverApps(p);
    }

    public int timeoutMs() {
        return this.timeoutMs;
    }

    public List<ElmApplication> apps() {
        return this.apps;
    }

    private static List<ElmApplication> discoverApps(Properties p) {
        // Sorted by instance ID, collected in a Set so each ID yields a single app.
        Set<String> instanceIds = new TreeSet<>();
        for (String key : p.stringPropertyNames()) {
            Matcher m = APP_URL_PATTERN.matcher(key);
            if (!m.matches()) {
                continue;
            }
            String id = m.group(1);
            // An id containing '$' stops the whole load rather than being skipped.
            if (id.contains("$")) {
                throw new ConfigException("ELM instance ID '" + id + "' must not contain '$'");
            }
            instanceIds.add(id);
        }
        List<ElmApplication> list = new ArrayList<>();
        for (String id : instanceIds) {
            // The url key is known to exist because the id came from it; the trailing slash is
            // trimmed so that later URL joins do not produce a double slash.
            String url = ConfigHelper.trimTrailingSlash(ConfigHelper.require(p, APP_PREFIX + id + ".url"));
            String consumerKey = ConfigHelper.require(p, APP_PREFIX + id + ".consumerKey");
            String consumerSecret = ConfigHelper.require(p, APP_PREFIX + id + ".consumerSecret");
            list.add(new ElmApplication(id, url, consumerKey, consumerSecret));
        }
        // Because the copy cannot be modified, apps() can hand out the field directly.
        return List.copyOf(list);
    }
}
