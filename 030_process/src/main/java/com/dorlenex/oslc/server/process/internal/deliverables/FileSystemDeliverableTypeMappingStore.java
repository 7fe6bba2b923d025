/*
 * Answers link-type to deliverable-type lookups for a project area from a properties file in one
 * folder, and falls back to the superclass when no file exists for that area. Both public lookups
 * go through getCacheValue, which loads the file on first use, reloads it when its modification
 * time no longer matches the one recorded at load, and drops the entry once the file is gone.
 * loadMapping parses the file into a CacheValue, a two-level map from resource type to link
 * property to deliverable type, and later lookups read only that map.
 */
package com.dorlenex.oslc.server.process.internal.deliverables;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.cache.CacheFactory;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.server.process.deliverables.DeliverableTypeMappingStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableTypeMappingStoreException;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A basic implementation of a Deliverable Type Mapping Store that loads data from a folder on
 * the file system.
 * 
 * <br>
 * The deliverable type mapping is read from a properties file within
 * the properties folder.
 * The file name is expected to be of the form "linkType_PROJECT_AREA_ID_deliverables.properties",
 * where the PROJECT_AREA_ID identifies the supported project area.
 * </br>
 * 
 * <p>
 * Each link type included in a mappings file is mapped to the corresponding DeliverableType value.
 * When no mappings file exists for a project area, the default mappings are used.
 * </p>
 * 
 * <p>
 * Deliverable mappings files loaded from the file system are cached for the project area and will be
 * automatically reloaded from the latest file contents if the modification date of the mapping file
 * is changed.
 * </p>
 */
public class FileSystemDeliverableTypeMappingStore extends DeliverableTypeMappingStore {
    
    /**
     * Holds one parsed mapping file together with the file's modification time at load, which
     * getCacheValue compares against to decide on a reload; the maps are filled only inside
     * loadMapping, before the value is put in the cache.
     */
    private static class CacheValue {
        private final Map<URI, Map<URI, DeliverableType>> resourceTypeMappings = new HashMap<>();
        private final long lastModified;
        
        CacheValue(File mappingFile) {
            // Read before the file is parsed, so an edit made while parsing leaves a newer time on
            // disk and causes another reload on the next lookup.
            this.lastModified = mappingFile.lastModified();
        }
        
        /**
         * Files the mapping under the link type's source range, then under its property
         * definition; a second link type with the same pair replaces the earlier deliverable type.
         */
        private void add(LinkType linkType, DeliverableType deliverableType) {
            URI resourceType = linkType.getSourceRange();
            Map<URI, DeliverableType> linkTypeMappings = resourceTypeMappings.computeIfAbsent(resourceType,
                key -> new HashMap<>());
            linkTypeMappings.put(linkType.getPropertyDefinition(), deliverableType);
        }
        
        /**
         * Yields empty when either the resource type or the link property has no mapping; once a
         * file exists for the project area, the superclass defaults are not consulted.
         */
        private Optional<DeliverableType> getDeliverableType(URI resourceType, URI linkType) {
            Map<URI, DeliverableType> linkTypeMappings = resourceTypeMappings.getOrDefault(resourceType,
                Collections.emptyMap());
            return Optional.ofNullable(linkTypeMappings.get(linkType));
        }
        
        /**
         * The consumer receives (link property, deliverable type) pairs and may throw
         * CancellationException to stop early; that exception is swallowed so a cancel is not
         * reported as a failure.
         */
        private void collectDeliverableTypes(URI resourceType, BiConsumer<URI, DeliverableType> consumer) {
            try {
                resourceTypeMappings.getOrDefault(resourceType, Collections.emptyMap())
                    .forEach(consumer);
            }
            catch(CancellationException e) {
                // Ignore: Stop iterating when cancelled
            }
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(FileSystemDeliverableTypeMappingStore.class);
    
    private final File mappingsLocation;
    /**
     * Keyed by project area id and touched only inside the synchronized getCacheValue.
     */
    private final Cache<String, CacheValue> cache;

    public FileSystemDeliverableTypeMappingStore(File mappingsLocation) {
        this.mappingsLocation = Objects.requireNonNull(mappingsLocation, "mappingsLocation must not be null");
        this.cache = CacheFactory.local(100, 1, TimeUnit.HOURS,
            "com.dorlenex.oslc.server.deliverable-type-mapping.cache");
    }

    @Override
    public Optional<DeliverableType> getDeliverableType(String projectAreaId, URI resourceType, URI linkType)
        throws DeliverableTypeMappingStoreException {
        
        Optional<CacheValue> cacheValue = getCacheValue(projectAreaId);
        if (cacheValue.isPresent()) {
            return cacheValue.get().getDeliverableType(resourceType, linkType);
        }
        
        // An empty cache value means no mapping file exists, so the superclass default mapping
        // answers instead.
        return super.getDeliverableType(projectAreaId, resourceType, linkType);
    }

    @Override
    public void collectDeliverableTypes(String projectAreaId, URI resourceType,
        BiConsumer<URI, DeliverableType> consumer) throws DeliverableTypeMappingStoreException {
        
        Optional<CacheValue> mappingEntry = getCacheValue(projectAreaId);
        if (mappingEntry.isPresent()) {
            mappingEntry.get().collectDeliverableTypes(resourceType, consumer);
        }
        else {
            super.collectDeliverableTypes(projectAreaId, resourceType, consumer);
        }
    }
    
    /**
     * Synchronized so the check, load and put steps on the cache do not interleave across threads.
     * Returns empty when there is no mapping file, including the call that first finds a cached
     * file deleted. A failed load throws before cache.put, leaving any earlier entry in place, so
     * the next call tries the reload again.
     */
    private synchronized Optional<CacheValue> getCacheValue(String projectAreaId)
        throws DeliverableTypeMappingStoreException {
        
        CacheValue cacheValue = cache.getIfPresent(projectAreaId);
        // The file name is built on every call, so files created, changed or deleted after startup
        // are noticed.
        File mappingFile = new File(mappingsLocation, "linkType_" + projectAreaId + "_deliverables.properties");
        
        if (cacheValue == null) {
            if (mappingFile.exists()) {
                LOGGER.debug("Loading deliverable type mapping for {} ({})",
                    projectAreaId, mappingFile);
                cacheValue = loadMapping(mappingFile);
                cache.put(projectAreaId, cacheValue);
                
                return Optional.of(cacheValue);
            }
            else {
                // Only the log message differs here; the result is empty either way.
                if (mappingsLocation.isDirectory()) {
                    LOGGER.trace("No custom deliverable type mapping found for {} ({})",
                        projectAreaId, mappingFile);
                }
                else {
                    LOGGER.trace("Directory for deliverable type mapping does not exist: {}",
                        mappingsLocation);
                }
                return Optional.empty();
            }
        }
        else if (mappingFile.exists()) {
            long lastModified = mappingFile.lastModified();
            // Any difference triggers a reload: a recorded 1000 against a current 2000 reparses,
            // and so does a file restored with an older time.
            if (lastModified != cacheValue.lastModified) {
                LOGGER.debug("Reloading deliverable type mapping for {} ({})",
                    projectAreaId, mappingFile);
                
                cacheValue = loadMapping(mappingFile);
                cache.put(projectAreaId, cacheValue);
            }
            
            return Optional.of(cacheValue);
        }
        else {
            LOGGER.info("Discarding deliverable type mapping as file is now deleted: {} ({})",
                projectAreaId, mappingFile);
            
            // Dropping the entry makes a file recreated later load afresh instead of being
            // compared with an old timestamp.
            cache.invalidate(projectAreaId);
        }
        
        return Optional.empty();
    }

    /**
     * Any bad entry aborts the whole load with DeliverableTypeMappingStoreException, so a partly
     * parsed file is never returned or cached. Each key must be accepted by LinkType.valueOf and
     * each value must be non-empty and accepted by DeliverableType.valueOf.
     */
    private CacheValue loadMapping(File mappingFile) throws DeliverableTypeMappingStoreException {
        CacheValue cacheValue = new CacheValue(mappingFile);
        Properties properties = new Properties();

        try (InputStream stream = new FileInputStream(mappingFile)) {
            properties.load(stream);
        } catch (IOException e) {
            String message = NLS.bind("Failed to load the deliverable type mapping file: {0}", mappingFile);
            throw new DeliverableTypeMappingStoreException(message, e);
        }

        // stringPropertyNames gives a set, so entries are processed in no set order.
        for (String propertyName : properties.stringPropertyNames()) {
            LinkType linkType;
            try {
                linkType = LinkType.valueOf(propertyName);
            }
            catch(IllegalArgumentException e) {
                // linkType property is illegal
                String message = NLS.bind("Illegal link type \"{0}\" found in deliverable type mapping file: {1}",
                        propertyName, mappingFile);
                throw new DeliverableTypeMappingStoreException(message);
            }

            // Get value
            String deliverableTypeName = properties.getProperty(propertyName);
            // A key with no value, as in "NAME=", is rejected here before DeliverableType.valueOf
            // is tried.
            if (Strings.isEmpty(deliverableTypeName)) {
                // Value not set
                String message = NLS.bind("No deliverable type set for \"{0}\" in deliverable type mapping file: {1}",
                        propertyName, mappingFile);
                throw new DeliverableTypeMappingStoreException(message);
            }

            // Get mapping
            DeliverableType deliverableType;
            try {
                deliverableType = DeliverableType.valueOf(deliverableTypeName);
            }
            catch (IllegalArgumentException e) {
                // deliverableType does not exist
                String message = NLS.bind("Illegal deliverable type \"{0}\" found in deliverable type mapping file: {1}",
                        deliverableTypeName, mappingFile);
                throw new DeliverableTypeMappingStoreException(message);
            }

            cacheValue.add(linkType, deliverableType);
        }
        
        return cacheValue;
    }

}
