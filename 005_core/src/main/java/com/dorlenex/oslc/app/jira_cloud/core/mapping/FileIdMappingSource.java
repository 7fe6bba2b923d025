package com.dorlenex.oslc.app.jira_cloud.core.mapping;

import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a Data Center → Cloud mapping from an existing CSV file.
 * The file must follow the DC mapping CSV format with at minimum the columns:
 *   {@code entityType, old_id, new_id}
 * Rows whose {@code entityType} is not recognised are silently skipped.
 * Instances are created through {@link #of(Path)}, which validates the file first.
 */
public class FileIdMappingSource implements IdMappingSource {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileIdMappingSource.class);

    /**
     * The trailing comma rejects a header such as entityTypeX or a single-column file. The match
     * is case-sensitive, and only a BOM may come before it.
     */
    private static final String CSV_HEADER_PREFIX = "entityType,";
    private static final char UTF8_BOM = '\ufeff';

    private final Path file;

    /**
     * Validated factory: checks that {@code file} is a mapping CSV before constructing.
     * @throws IllegalArgumentException if the file does not look like a mapping CSV
     * @throws IOException if the file cannot be read
     */
    public static FileIdMappingSource of(Path file) throws IOException {
        // The header is checked only here. load() reopens the file later, so changes made in
        // between are not checked again.
        if (!isCsvMappingFile(file)) {
            throw new IllegalArgumentException("Not a CSV mapping file: " + file);
        }
        return new FileIdMappingSource(file);
    }

    /**
     * Private so that every instance has passed the header check in of().
     */
    private FileIdMappingSource(Path file) {
        this.file = file;
    }

    /**
     * Returns {@code true} if {@code file} starts with the expected CSV mapping header.
     * Accepts files with or without a UTF-8 BOM.
     */
    public static boolean isCsvMappingFile(Path file) throws IOException {
        Objects.requireNonNull(file, "file cannot be null");
        // Only the first line is read. Undecodable UTF-8 there comes out of the stream as
        // UncheckedIOException, not the declared IOException.
        try (Stream<String> lines = Files.lines(file, StandardCharsets.UTF_8)) {
            // An empty file gives "" and is rejected.
            String firstLine = lines.findFirst().orElse("");
            // Strip UTF-8 BOM if present
            if (!firstLine.isEmpty() && firstLine.charAt(0) == UTF8_BOM) {
                firstLine = firstLine.substring(1);
            }
            return firstLine.startsWith(CSV_HEADER_PREFIX);
        }
    }

    @Override
    public Map<EntityType, Map<Long, Long>> load() throws MappingLoadException {
        LOGGER.info("Loading DC -> Cloud mapping payload from file: {}", file);
        // Each call rereads the whole file. The parser drops the first line, so the header and any
        // BOM on it never reach row parsing.
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return MappingCsvParser.parse(reader);
        } catch (IOException e) {
            throw new MappingLoadException("Failed to read mapping file: " + file, e);
        }
    }
}
