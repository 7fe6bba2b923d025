package com.dorlenex.oslc.app.jira_cloud.indexer;

import com.dorlenex.oslc.app.jira_cloud.core.config.CloudConfig;
import com.dorlenex.oslc.app.jira_cloud.core.config.DbConfig;
import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.FileIdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.MappingLoadException;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.RestIdMappingSource;
import com.dorlenex.oslc.app.jira_cloud.core.model.ProjectRef;
import com.dorlenex.oslc.app.jira_cloud.indexer.provider.DataProvider;
import com.dorlenex.oslc.app.jira_cloud.indexer.provider.DbDataProvider;
import com.dorlenex.oslc.app.jira_cloud.indexer.provider.RestDataProvider;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.GcVersionIndexer;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.LinkTypeDeliverableIndexer;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.ProjectAssociationIndexer;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.RemoteLinkIndexer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orchestrates the full indexing workflow.
 */
public class IndexerService {

    private static final Logger LOGGER = LoggerFactory.getLogger(IndexerService.class);

    /**
     * Kept in insertion order, so indexers run in the order createIndexers adds them. Each key is
     * the sheet name that scope.includes is checked against.
     */
    private final Map<String, Indexer<?, ?, ProjectRef>> indexers;
    private final DataProvider dataProvider;
    private final CloudConfig cloudConfig;
    private final IdMapper idMapper;
    private final Path dir;

    /**
     * Takes Object so the REST and database constructors can share the same null checks.
     */
    private static void assertRequiredParameters(Object dcConfig, CloudConfig cloudConfig, Path dir) {
    	Objects.requireNonNull(dcConfig, "dcConfig cannot be null");
    	Objects.requireNonNull(cloudConfig, "cloudConfig cannot be null");
    	Objects.requireNonNull(dir, "dir cannot be null");
    }
    
    private static Map<String, Indexer<?, ?, ProjectRef>> createIndexers(DataProvider dataProvider, IdMapper idMapper) {
    	// A LinkedHashMap fixes the run order: remote_links, project_associations, gc_versions,
    	// then linktype_deliverables. Renaming a key changes which sheet name IndexScope must
    	// match.
    	var indexers = new LinkedHashMap<String, Indexer<?, ?, ProjectRef>>();
        indexers.put("remote_links", new RemoteLinkIndexer(dataProvider, idMapper));
        indexers.put("project_associations", new ProjectAssociationIndexer(dataProvider, idMapper));
        indexers.put("gc_versions", new GcVersionIndexer(dataProvider,idMapper));
        indexers.put("linktype_deliverables", new LinkTypeDeliverableIndexer(dataProvider,idMapper));
        return indexers;
    }

    /**
     * Standard constructor — loads mapping from the DC REST API at {@link #run} time.
     *
     * @param dcConfig     DC REST config (also used as mapping source)
     * @param cloudConfig  Cloud REST config
     * @param dir          directory for Excel migration files
     */
    public IndexerService(RestConfig dcConfig, CloudConfig cloudConfig, Path dir) {
    	assertRequiredParameters(dcConfig, cloudConfig, dir);
        // Only builds the mapping source here; the mapping is fetched later, by idMapper.load() in
        // run.
        this.idMapper = new IdMapper(new RestIdMappingSource(dcConfig, cloudConfig.baseUrl(), dir));
        this.dataProvider = new RestDataProvider(dcConfig);
        this.indexers = createIndexers(this.dataProvider, this.idMapper);
        this.cloudConfig = cloudConfig;
        this.dir = dir;
    }

    /**
     * Constructor with a {@link FileIdMappingSource}.
     *
     * @param dcConfig      DC REST config
     * @param mappingSource file mapping source
     * @param cloudConfig   Cloud REST config
     * @param dir           directory for Excel migration files
     */
    public IndexerService(RestConfig dcConfig, FileIdMappingSource mappingSource, CloudConfig cloudConfig, Path dir) {
    	assertRequiredParameters(dcConfig, cloudConfig, dir);
        this.idMapper = new IdMapper(Objects.requireNonNull(mappingSource, "mappingSource cannot be null"));
        this.dataProvider = new RestDataProvider(dcConfig);
        this.indexers = createIndexers(this.dataProvider, this.idMapper);
        this.cloudConfig = cloudConfig;
        this.dir = dir;
    }
        
    /**
     * Direct-connection constructor — queries DC through its database.
     *
     * @param dcConfig     DC database config
     * @param mappingSource source of the migration mapping
     * @param cloudConfig  Cloud REST config
     * @param dir          directory for Excel migration files
     */
    public IndexerService(DbConfig dcConfig, IdMappingSource mappingSource, CloudConfig cloudConfig, Path dir) {
    	assertRequiredParameters(dcConfig, cloudConfig, dir);
        this.idMapper = new IdMapper(Objects.requireNonNull(mappingSource, "mappingSource cannot be null"));
        this.dataProvider = new DbDataProvider(dcConfig);
        this.indexers = createIndexers(this.dataProvider, this.idMapper);
        this.cloudConfig = cloudConfig;
        this.dir = dir;
    }

    /**
     * Runs the indexing workflow.
     *
     * <ol>
     *   <li>Loads the migration mapping.</li>
     *   <li>Resolves the {@link ProjectRef} list in scope among the migrated projects.</li>
     *   <li>Removes the projects rejected by the Cloud permission check.</li>
     *   <li>For each remaining project, fills the sheets in scope of the project workbook.</li>
     * </ol>
     * The data provider is closed once the workflow ends.
     *
     * @param scope which projects to process and which sheets to fill
     */
    public void run(IndexScope scope) throws MappingLoadException, IOException {
    	// The try-with-resources closes dataProvider on every exit, including the early returns
    	// and any thrown exception.
    	try (dataProvider) {
    		// Must run first, because getScopeProjects reads the migrated IDs from the loaded
    		// mapping.
    		idMapper.load();

    		Set<ProjectRef> scopeProjects = getScopeProjects(scope);

            // getScopeProjects returns an immutable Set.of() when it finds nothing. This return
            // must stay ahead of removeAll, which would throw on that set.
            if (scopeProjects.isEmpty()) {
                return;
            }

            // ── Step 3: Permission check ──────────────────────────────────────────
            Set<ProjectRef> forbidden = new CloudPermissionChecker(this.cloudConfig, this.idMapper).check(scopeProjects);
            // The non-empty sets from getScopeProjects are mutable LinkedHashSets, so removing the
            // projects in place is allowed.
            scopeProjects.removeAll(forbidden);

            if (scopeProjects.isEmpty()) {
                LOGGER.info("No projects remain after permission check — nothing to index.");
                return;
            }

            LOGGER.info("Indexing {} project(s): {}", scopeProjects.size(), scopeProjects);

            // ── Step 4: Per-project data fetch ────────────────────────────────────
            for (ProjectRef project : scopeProjects) {
                // An IOException from one project leaves the loop, so the projects after it are
                // not indexed.
                indexProject(project, scope);
            }
    	}
        // Skipped on the early returns above, so it is only logged after projects were processed.
        LOGGER.info("Indexing complete.");
    }

    private Set<ProjectRef> getScopeProjects(IndexScope scope) {
        // ── Step 1: Extract DC project IDs from the mapping ──────────────────
        Set<Long> migratedIds = idMapper.getMigratedProjectIds();
        if (migratedIds.isEmpty()) {
            LOGGER.info("No migrated projects found in mapping payload — nothing to index.");
            return Set.of();
        }

        // ── Step 2: Resolve candidate ProjectRefs ─────────────────────────────
        if (scope.isAllProjects()) {
            // With --all-projects, any keys in scope.projectKeys() are ignored.
            List<ProjectRef> refs = dataProvider.findMigratedProjects(migratedIds);
            if (refs.isEmpty()) {
                LOGGER.warn("No migrated projects found in DC — nothing to index.");
                return Set.of();
            }
            LOGGER.info("--all-projects: {} migrated project(s) found", refs.size());
            return new LinkedHashSet<>(refs);
        } 
        
        if (scope.projectKeys().isEmpty()) {
            LOGGER.warn("No projects to index. Provide --all-projects, --projects <keys>, "
            		+ "or run from a directory containing existing migration files.");
            return Set.of();
        } 
        else {
            // Collectors.toMap throws IllegalStateException if two resolved refs share the same
            // key.
            Map<String, ProjectRef> dcProjects = dataProvider.resolveProjectRefs(scope.projectKeys()).stream()
                .collect(Collectors.toMap(ProjectRef::key, UnaryOperator.identity()));

            Set<ProjectRef> scopedProjects = new LinkedHashSet<>();
            // Walks the requested keys rather than the resolved refs, so the request order is kept
            // and each missing key gets its own warning.
            for (String key : scope.projectKeys()) {
                ProjectRef ref = dcProjects.get(key);
                if (ref == null) {
                    LOGGER.warn("Project '{}' not found in DC — skipping", key);
                    continue;
                }
                // The project exists in DC but its ID is absent from the mapping.
                if (!migratedIds.contains(ref.id())) {
                    LOGGER.warn("Project {} has no Cloud mapping yet — skipping", ref);
                    continue;
                }
                scopedProjects.add(ref);
            }
            LOGGER.info("Resolved {} project(s) to index: {}", scopedProjects.size(), scopedProjects);
            return scopedProjects;
        }
    }
  
    private void indexProject(ProjectRef project, IndexScope scope) throws IOException {
        LOGGER.info("── Processing project: {}", project);

        // Holds only the latest save failure; a later sheet that saves successfully resets it to
        // null. The holder is needed because the lambda can only capture an effectively final
        // reference.
        var savingException = new AtomicReference<IOException>();
        
        // Open the single Excel workbook for this project; all indexer sheetNames become sheets
        Path filePath = dir.resolve(ExcelHelper.fileNameFor(project.key(), project.id()));
        // Done before opening, so an existing legacy workbook is opened and extended instead of a
        // new file being created.
        renameLegacyFile(filePath, project);
        Workbook workbook = ExcelHelper.openOrCreateWorkbook(filePath);

        // Index data
        indexers.forEach((sheet, indexer) -> {
        	if (scope.includes(sheet)) {
        		try {
        			indexer.index(project, workbook);
        			// The whole workbook is saved after each sheet, so earlier sheets persist even
        			// if a later indexer fails. Nothing is written while the workbook has no data
        			// rows.
        			if (ExcelHelper.hasDataRows(workbook)) {
        				ExcelHelper.save(workbook, filePath);
        			}
        			// Each save writes every sheet, so a successful save also covers an earlier
        			// failed one.
        			savingException.set(null);
        		} catch (RuntimeException e) {
        			LOGGER.error("Fail to index {} sheet", sheet, e);
        		} catch (IOException e) {
        			LOGGER.warn("Fail to save {} sheet, will reattempt at then end", sheet);
             		savingException.set(e);
        		}
        	}
        });
        workbook.close();	
        
        if (savingException.get() == null) {
        	if (ExcelHelper.hasDataRows(workbook)) {
        		LOGGER.info("── Saved: {}", filePath.getFileName());
        	} else {
        		LOGGER.info("── Skipped (no migratable resources): {}", filePath.getFileName());
        	}        	
        } else {
        	// Rethrown only if the last save attempt failed, which also stops run from indexing
        	// the remaining projects.
        	throw savingException.get();
        }
    }

    /**
     * Renames a pre-existing legacy workbook (named after the project key only) to the current
     * workbook name the first time the project is indexed. Does nothing when no legacy file
     * exists or the target already exists.
     */
    private void renameLegacyFile(Path filePath, ProjectRef project) throws IOException {
        Path legacyFilePath = dir.resolve(ExcelHelper.legacyFileNameFor(project.key()));
        // An existing current-name file is never overwritten.
        if (Files.exists(legacyFilePath) && !Files.exists(filePath)) {
            Files.move(legacyFilePath, filePath);
            LOGGER.info("Renamed legacy workbook {} to {}", legacyFilePath.getFileName(), filePath.getFileName());
        }
    }
}
