package com.dorlenex.oslc.app.jira_cloud.updater.validator;

import com.fasterxml.jackson.databind.JsonNode;
import com.dorlenex.oslc.app.jira_cloud.core.config.CloudConfig;
import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;
import com.dorlenex.oslc.app.jira_cloud.core.excel.RowStatus;
import com.dorlenex.oslc.app.jira_cloud.core.util.BasicAuthenticator;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpClientFactory;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpResponses;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpStatusException;
import com.dorlenex.oslc.app.jira_cloud.core.util.Jsons;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates that every friend application a workbook's project is associated with is registered in the broker for the target Cloud project.
 *
 * <p>The checked {@code project_associations} sheet carries, for each association, the friend application's {@code service_provider_url} and the target Cloud
 * project id ({@code new_id}). Friends are identified by their context, so the set of workbook rows is reduced to a set of associated friend contexts, which is
 * then compared to the set of contexts returned by the broker's friend registry ({@code GET process/project-area/{project}/association/friend}).</p>
 *
 * <p>Projects whose check fails (an association targeting an application not registered in the broker) are returned by {@link #validate(List)}. The check is
 * best-effort: if the broker cannot be reached to fetch the friend registry, the project is let through with a warning rather than blocked.</p>
 */
public class RegisteredFriendValidator implements UpdateValidator {

    /** Associations read from a workbook: the target Cloud project id, the friend contexts it is associated with and the URLs whose context could not be read. */
    private record Associations(String cloudProjectId, Set<URI> contexts, Set<String> unparsableUrls) {}

    private static final Logger LOGGER = LoggerFactory.getLogger(RegisteredFriendValidator.class);

    /** Broker endpoint listing the friends ("contexts") registered for one Cloud project; relative to the broker root, {@code {project}} is the Cloud project id. */
    private static final String FRIEND_SERVICE_PATH = "process/project-area/{project}/association/friend";
    /** Member collection carrying the registered friends. */
    private static final String JSON_RDFS_MEMBER = "rdfs:member";
    /** Link from a registry friend to its root services. */
    private static final String JSON_ROOT_SERVICES = "dorlenex_oauth:rootServices";
    /** Resource target of {@link #JSON_ROOT_SERVICES}. */
    private static final String JSON_RDF_RESOURCE = "rdf:resource";
    /** Human-readable title of a registry friend (used in logs only). */
    private static final String JSON_DCTERMS_TITLE = "dcterms:title";

    private final CloudConfig config;

    /**
     * Creates a new validator.
     *
     * @param config broker configuration (source of the broker base URL and credentials)
     */
    public RegisteredFriendValidator(CloudConfig config) {
        this.config = Objects.requireNonNull(config, "config cannot be null");
    }

    @Override
    public List<Path> validate(List<Path> files) throws IOException {
        List<Path> invalid = new ArrayList<>();
        for (Path file : files) {
            Optional<Associations> associations = readAssociations(file);
            // A workbook with no project_associations sheet, or with no updatable row that has
            // both a URL and a new_id, is never reported as invalid.
            if (associations.isPresent() && !areFriendsRegistered(file, associations.get())) {
                invalid.add(file);
            }
        }
        if (!invalid.isEmpty() && LOGGER.isWarnEnabled()) {
            LOGGER.warn("{} of {} project(s) are associated with friend applications not registered in the broker: {}", invalid.size(), files.size(),
                    invalid.stream().map(f -> ExcelHelper.projectKeyFrom(f.getFileName().toString())).toList());
        }
        return invalid;
    }

    /**
     * Returns {@code true} when every workbook friend is registered in the broker for the target Cloud project, or when the broker check could not be performed.
     * Friends are compared to the registry by context:
     *
     * <pre>
     * workbook → [https://test/friend1, https://test/friend2]
     * registry → [https://test/friend1, https://test/friendX]
     *                      ↓ missing ↓
     *            !registered [https://test/friend2]
     * </pre>
     */
    private boolean areFriendsRegistered(Path file, Associations associations) {
        String projectKey = ExcelHelper.projectKeyFrom(file.getFileName().toString());
        final Map<URI, String> friendTitlesByContext;
        try {
            friendTitlesByContext = fetchFriendTitlesByContext(associations.cloudProjectId());
        } catch (IOException | RuntimeException e) {
            // HttpStatusException gets an "HTTP" prefix so a status failure reads differently from
            // I/O errors in the log.
            String reason = e instanceof HttpStatusException ? "HTTP " + e.getMessage() : e.getMessage();
            LOGGER.warn("{} (project: {}): could not fetch the friend applications registered in the broker: {} — skipping its friend registration check.",
                    file.getFileName(), projectKey, reason);
            return true;
        }
        // Unparsable workbook URLs are seeded as missing, so once the registry is fetched they
        // always block the project. They are listed before the unregistered contexts.
        Set<String> missing = new LinkedHashSet<>(associations.unparsableUrls());
        for (URI context : associations.contexts()) {
            String friendTitle = friendTitlesByContext.get(context);
            if (friendTitle != null) {
                LOGGER.debug("Friend application '{}' ({}) is registered in the broker.", friendTitle, context);
            } else {
                missing.add(context.toString());
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        LOGGER.warn("{} (project: {}): {} friend application(s) not registered in the broker: {}", file.getFileName(), projectKey, missing.size(), missing);
        return false;
    }

    /** Opens a workbook and reads its {@code project_associations} sheet, or empty when the sheet is absent. */
    private static Optional<Associations> readAssociations(Path file) throws IOException {
        try (Workbook wb = ExcelHelper.openWorkbook(file)) {
            Sheet sheet = wb.getSheet("project_associations");
            if (sheet == null) {
                return Optional.empty();
            }
            List<String> headers = ExcelHelper.readHeaders(sheet);
            String cloudProjectId = null;
            Set<URI> contexts = new LinkedHashSet<>();
            Set<String> unparsableUrls = new LinkedHashSet<>();
            // Row 0 holds the headers.
            for (int rowIndex = 1; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
                Map<String, String> row = ExcelHelper.readRowColumns(sheet, rowIndex, headers);
                String serviceProviderUrl = trimToNull(row.get("service_provider_url"));
                String newId = trimToNull(row.get("new_id"));
                if (serviceProviderUrl == null || newId == null || !isUpdatable(row.get("status"))) {
                    // only keep associations actually targeting a friend application that would be written to Cloud
                    continue;
                }
                context(serviceProviderUrl).ifPresentOrElse(contexts::add, () -> unparsableUrls.add(serviceProviderUrl));
                // Only the first kept new_id is used. Later rows naming another Cloud project are
                // still checked against this first project's registry.
                if (cloudProjectId == null) {
                    cloudProjectId = newId;
                }
            }
            // When an Associations is returned, at least one row was kept, so cloudProjectId is
            // non-null.
            return contexts.isEmpty() && unparsableUrls.isEmpty() ? Optional.empty() : Optional.of(new Associations(cloudProjectId, contexts, unparsableUrls));
        }
    }

    /** {@code true} when the row status names a {@link RowStatus} that is updatable. */
    private static boolean isUpdatable(String status) {
        if (Strings.isEmpty(status)) {
            return false;
        }
        try {
            // Status names are matched trimmed and case-insensitively. An unknown name counts as
            // not updatable rather than failing the read.
            return RowStatus.valueOf(status.trim().toUpperCase(Locale.ROOT)).isUpdatable();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String trimToNull(String value) {
        return value == null || value.isBlank() ? null : value.trim();
    }

    /**
     * Maps each friend registered in the broker for one Cloud project to its root services context, keeping the friend's title for human-readable logs. Contexts are
     * extracted with {@link #context(String)}, so registered and workbook values go through the exact same transformation before comparison: registered root
     * services whose context cannot be read are simply absent from the map.
     */
    private Map<URI, String> fetchFriendTitlesByContext(String cloudProjectId) throws IOException {
        // build() fills the {project} template with the Cloud project id.
        String url = UriBuilder.fromUri(config.brokerBaseUrl()).path(FRIEND_SERVICE_PATH).build(cloudProjectId).toString();
        LOGGER.info("Checking the friend applications registered in the broker for Cloud project {}...", cloudProjectId);
        HttpGet request = new HttpGet(url);
        request.setHeader("Accept", "application/json");
        request.setHeader("Authorization", BasicAuthenticator.buildHeader(config.username(), config.token()));
        String body;
        try (CloseableHttpClient client = HttpClientFactory.create(config.timeoutMs())) {
            // On a non-success status the handler throws HttpStatusException, which
            // areFriendsRegistered turns into a pass-through.
            body = client.execute(request, response -> HttpResponses.readBodyStream(response, in -> new String(in.readAllBytes(), StandardCharsets.UTF_8),
                    (status, errorBody) -> {
                        throw new HttpStatusException(status, errorBody);
                    }));
        }
        // An empty body is treated as a fetch failure rather than as an empty registry.
        if (Strings.isEmpty(body)) {
            throw new IOException(MessageFormat.format("GET {0} returned an empty body", url));
        }
        Map<URI, String> titlesByContext = new LinkedHashMap<>();
        // A missing rdfs:member yields no entries, so an empty map reports every workbook context
        // as missing.
        for (JsonNode friend : Jsons.MAPPER.readTree(body).path(JSON_RDFS_MEMBER)) {
            // asText(null) gives null for an absent link, so context() returns empty and the
            // friend is skipped.
            String rootServices = friend.path(JSON_ROOT_SERVICES).path(JSON_RDF_RESOURCE).asText(null);
            Optional<URI> context = context(rootServices);
            if (context.isPresent()) {
                String title = friend.path(JSON_DCTERMS_TITLE).asText(null);
                // Without a title, the raw root services URL stands in for it in logs.
                titlesByContext.put(context.get(), Strings.isEmpty(title) ? rootServices : title);
            }
        }
        return titlesByContext;
    }

    /** The friend context (scheme, host, port and leading path segment) designated by a URL string, when it can be parsed. */
    private static Optional<URI> context(String url) {
        if (Strings.isEmpty(url)) {
            return Optional.empty();
        }
        try {
            return Optional.of(getContext(new URI(url)));
        } catch (URISyntaxException | IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    /** The context (scheme, host, port and leading path segment) of a URI. */
    private static URI getContext(URI uri) {
        try {
            return getContext(uri.getScheme(), uri.getHost(), uri.getPort(), getContextPath(uri));
        } catch (URISyntaxException e) {
            // Wrapped so that context() catches it and returns empty instead of propagating.
            throw new IllegalArgumentException(e);
        }
    }

    /** The path of a URI cut after its leading segment (the first segment after the host). */
    private static String getContextPath(URI uri) {
        String path = uri.getPath();
        // Example: "/jira/rootservices" becomes "/jira". "/jira" and "/" are kept as they are, and
        // a null path stays null.
        if (path != null && path.length() > 1) {
            int index = path.indexOf('/', 1);
            if (index > 0) {
                path = path.substring(0, index);
            }
        }
        return path;
    }

    private static URI getContext(String scheme, String host, int port, String contextPath) throws URISyntaxException {
        return new URI(scheme, null, host, formatPort(port), formatContextPath(contextPath), null, null);
    }

    private static int formatPort(int port) {
        return port >= 0 && port != 80 && port != 443 ? port : -1;
    }

    private static String formatContextPath(String contextPath) {
        return "/".equals(contextPath) ? null : contextPath;
    }
}
