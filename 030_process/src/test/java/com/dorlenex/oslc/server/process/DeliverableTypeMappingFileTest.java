/*
 * Checks a file-backed store that maps link types to deliverable types per project area. A
 * properties file named after a project area replaces that area's default mapping. The store reads
 * the file again once its modification time moves on, and gives the default back once the file is
 * deleted. An unknown key, an unknown value or an empty value makes the lookup throw. Each test
 * builds its own store over a JUnit temporary folder and writes the files after the store exists,
 * so the store has to find them at lookup time.
 */
package com.dorlenex.oslc.server.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.server.process.deliverables.DeliverableTypeMappingStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableTypeMappingStoreException;
import com.dorlenex.oslc.server.process.internal.deliverables.FileSystemDeliverableTypeMappingStore;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The deliverable type of a link: the default mapping, replaced per project area by the file
 * {@code linkType_<projectAreaId>_deliverables.properties} (link type constant = deliverable type), reloaded when the
 * file changes, dropped when it is removed.
 */
class DeliverableTypeMappingFileTest {

    /**
     * Resource type given to every lookup; the two link type URIs are the ones the keys
     * IMPLEMENTS_REQUIREMENT and TRACKS_REQUIREMENT resolve to in the assertions below.
     */
    static final URI CHANGE_REQUEST = URI.create("http://open-services.net/ns/cm#ChangeRequest");
    static final URI IMPLEMENTS = URI.create("http://open-services.net/ns/cm#implementsRequirement");
    static final URI TRACKS = URI.create("http://open-services.net/ns/cm#tracksRequirement");

    @TempDir
    Path folder;

    @Test
    void fileReplacesTheDefaultMappingOfItsProjectArea() throws Exception {
        DeliverableTypeMappingStore store = new FileSystemDeliverableTypeMappingStore(folder.toFile());
        Path file = folder.resolve("linkType_pa1_deliverables.properties");
        Files.writeString(file, "IMPLEMENTS_REQUIREMENT=FOUND_IN\n");

        // With the file, IMPLEMENTS maps to FOUND_IN, and TRACKS, absent from the file, maps to
        // nothing rather than to its default; pa2, which has no file, keeps the default
        // PLANNED_FOR.
        assertEquals(Optional.of(DeliverableType.FOUND_IN), store.getDeliverableType("pa1", CHANGE_REQUEST, IMPLEMENTS));
        assertEquals(Optional.empty(), store.getDeliverableType("pa1", CHANGE_REQUEST, TRACKS));
        assertEquals(Optional.of(DeliverableType.PLANNED_FOR), store.getDeliverableType("pa2", CHANGE_REQUEST, IMPLEMENTS));
        Map<URI, DeliverableType> collected = new HashMap<>();
        // The collector receives each entry of pa1's mapping, here the single one the file holds.
        store.collectDeliverableTypes("pa1", CHANGE_REQUEST, collected::put);
        assertEquals(Map.of(IMPLEMENTS, DeliverableType.FOUND_IN), collected);

        // a changed file is read again, a removed one gives the default back
        Files.writeString(file, "TRACKS_REQUIREMENT=FOUND_IN\n");
        // Moves the modification time ten seconds ahead so the rewrite cannot carry the same
        // timestamp as the first write on a file system with coarse time resolution.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 10_000));
        assertEquals(Optional.of(DeliverableType.FOUND_IN), store.getDeliverableType("pa1", CHANGE_REQUEST, TRACKS));
        // The reloaded file replaces the earlier one entirely: the IMPLEMENTS entry it no longer
        // holds is gone.
        assertEquals(Optional.empty(), store.getDeliverableType("pa1", CHANGE_REQUEST, IMPLEMENTS));
        Files.delete(file);
        assertEquals(Optional.of(DeliverableType.PLANNED_FOR), store.getDeliverableType("pa1", CHANGE_REQUEST, TRACKS));
    }

    @Test
    void badEntriesFailTheLoad() throws Exception {
        DeliverableTypeMappingStore store = new FileSystemDeliverableTypeMappingStore(folder.toFile());
        // One fault per project area (unknown link type key, unknown deliverable value, empty
        // value), so each file is checked on its own.
        Files.writeString(folder.resolve("linkType_pa3_deliverables.properties"), "NOT_A_LINK_TYPE=FOUND_IN\n");
        Files.writeString(folder.resolve("linkType_pa4_deliverables.properties"), "IMPLEMENTS_REQUIREMENT=SOMETIME\n");
        Files.writeString(folder.resolve("linkType_pa5_deliverables.properties"), "IMPLEMENTS_REQUIREMENT=\n");
        for (String projectArea : new String[] { "pa3", "pa4", "pa5" }) {
            assertThrows(DeliverableTypeMappingStoreException.class, () -> store.getDeliverableType(projectArea, CHANGE_REQUEST, IMPLEMENTS));
        }
    }
}
