/*
 * Fills the linktype_deliverables sheet with the link type and deliverable pairs found for a
 * project. It reuses the shared Indexer run, with a Long row key taken from each resource's id.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.resource;

import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper.MappingResult;
import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;
import com.dorlenex.oslc.app.jira_cloud.core.model.ProjectRef;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.LinkTypeDeliverable;
import com.dorlenex.oslc.app.jira_cloud.indexer.provider.DataProvider;

import java.util.List;

public class LinkTypeDeliverableIndexer extends Indexer<LinkTypeDeliverable, Long, ProjectRef> {

    public static final String SHEET_NAME = "linktype_deliverables";
    public static final String LINKTYPE = "link_type";
    public static final String DELIVERABLE = "deliverable";

    /**
     * Both columns are compared on every run, so a change in either one marks an existing row
     * CHANGED when the project still resolves.
     */
    public LinkTypeDeliverableIndexer(DataProvider dataProvider, IdMapper idMapper) {
        super(
                SHEET_NAME,
                dataProvider::findLinkTypeDeliverablesByProject,
                LinkTypeDeliverable::id,
                Long::parseLong,
                idMapper,
                List.of(LINKTYPE, DELIVERABLE));
    }

    @Override
    protected MappingResult getResourceMapping(LinkTypeDeliverable resource, IdMapper idMapper) {
        // Only the project is resolved, so a successful row's new_id holds the project's mapped
        // id. A projectId that is not a decimal number makes Long.parseLong throw
        // NumberFormatException.
        return idMapper.resolve(EntityType.PROJECT, Long.parseLong(resource.projectId()));
    }

    @Override
    protected String getPropertyValue(String property, LinkTypeDeliverable resource, String previousValue, MappingResult mapping) {
        return switch (property) {
            case LinkTypeDeliverableIndexer.LINKTYPE -> resource.linkType();
            case LinkTypeDeliverableIndexer.DELIVERABLE -> resource.deliverable();
            default -> null;
        };
    }

}
