package com.dorlenex.oslc.app.jira_cloud.core.mapping;

import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Package-private utility for parsing the DC → Cloud mapping CSV format.
 * Expected payload line: {@code entityType,old_id,new_id}
 * Lines whose {@code entityType} is not recognised are skipped.
 */
final class MappingCsvParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(MappingCsvParser.class);

    private MappingCsvParser() {
    }

    /**
     * Parse CSV mapping lines from {@code reader}.
     * The first line is assumed to be a header and is skipped.
     * @param reader data source; the caller is responsible for closing it
     * @return map of EntityType → (DC_numeric_id → Cloud_id)
     * @throws IOException if the reader fails
     */
    static Map<EntityType, Map<Long, Long>> parse(BufferedReader reader) throws IOException {
        // Inner maps exist only for types that have at least one valid row.
        Map<EntityType, Map<Long, Long>> result = new EnumMap<>(EntityType.class);
        boolean firstLine = true;
        int skipped = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            // The first line is dropped as the header whatever it holds, even if it is blank.
            // Later blank lines are skipped without a warning.
            if (firstLine || line.isBlank()) {
                firstLine = false;
                continue;
            }
            // Format: entityType,old_id,new_id
            String[] parts = line.split(",", 3);
            if (parts.length < 3) {
                LOGGER.warn("Skipping malformed mapping row: {}", line);
                continue;
            }
            // parts[0] is passed untrimmed. A null return means the type is not recognised.
            EntityType entityType = EntityType.fromCsvValue(parts[0]);
            if (entityType == null) {
                skipped++;
                continue;
            }
            try {
                Long newId = Long.parseLong(parts[2].trim());
                Long oldId = Long.parseLong(parts[1].trim());
                // The first new_id seen for an old_id within a type wins. Later duplicates are
                // ignored without a log line.
                result
                    .computeIfAbsent(entityType, t -> new HashMap<>())
                    .computeIfAbsent(oldId, id -> newId);
            } catch (NumberFormatException e) {
                // Values outside the long range also end up here.
                LOGGER.debug("Skipping mapping row with non-numeric ID: {}", line);
            }
        }
        if (skipped > 0) {
            LOGGER.debug("Skipped {} row(s) with unrecognised entity types", skipped);
        }
        return result;
    }
}
