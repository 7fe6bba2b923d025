/*
 * Keeps the gc_versions sheet in step with the global configuration versions found for a project
 * by plugging a column list, a fetch method and Long row keys into the shared Indexer run. Each
 * version is mapped in two steps, first its project and then itself. The version mapping carries
 * the project mapping as its container. getPropertyValue reads the project column from that
 * container and copies the other columns straight from the resource.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.resource;

import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;
import com.dorlenex.oslc.app.jira_cloud.core.model.ProjectRef;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.GcVersion;
import com.dorlenex.oslc.app.jira_cloud.indexer.provider.DataProvider;

import java.text.MessageFormat;
import java.util.List;

public class GcVersionIndexer extends Indexer<GcVersion, Long, ProjectRef> {

    public static final String SHEET_NAME = "gc_versions";
    public static final String PROJECT_ID = "project_id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String GC_URI = "gc_config_url";
    public static final String GC_TITLE = "gc_config_title";

    /**
     * The list order sets the column order between new_id and status on each row written.
     */
    public static List<String> getResourceProperties() {
        return List.of(PROJECT_ID, NAME, DESCRIPTION, GC_URI, GC_TITLE);
    }

    public GcVersionIndexer(DataProvider dataProvider, IdMapper idMapper) {
        // Sheet keys are parsed with Long::parseLong so they compare equal to versionId, which
        // lets an existing row be found and refreshed instead of appended.
        super(
                SHEET_NAME,
                dataProvider::findGcVersionsByProject,
                GcVersion::versionId,
                Long::parseLong,
                idMapper,
                getResourceProperties());
    }

    @Override
    protected IdMapper.MappingResult getResourceMapping(GcVersion resource, IdMapper idMapper) {
        // A failed project lookup stops here. The {0,number,0} pattern prints the project id
        // without grouping, so 10001 shows as 10001 rather than 10,001.
        var projectMappingResult = idMapper.resolve(EntityType.PROJECT, resource.projectId());
        if (!projectMappingResult.isSuccess()) {
            var details = MessageFormat.format(Indexer.MISSING_PROJECT_MAPPING_TEMPLATE, resource.projectId(), projectMappingResult.statusDetail());
            return IdMapper.MappingResult.failure(details);
        }
        var versionMappingResult = idMapper.resolve(EntityType.PROJECT_VERSION, resource.versionId());
        if (!versionMappingResult.isSuccess()) {
            return versionMappingResult;
        }
        return IdMapper.MappingResult.success(versionMappingResult.newId().orElse(null), projectMappingResult);
    }

    @Override
    protected String getPropertyValue(String property, GcVersion resource, String previousValue, IdMapper.MappingResult mapping) {
        return switch (property) {
            // When the container mapping or its new id is absent, the stored value is kept. On
            // append there is no stored value, so the cell is left empty.
            case GcVersionIndexer.PROJECT_ID -> mapping.getContainerMappingResult()
                    .flatMap(IdMapper.MappingResult::newId)
                    .map(Object::toString)
                    .orElse(previousValue);
            case GcVersionIndexer.NAME -> resource.name();
            case GcVersionIndexer.DESCRIPTION -> resource.description();
            case GcVersionIndexer.GC_URI -> resource.gcConfigUrl();
            case GcVersionIndexer.GC_TITLE -> resource.gcConfigTitle();
            default -> null;
        };
    }

}
