package com.dorlenex.oslc.app.jira_cloud.indexer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorlenex.oslc.app.jira_cloud.core.config.CloudConfig;
import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;
import com.dorlenex.oslc.app.jira_cloud.core.model.ProjectRef;
import com.dorlenex.oslc.app.jira_cloud.core.util.BasicAuthenticator;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpClientFactory;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpResponses;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks Cloud {@code ADMINISTER_PROJECTS} permission for each project before the index
 * pipeline processes it, reporting any project the user cannot administer.
 *
 * <p>The check runs against the Cloud {@code /rest/api/3/permissions/project} endpoint,
 * using the Cloud project IDs resolved from the DC&rarr;Cloud {@link IdMapper}.
 * Projects whose permission cannot be verified are reported as denied with a warning.
 */
public class CloudPermissionChecker {

  private static final Logger LOGGER = LoggerFactory.getLogger(CloudPermissionChecker.class);

  public static final ObjectMapper MAPPER = new ObjectMapper();

  private final CloudConfig config;
  private final IdMapper idMapper;
  private final String projectsPermissionEndpoint;
  private final String myPermissionEndpoint;
  private final String authHeader;

  /**
   * Constructs a checker bound to the Cloud instance in {@code cloudCfg} and the
   * given DC&rarr;Cloud {@code idMapper}.
   *
   * @param cloudCfg the Cloud connection settings
   * @param idMapper the resolved DC&rarr;Cloud ID mapping
   */
  public CloudPermissionChecker(CloudConfig cloudCfg, IdMapper idMapper) {
    this.config = Objects.requireNonNull(cloudCfg, "cloudCfg cannot be null");
    this.idMapper = Objects.requireNonNull(idMapper, "idMapper cannot be null");
    // Built once per checker and sent with both permission requests.
    this.authHeader = BasicAuthenticator.buildHeader(cloudCfg.username(), cloudCfg.token());
    // path() appends to any path already present in the base URL.
    this.projectsPermissionEndpoint = UriBuilder.fromUri(cloudCfg.cloudBaseUrl())
        .path("rest/api/3/permissions/project")
        .build()
        .toString();
    this.myPermissionEndpoint = UriBuilder.fromUri(cloudCfg.cloudBaseUrl())
        .path("rest/api/3/mypermissions")
        .queryParam("permissions", "ADMINISTER")
        .build()
        .toString();
  }

  /**
   * Returns the subset of {@code projects} on which the user lacks
   * {@code ADMINISTER_PROJECTS}. A DC project whose Cloud mapping cannot be resolved is
   * also denied (it cannot be verified). Denied projects should be skipped entirely.
   *
   * @param projects the DC project references to verify
   * @return the denied {@link ProjectRef}s
   */
  public Set<ProjectRef> check(Set<ProjectRef> projects) {
    // Copied into a LinkedHashSet so the denied projects keep the input iteration order.
    return new LinkedHashSet<>(deniedAmong(projects, ProjectRef::id));
  }

  /**
   * Returns the files of projects on which the user lacks {@code ADMINISTER_PROJECTS}.
   * A file whose DC project has no mapped Cloud ID is also denied. Denied files should be
   * skipped entirely.
   *
   * @param files the project files to verify
   * @return the subset of {@code files} whose project is denied
   */
  public List<Path> check(List<Path> files) {
    // If dcProjectIdFrom yields null for a file name, that file is denied as unmapped.
    return deniedAmong(files, file -> ExcelHelper.dcProjectIdFrom(file.getFileName().toString()));
  }

  /**
   * Returns the subset of {@code items} on which the user lacks
   * {@code ADMINISTER_PROJECTS}. The DC project id extracted by {@code dcProjectIdOf} is
   * translated to its Cloud id through the mapping; an item with no resolvable Cloud id is
   * denied since its permission cannot be checked. If {@code ADMINISTER} is granted on the
   * user there are no items to skip, and if the permission call fails all mapped items are
   * denied.
   */
  private <T> List<T> deniedAmong(Collection<T> items, Function<T, Long> dcProjectIdOf) {
    // Empty input returns before any HTTP call is made.
    if (items.isEmpty()) {
      return Collections.emptyList();
    }

    LOGGER.info("Checking Cloud ADMINISTER permission...");
    // A global ADMINISTER grant returns nothing denied before the mapping is read, so even items
    // with no Cloud ID mapping are kept in that case.
    if (isAdministerGranted()) {
      return Collections.emptyList();
    }

    final var dcToCloudIds = idMapper.getMappings(EntityType.PROJECT);
    // Insertion order is kept, so the denied list holds unmapped items first and then
    // permission-denied items, each group in input order.
    final Map<T, Long> cloudIds = new LinkedHashMap<>();
    final var denied = new ArrayList<T>();

    for (var item : items) {
      var dcProjectId = dcProjectIdOf.apply(item);
      var cloudProjectId = dcProjectId == null ? null : dcToCloudIds.get(dcProjectId);
      if (cloudProjectId == null) {
        LOGGER.warn("{} has no Cloud project ID mapping — its permission cannot be verified, skipping.", item);
        denied.add(item);
        continue;
      }
      cloudIds.put(item, cloudProjectId);
    }

    // When no item is mapped there is nothing to ask Cloud, so the POST is skipped and every item
    // is denied.
    if (cloudIds.isEmpty()) {
      return denied;
    }

    LOGGER.info("Checking Cloud PROJECT_ADMIN permission ({} project(s))...", cloudIds.size());

    final Set<Long> permittedCloudIds;
    try {
      // One request covers all projects, whatever their number.
      permittedCloudIds = fetchPermittedProjectIds();
    } catch (IOException e) {
      // The per-project answer is all or nothing. When the POST fails, every mapped item joins the
      // unmapped ones, so every input item ends up denied.
      LOGGER.warn("Failed to check Cloud permissions: {} — all projects will be skipped.", e.getMessage());
      denied.addAll(cloudIds.keySet());
      return denied;
    }

    cloudIds.forEach((item, cloudProjectId) -> {
      if (!permittedCloudIds.contains(cloudProjectId)) {
        LOGGER.warn("Cloud user does NOT have ADMINISTER_PROJECTS on {} (Cloud project {}) — skipping.",
            item, cloudProjectId);
        denied.add(item);
      }
    });
    if (denied.isEmpty()) {
      LOGGER.info("Permission check passed for all {} project(s).", items.size());
    } else {
      LOGGER.warn("{} project(s) skipped due to missing ADMINISTER_PROJECTS permission or Cloud ID mapping.",
          denied.size());
    }

    return denied;
  }

  // ── HTTP call ─────────────────────────────────────────────────────────────

  /**
   * Checks whether the Cloud user holds the global {@code ADMINISTER} permission via
   * {@code GET /rest/api/3/mypermissions?permissions=ADMINISTER}.
   *
   * <p>A {@code true} result lets the caller skip the per-project check entirely. Any
   * failure returns {@code false} so the caller falls back to the per-project check
   * through {@link #fetchPermittedProjectIds()}.
   */
  private boolean isAdministerGranted() {
    try {
      LOGGER.debug("GET {}", myPermissionEndpoint);
      var request = new HttpGet(myPermissionEndpoint);
      request.setHeader("Authorization", authHeader);
      request.setHeader("Accept", "application/json");
      // A new client is made for each call with the configured timeout and is closed when the call
      // ends.
      try (CloseableHttpClient client = HttpClientFactory.create(config.timeoutMs())) {
        return client.execute(request, response -> {
          JsonNode root;
          try {
            // An error status becomes an IOException that is caught just below, so it also yields
            // false.
            root = HttpResponses.readBodyStream(response, MAPPER::readTree, (status, body) -> {
              throw new IOException(MessageFormat.format(
                  "GET {0} returned HTTP {1}: {2}",
                  myPermissionEndpoint, status, HttpResponses.fullBody(body)));
            });
          } catch (IOException e) {
            // An error status or unreadable body is treated as "not granted" so we fall back to
            // the per-project endpoint instead of skipping every project.
            LOGGER.warn("{}. Falling back to {}",
                e.getMessage(),
                projectsPermissionEndpoint);
            return false;
          }
          // path() never returns null. A missing segment at any level yields a missing node, so
          // this one check covers all three levels.
          var havePermission = root.path("permissions").path("ADMINISTER").path("havePermission");
          if (havePermission.isMissingNode()) {
            LOGGER.warn("Missing 'havePermission' path on GET {}. Falling back to {}",
                myPermissionEndpoint,
                projectsPermissionEndpoint);
            return false;
          }
          LOGGER.debug("ADMINISTER_PROJECTS is granted on user: {}", havePermission.asBoolean());
          return havePermission.asBoolean();
        });
      }
    } catch (Exception e) {
      // Catch-all: fall back to the per-project endpoint path.
      LOGGER.warn("Failed to GET {}. Falling back to {}", myPermissionEndpoint, projectsPermissionEndpoint, e);
      // Any failure here, including building the client, reads as not granted. The caller then
      // runs the per-project check rather than denying everything.
      return false;
    }
  }

  /**
   * Calls the Cloud permissions endpoint and returns the set of Cloud project IDs on
   * which the authenticated user holds {@code ADMINISTER_PROJECTS}.
   *
   * @return the Cloud project IDs permitted for administration
   * @throws IOException on any HTTP or parse error
   */
  private Set<Long> fetchPermittedProjectIds() throws IOException {
    LOGGER.debug("POST {}", projectsPermissionEndpoint);
    var body = MAPPER.createObjectNode();
    // Request body: {"permissions":["ADMINISTER_PROJECTS"]}.
    body.putArray("permissions").add("ADMINISTER_PROJECTS");

    var request = new HttpPost(projectsPermissionEndpoint);
    request.setHeader("Authorization", authHeader);
    request.setHeader("Accept", "application/json");
    request.setEntity(new StringEntity(MAPPER.writeValueAsString(body), ContentType.APPLICATION_JSON));

    try (CloseableHttpClient client = HttpClientFactory.create(config.timeoutMs())) {
      return client.execute(request, response -> {
        // An error status throws out of this method. deniedAmong catches it and denies all mapped
        // items.
        JsonNode root = HttpResponses.readBodyStream(response, MAPPER::readTree, (status, errorBody) -> {
          throw new IOException(MessageFormat.format(
              "POST {0} returned HTTP {1}: {2}",
              projectsPermissionEndpoint, status, HttpResponses.fullBody(errorBody)));
        });

        Set<Long> permitted = new HashSet<>();
        // A response without "projects" iterates as empty, so every mapped project is then denied.
        for (JsonNode project : root.path("projects")) {
          // A missing or non-numeric id reads as 0 and is dropped, while a numeric string still
          // parses. For example, [{"id":"10001"},{}] yields {10001}.
          long id = project.path("id").asLong(0);
          if (id != 0) {
            permitted.add(id);
          }
        }
        LOGGER.debug("User has ADMINISTER_PROJECTS on {} Cloud project(s)", permitted.size());
        return permitted;
      });
    }
  }
}
