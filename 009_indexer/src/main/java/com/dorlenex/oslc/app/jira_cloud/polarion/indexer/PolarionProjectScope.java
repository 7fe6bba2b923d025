package com.dorlenex.oslc.app.jira_cloud.polarion.indexer;

import com.dorlenex.oslc.app.jira_cloud.core.config.ConfigException;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionProject;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Selects which Polarion projects to index.
 *
 * <ul>
 *   <li>{@link #of(boolean, List)} — {@code true} for {@code --all-projects} (every project
 *       advertised by the Polarion OSLC catalog), or an explicit {@code --projects PROJ1,PROJ2}
 *       list. One of the two must be given; they are mutually exclusive.</li>
 * </ul>
 *
 * <p>A project selected through {@code --projects} has to exist on the Polarion server:
 * {@link #select} checks every requested id against the catalog and aborts if any is unknown.
 */
public final class PolarionProjectScope {

    private final Set<String> projectIds;
    private final boolean allProjects;

    /** Build a scope from the CLI input; {@code of(true, ...)} means "all projects". */
    public static PolarionProjectScope of(boolean allProjects, List<String> cliProjects) {
        // LinkedHashSet keeps CLI order and drops repeats: "A, B, A" gives [A, B].
        Set<String> ids = new LinkedHashSet<>();
        // With all-projects, any explicit list is ignored and the id set stays empty.
        if (!allProjects && cliProjects != null) {
            cliProjects.stream()
                       .map(String::trim)
                       .filter(v -> !v.isBlank())
                       .forEach(ids::add);
        }
        return new PolarionProjectScope(ids, allProjects);
    }

    private PolarionProjectScope(Set<String> projectIds, boolean allProjects) {
        this.projectIds = Collections.unmodifiableSet(projectIds);
        this.allProjects = allProjects;
    }

    public boolean isAllProjects() {
        return allProjects;
    }

    /** The explicitly scoped project ids (empty when {@link #isAllProjects()} is {@code true}). */
    public Set<String> projectIds() {
        return projectIds;
    }

    /**
     * Resolves the projects to index against those discovered on the Polarion server.
     *
     * <p>All-projects keeps every discovered project. An explicit list must reference only
     * discovered projects; any unknown id aborts the run so typos never silently skip a
     * project.
     *
     * @throws ConfigException if an explicit id is not advertised by the Polarion catalog
     */
    public List<PolarionProject> select(List<PolarionProject> discovered) {
        if (allProjects) {
            // Returns the discovered list itself, without filtering or copying.
            return discovered;
        }
        Set<String> available = discovered.stream()
                                          .map(PolarionProject::id)
                                          .collect(Collectors.toSet());
        // Ids are compared exactly, after trimming only, so a case difference counts as unknown.
        List<String> unknown = projectIds.stream()
                                         .filter(id -> !available.contains(id))
                                         .toList();
        if (!unknown.isEmpty()) {
            throw new ConfigException("Unknown Polarion project(s): " + String.join(", ", unknown)
                    + ". Available: " + available.stream().sorted().collect(Collectors.joining(", ")));
        }
        // The result follows the server's discovery order, not the order given on the command
        // line.
        return discovered.stream()
                         .filter(project -> projectIds.contains(project.id()))
                         .toList();
    }

    @Override
    public String toString() {
        return allProjects ? "<all>" : String.join(", ", projectIds);
    }
}
