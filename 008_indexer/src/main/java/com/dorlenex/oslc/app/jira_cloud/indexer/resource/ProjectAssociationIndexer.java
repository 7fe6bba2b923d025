/*
 * Maintains the project_associations sheet through the shared Indexer run, with one row per
 * project-to-service-provider association reported by the data provider. Rows are keyed by the
 * association id as a Long, and the mapping is the project's alone. Each of the four columns is
 * copied from one resource field.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.resource;

import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper.MappingResult;
import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;
import com.dorlenex.oslc.app.jira_cloud.core.model.ProjectRef;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.ProjectAssociation;
import com.dorlenex.oslc.app.jira_cloud.indexer.provider.DataProvider;

import java.util.List;

public class ProjectAssociationIndexer extends Indexer<ProjectAssociation, Long, ProjectRef> {

    public static final String SHEET_NAME = "project_associations";
    public static final String LINK_TYPE = "link_type";
    public static final String SP_URL = "service_provider_url";
    public static final String SP_TITLE = "service_provider_title";
    public static final String SP_ABOUT = "details_url";

    /**
     * This order is the column order written between new_id and status. The link_type column holds
     * associationType.
     */
    public static List<String> getResourceProperties() {
        return List.of(LINK_TYPE, SP_URL, SP_TITLE, SP_ABOUT);
    }

    public ProjectAssociationIndexer(DataProvider dataProvider, IdMapper idMapper) {
        super(
                SHEET_NAME,
                dataProvider::findProjectAssociationsByProject,
                ProjectAssociation::id,
                Long::parseLong,
                idMapper,
                getResourceProperties());
    }

    @Override
    protected MappingResult getResourceMapping(ProjectAssociation resource, IdMapper idMapper) {
        // A failed project lookup makes an appended row FAILED_INDEX. An existing row is then
        // rewritten only if one of its columns changed.
        return idMapper.resolve(EntityType.PROJECT, Long.parseLong(resource.projectId()));
    }

    @Override
    protected String getPropertyValue(String property, ProjectAssociation resource, String previousValue, MappingResult mapping) {
        return switch (property) {
            case ProjectAssociationIndexer.LINK_TYPE -> resource.associationType();
            case ProjectAssociationIndexer.SP_URL -> resource.serviceProviderUrl();
            case ProjectAssociationIndexer.SP_TITLE -> resource.serviceProviderTitle();
            case ProjectAssociationIndexer.SP_ABOUT -> resource.detailsUrl();
            default -> null;
        };
    }

}
