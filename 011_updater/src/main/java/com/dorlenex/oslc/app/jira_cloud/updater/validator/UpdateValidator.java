package com.dorlenex.oslc.app.jira_cloud.updater.validator;

import com.dorlenex.oslc.app.jira_cloud.core.mapping.MappingLoadException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * Pre-apply check deriving the set of workbooks to skip.
 *
 * <p>A validator returns the subset of files that must <em>not</em> be updated.</p>
 */
public interface UpdateValidator {

    /**
     * Validates a set of workbooks.
     *
     * @param files workbooks to validate
     * @return the subset of {@code files} that must be skipped (empty if none)
     * @throws IOException            on a workbook read error or an unrecoverable validation failure
     * @throws MappingLoadException   when a check needs the mapping payload and it cannot be loaded
     */
    List<Path> validate(List<Path> files) throws IOException, MappingLoadException;
}
