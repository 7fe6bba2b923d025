package com.dorlenex.oslc.app.jira_cloud.indexer;

import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Determines which DC projects and resource types should be written during an indexer run.
 *
 * <h3>Scope resolution rules</h3>
 * <ul>
 *   <li>Project keys of existing migration files in the working dir are always included.</li>
 *   <li>{@code --projects KEY1,KEY2} — the explicitly listed project keys are added.</li>
 *   <li>{@code --all-projects} — recorded as a flag for the caller.</li>
 * </ul>
 * Use {@link #of(boolean, List, List, Path)} to build the scope.
 *
 * <h3>Resource-type filter</h3>
 * When {@code --resource-types} is specified only the listed slugs will be indexed.
 * When empty all resource types are included.
 */
public final class IndexScope {

  private static final Logger LOGGER = LoggerFactory.getLogger(IndexScope.class);

  /** Empty set meaning "include all resource types". */
  public static final Set<String> ALL_RESOURCE_TYPES = Collections.emptySet();

  private final Set<String> projectKeys;
  private final Set<String> resourceTypes;
  private final boolean allProjects;

  // ── Factory ───────────────────────────────────────────────────────────────

  /**
   * Builds an {@link IndexScope} from CLI options.
   *
   * <p>The project keys are the union of the keys of existing migration files in
   * {@code dir} and the keys given in {@code cliProjects}.
   *
   * @param allProjects   {@code --all-projects} flag
   * @param cliProjects   {@code --projects} list (may be null or empty)
   * @param resourceTypes {@code --resource-types} list (may be null or empty = all)
   * @param dir           working directory used for file detection
   * @return the resolved {@link IndexScope}
   */
  public static IndexScope of(boolean allProjects,
      List<String> cliProjects,
      List<String> resourceTypes,
      Path dir) {
    // Start with what already exists on disk
    var keys = new LinkedHashSet<String>();
    // Disk keys come from an unordered set, so they need not follow the sorted file order. CLI
    // keys are added after them in the order given.
    keys.addAll(scanExistingProjectKeys(dir));

    // Union any --projects keys the caller gave explicitly
    if (cliProjects != null) {
      // Keys are trimmed, blanks are dropped and repeats collapse in the set. For example, " A,
      // ,B,A" yields A, B.
      cliProjects.stream().map(String::trim).filter(k -> !k.isBlank()).forEach(keys::add);
    }

    // This is only a warning; the empty scope is still returned.
    if (keys.isEmpty() && !allProjects) {
      LOGGER.warn("No project keys found in '{}' and no --projects / --all-projects flag provided. Nothing to index.", dir);
    }

    // Null and empty both map to the shared empty set, which means all types.
    Set<String> types = (resourceTypes == null || resourceTypes.isEmpty())
        ? ALL_RESOURCE_TYPES
        : new LinkedHashSet<>(resourceTypes);

    return new IndexScope(keys, types, allProjects);
  }

  /**
   * Finds all migration workbook files in {@code dir} (non-recursive).
   *
   * @param dir the working directory
   * @return a sorted list of paths to migration files, empty if {@code dir} is not a directory
   * @throws IOException if {@code dir} cannot be read
   */
  public static List<Path> findMigrationFiles(Path dir)
      throws IOException {
    // A missing path or a regular file yields an empty list rather than an exception.
    if (!Files.isDirectory(dir)) {
      LOGGER.warn("Working directory '{}' does not exist or is not a directory", dir);
      return List.of();
    }
    try (var stream = Files.list(dir)) {
      // Sorted by path, so files come back in the same order on every run.
      return stream
          .filter(p -> ExcelHelper.isMigrationFile(p.getFileName().toString()))
          .sorted()
          .toList();
    }
  }

  // ── Auto-detection ────────────────────────────────────────────────────────

  /**
   * Extracts the set of project keys from {@code jira$<KEY>$<ID>$migration.xlsx} files found
   * in {@code dir}. Non-recursive.
   *
   * @param dir the working directory
   * @return set of project keys (e.g. {@code {"PROJ1", "PROJ2"}})
   */
  private static Set<String> scanExistingProjectKeys(Path dir) {
    try {
      var keys = findMigrationFiles(dir).stream()
          .map(p -> ExcelHelper.projectKeyFrom(p.getFileName().toString()))
          .collect(Collectors.toSet());
      if (!keys.isEmpty()) {
        LOGGER.info("Found existing migration files for projects: {}", keys);
      }
      return keys;
    } catch (IOException e) {
      // A directory that cannot be read counts as having no migration files, so only the CLI keys
      // remain.
      LOGGER.warn("Could not scan directory '{}' for existing migration files: {}", dir, e.getMessage());
      return Collections.emptySet();
    }
  }

  // ── Constructor ───────────────────────────────────────────────────────────

  private IndexScope(Set<String> projectKeys, Set<String> resourceTypes, boolean allProjects) {
    // These are read-only views over sets that nothing else references, so the scope does not
    // change after construction.
    this.projectKeys = Collections.unmodifiableSet(projectKeys);
    this.resourceTypes = Collections.unmodifiableSet(resourceTypes);
    this.allProjects = allProjects;
  }

  // ── Accessors ─────────────────────────────────────────────────────────────

  /**
   * Returns {@code true} when {@code --all-projects} was set.
   */
  public boolean isAllProjects() {
    return allProjects;
  }

  public Set<String> projectKeys() {
    return projectKeys;
  }

  /**
   * The active resource-type slugs to include. Empty means <em>all</em> types.
   */
  public Set<String> resourceTypes() {
    return resourceTypes;
  }

  /**
   * Returns {@code true} when the given slug should be indexed.
   *
   * @param resourceType the resource-type slug
   */
  public boolean includes(String resourceType) {
    // An empty set includes every slug, which is what ALL_RESOURCE_TYPES relies on.
    return resourceTypes.isEmpty() || resourceTypes.contains(resourceType);
  }

  /**
   * Looks only at project keys, not the --all-projects flag. An --all-projects run with no keys on
   * disk or on the command line still reports empty.
   */
  public boolean isEmpty() {
    return projectKeys.isEmpty();
  }
}
