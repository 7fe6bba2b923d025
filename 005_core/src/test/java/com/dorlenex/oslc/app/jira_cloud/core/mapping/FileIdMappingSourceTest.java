/*
 * Checks that FileIdMappingSource reads a CSV of entityType, old_id and new_id rows into an
 * IdMapper, and that it refuses any other file. The sample starts with a byte order mark and mixes
 * valid rows with a duplicate, an unknown type, a non-numeric id, a short line and a blank line.
 * Only the valid rows may survive, and for a repeated old_id the first new_id wins.
 */
package com.dorlenex.oslc.app.jira_cloud.core.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileIdMappingSourceTest {

    @TempDir
    Path dir;

    @Test
    void loadsMappingFromCsvFile() throws Exception {
        Path csv = Files.writeString(dir.resolve("id-mappings.csv"), "\ufeffentityType,old_id,new_id\n"
                + "jira:issue,10001,20001\n"
                + "jira:issue,10001,29999\n"          // duplicate: the first new_id wins
                + "jira/classic:project,10100,30100\n"
                + "jira:projectVersion,10200,30200\n"
                + "jira:board,1,2\n"                  // unknown type: skipped
                + "jira:issue,abc,1\n"                // non-numeric: skipped
                + "jira:issue\n"                      // malformed: skipped
                + "\n", StandardCharsets.UTF_8);
        // load must run before resolve; the second test shows that resolve on an unloaded mapper
        // throws IllegalStateException.
        IdMapper mapper = new IdMapper(FileIdMappingSource.of(csv));
        mapper.load();

        IdMapper.MappingResult issue = mapper.resolve(EntityType.ISSUE, 10001L);
        assertTrue(issue.isSuccess());
        assertEquals(Optional.of("20001"), issue.newId());
        assertEquals(Map.of(10200L, 30200L), mapper.getMappings(EntityType.PROJECT_VERSION));
        // The single project row, 10100, comes back as the set of migrated project ids.
        assertEquals(Set.of(10100L), mapper.getMigratedProjectIds());
        // One issue entry left means the duplicate 10001, the abc row and the short line were all
        // dropped.
        assertEquals(1, mapper.getMappings(EntityType.ISSUE).size());

        // No remote link rows were loaded, so the lookup returns a failed result with a non-empty
        // detail rather than throwing.
        IdMapper.MappingResult unknown = mapper.resolve(EntityType.REMOTE_LINK, 10001L);
        assertFalse(unknown.isSuccess());
        assertFalse(unknown.statusDetail().isEmpty());
    }

    @Test
    void rejectsFileWithoutMappingHeader() throws Exception {
        Path props = Files.writeString(dir.resolve("rest.properties"), "rest.baseUrl=https://dc.example.com\n");
        assertFalse(FileIdMappingSource.isCsvMappingFile(props));
        assertThrows(IllegalArgumentException.class, () -> FileIdMappingSource.of(props));
        // IdMapper accepts any lambda returning a map as its source; without load, resolve throws
        // even though that map is empty.
        assertThrows(IllegalStateException.class, () -> new IdMapper(() -> Map.of()).resolve(EntityType.ISSUE, 1L));
    }
}
