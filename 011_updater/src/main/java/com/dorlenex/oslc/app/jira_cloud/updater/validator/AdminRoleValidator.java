package com.dorlenex.oslc.app.jira_cloud.updater.validator;

import com.dorlenex.oslc.app.jira_cloud.core.config.CloudConfig;
import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.FileIdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.MappingLoadException;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.RestIdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.indexer.CloudPermissionChecker;

import java.io.IOException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates that every Jira Cloud project we are about to write to can be administered with the configured Cloud credentials, by delegating the probe to
 * {@link CloudPermissionChecker}. Files in the legacy migration naming format are skipped here — re-run {@code index} to rename them.
 */
public class AdminRoleValidator implements UpdateValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(AdminRoleValidator.class);

    private final CloudConfig config;
    private final Path dir;
    private final Path idMappingsFile;

    /**
     * Creates a new validator.
     *
     * @param config          authenticated Cloud configuration
     * @param dir             scan directory used to auto-discover a mapping CSV when {@code idMappingsFile} is {@code null}
     * @param idMappingsFile  explicit DC-&gt;Cloud id mapping CSV, or {@code null} to auto-discover
     */
    public AdminRoleValidator(CloudConfig config, Path dir, Path idMappingsFile) {
        this.config = Objects.requireNonNull(config, "config cannot be null");
        this.dir = Objects.requireNonNull(dir, "dir cannot be null");
        this.idMappingsFile = idMappingsFile;
    }

    @Override
    public List<Path> validate(List<Path> files) throws IOException, MappingLoadException {
        // Legacy-named files are left out of the check and are never returned as denied, so this
        // validator never asks for them to be skipped.
        List<Path> checkable = files.stream().filter(f -> !ExcelHelper.isLegacyMigrationFile(f.getFileName().toString())).toList();
        if (checkable.size() < files.size() && LOGGER.isWarnEnabled()) {
            LOGGER.warn("Skipping the permission check of {} file(s) in the legacy naming format: {}. Re-run 'index' to rename them.", files.size() - checkable.size(),
                    files.stream().filter(f -> !checkable.contains(f)).map(Path::getFileName).toList());
        }
        // Returning early means no ID mapping is loaded and no MappingLoadException is thrown when
        // only legacy files were given.
        if (checkable.isEmpty()) {
            return List.of();
        }
        // The mapper is loaded only when at least one file is checkable, so a missing mapping CSV
        // fails only then.
        List<Path> denied = new CloudPermissionChecker(config, loadIdMapper()).check(checkable);
        if (!denied.isEmpty() && LOGGER.isWarnEnabled()) {
            // The denominator is all given files, legacy ones included.
            LOGGER.warn("{} of {} project(s) cannot be administered with these Cloud credentials: {}", denied.size(), files.size(),
                    denied.stream().map(f -> ExcelHelper.projectKeyFrom(f.getFileName().toString())).toList());
        }
        return denied;
    }

    private IdMapper loadIdMapper() throws IOException, MappingLoadException {
        // An explicit mapping file wins over discovery. Without one, the latest CSV in the scan
        // directory is used, and finding none fails the whole validation.
        Path file = idMappingsFile != null ? idMappingsFile : RestIdMappingSource.findLatestMappingFile(dir)
                .orElseThrow(() -> new MappingLoadException(MessageFormat.format("No ID mapping CSV found in ''{0}'' \u2014 provide one with --idmappings", dir)));
        LOGGER.info("Loading DC -> Cloud mapping payload from {}", file);
        IdMapper idMapper = new IdMapper(FileIdMappingSource.of(file));
        idMapper.load();
        return idMapper;
    }
}
