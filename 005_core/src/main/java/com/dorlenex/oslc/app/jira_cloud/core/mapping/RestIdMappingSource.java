package com.dorlenex.oslc.app.jira_cloud.core.mapping;

import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;
import com.dorlenex.oslc.app.jira_cloud.core.util.BasicAuthenticator;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpClientFactory;
import com.dorlenex.oslc.app.jira_cloud.core.util.Urls;

import jakarta.ws.rs.core.UriBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetch the DC → Cloud mapping payload from an Atlassian DC migration mapping REST endpoint
 * and save it as a CSV file in the output directory.
 *
 * The mapping payload can take time to be computed: if a request returns a 201 or 202 code in HTTP response,
 * then the payload is considered not ready and the request is retried, up to 5 attempts with a 10 sec pause between each attempt.
 */
public class RestIdMappingSource implements IdMappingSource {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestIdMappingSource.class);

    /**
     * Not-ready and error attempts are counted separately. The worst case is 7 requests with 6
     * pauses of 10 s each, i.e. 60 s of waiting.
     */
    static final int MAX_NOT_READY_RETRIES = 5;
    static final int MAX_ERROR_RETRIES = 3;
    static final long RETRY_DELAY_MS = 10_000L;
    static final String MSG_NOT_READY = "Mapping ids are still being computed, try a bit later...";

    private static final String MAPPING_FILE_PREFIX = "id-mappings_";
    private static final String MAPPING_FILE_SUFFIX = ".csv";
    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    private final RestConfig mappingConfig;
    private final String cloudBaseUrl;
    private final Path outputDir;

    /**
     * @param mappingConfig REST credentials and base URL for the mapping endpoint
     * @param cloudBaseUrl  project Cloud Jira base URL; sent as the {@code cloudSiteUrl} query parameter
     * @param outputDir     directory where the fetched CSV payload is saved; must not be {@code null}
     */
    public RestIdMappingSource(RestConfig mappingConfig, String cloudBaseUrl, Path outputDir) {
        this.mappingConfig = Objects.requireNonNull(mappingConfig, "mappingConfig cannot be null");
        this.cloudBaseUrl = Objects.requireNonNull(cloudBaseUrl, "cloudBaseUrl cannot be null");
        this.outputDir = Objects.requireNonNull(outputDir, "outputDir cannot be null");
    }

    /**
     * Scans {@code dir} for files matching {@code id-mappings_} + {@code .csv} and returns
     * the lexicographically greatest one (most recent by timestamp).
     * @param dir directory to scan
     * @return path of the most recent mapping file, or empty if none found
     * @throws IOException if the directory cannot be read
     */
    public static Optional<Path> findLatestMappingFile(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            // The yyyyMMdd_HHmmss stamp is fixed-width and zero-padded, so string order matches
            // time order. Any other text between prefix and suffix also matches and is compared
            // too.
            return files
                .filter(p -> {
                    String name = p.getFileName().toString();
                    return name.startsWith(MAPPING_FILE_PREFIX) && name.endsWith(MAPPING_FILE_SUFFIX);
                })
                .max(Comparator.comparing(p -> p.getFileName().toString()));
        }
    }

    @Override
    public Map<EntityType, Map<Long, Long>> load() throws MappingLoadException {
        LOGGER.info("Loading DC -> Cloud mapping payload from REST...");
        return fetchWithRetry();
    }

    // ---- Private helpers ----

    private Map<EntityType, Map<Long, Long>> fetchWithRetry() throws MappingLoadException {
        int errorAttempts = 0;
        int notReadyAttempts = 0;
        while (true) {
            try {
                FetchResult result = tryFetch();
                // Only a 200 reply carries mappings; FetchResult holds null for every other
                // status.
                if (result.status == 200) {
                    return result.mappings;
                }
                // 201 and 202 mean the report is still being computed. The fifth such reply fails
                // at once without a pause, so waiting here is at most 4 × 10 s = 40 s.
                if (result.status == 201 || result.status == 202) {
                    notReadyAttempts++;
                    LOGGER.warn("Mapping report not ready yet ({}), attempt {}/{}",
                            result.status, notReadyAttempts, MAX_NOT_READY_RETRIES);
                    if (notReadyAttempts >= MAX_NOT_READY_RETRIES) {
                        throw new MappingLoadException(MSG_NOT_READY);
                    }
                    sleep();
                } else {
                    // Any other status becomes an IOException, so it takes the error retry path
                    // below.
                    throw new IOException("Unexpected HTTP status: " + result.status);
                }
            } catch (MappingLoadException e) {
                // Rethrown unchanged, so running out of not-ready attempts is not counted or
                // retried as an error.
                throw e;
            } catch (IOException e) {
                errorAttempts++;
                LOGGER.warn("Error fetching mapping payload (attempt {}/{}): {}", errorAttempts, MAX_ERROR_RETRIES, e.getMessage());
                if (errorAttempts >= MAX_ERROR_RETRIES) {
                    // The pattern prints the count without grouping, e.g. "3 attempt(s)".
                    throw new MappingLoadException(
                            MessageFormat.format("Failed to load mapping payload after {0, number, 0} attempt(s)", MAX_ERROR_RETRIES), e);
                }
                sleep();
            }
        }
    }

    private FetchResult tryFetch() throws IOException {
        String url = buildUrl();
        LOGGER.debug("GET {}", url);
        // A new client is created for each attempt and closed after the response handler returns.
        try (CloseableHttpClient client = HttpClientFactory.create(mappingConfig.timeoutMs())) {
            HttpGet request = new HttpGet(url);
            request.setHeader("Authorization", BasicAuthenticator.buildHeader(mappingConfig.username(), mappingConfig.password()));
            request.setHeader("Accept", "text/csv");
            return client.execute(request, response -> {
                int status = response.getStatusLine().getStatusCode();
                if (status == 200) {
                    String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                    // The raw body is saved before parsing, so every 200 reply leaves a file, even
                    // one with no usable rows. If the save fails, the IOException counts as an
                    // error attempt and the GET is retried.
                    saveToMappingFile(body);
                    try (BufferedReader reader = new BufferedReader(new StringReader(body))) {
                        return new FetchResult(status, MappingCsvParser.parse(reader));
                    }
                }
                return new FetchResult(status, null);
            });
        }
    }

    private void saveToMappingFile(String body) throws IOException {
        Files.createDirectories(outputDir);
        // The name uses local time to the second. Two saves within the same second use the same
        // name, and the later one overwrites the earlier.
        Path csvFile = outputDir.resolve(MAPPING_FILE_PREFIX + TIMESTAMP_FORMAT.format(LocalDateTime.now()) + MAPPING_FILE_SUFFIX);
        Files.writeString(csvFile, body, StandardCharsets.UTF_8);
        LOGGER.info("Mapping CSV written to {}", csvFile);
    }

    private String buildUrl() {
        return UriBuilder.fromPath(mappingConfig.baseUrl())
                .path("/rest/migration/latest/report/id-mappings")
                .queryParam("invalidateCache", false)
                .queryParam("cloudSiteUrl", Urls.encodeQueryParam(cloudBaseUrl))
                .toString();
    }

    private static void sleep() {
        try {
            Thread.sleep(RETRY_DELAY_MS);
        } catch (InterruptedException ie) {
            // The flag is set again and the loop keeps going. Every later sleep then throws at
            // once, so the remaining attempts run with no delay.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Holds the status and the parsed payload. mappings is non-null only when status is 200.
     */
    private static final class FetchResult {

        final int status;
        final Map<EntityType, Map<Long, Long>> mappings;

        FetchResult(int status, Map<EntityType, Map<Long, Long>> mappings) {
            this.status = status;
            this.mappings = mappings;
        }
    }
}
