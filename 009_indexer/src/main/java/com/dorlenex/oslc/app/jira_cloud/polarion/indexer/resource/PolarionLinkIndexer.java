/*
 * Turns directed Polarion links into rows of the "links" sheet, using the resolver from
 * PolarionDataProvider and keying each link by its identifier. No project lookup takes place: the
 * constructor gives the base class a fresh IdMapper built on Map::of, and getResourceMapping
 * ignores the mapper it receives. Each row maps straight to the change request of the link's Jira
 * issue, and getPropertyValue copies the source url, link type and target url unchanged.
 */
package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.resource;

import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper.MappingResult;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionDirectedLink;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionIndexerContext;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.provider.PolarionDataProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class PolarionLinkIndexer extends Indexer<PolarionDirectedLink, String, PolarionIndexerContext> {

    public static final String SHEET_NAME = "links";
    public static final String COL_SOURCE_URL = "source_url";
    public static final String COL_LINK_TYPE = "link_type";
    public static final String COL_TARGET_URL = "target_url";

    public static final List<String> RESOURCE_HEADERS = Arrays.asList(
            COL_SOURCE_URL, COL_LINK_TYPE, COL_TARGET_URL);

    public PolarionLinkIndexer(PolarionDataProvider collector, RestConfig config) {
        super(SHEET_NAME, collector.createLinksResolver(config),
                PolarionDirectedLink::identifier, Function.identity(),
                new IdMapper(Map::of), RESOURCE_HEADERS, true);
    }

    @Override
    protected MappingResult getResourceMapping(PolarionDirectedLink resource, IdMapper projectIdMapper) {
        // Always succeeds and builds the path by string concatenation, so a link whose jiraIssueId
        // is 1234 maps to "/cm/change-request/1234".
        return MappingResult.success("/cm/change-request/" + resource.jiraIssueId());
    }

    @Override
    protected String getPropertyValue(String property, PolarionDirectedLink resource,
                                      String additionalInformation, MappingResult mapping) {
        return switch (property) {
            case COL_SOURCE_URL -> resource.sourceUrl();
            case COL_LINK_TYPE -> resource.linkType();
            case COL_TARGET_URL -> resource.targetUrl();
            // Unlike the association columns, these values get no empty-string normalisation, so a
            // null field stays null.
            default -> null;
        };
    }
}
