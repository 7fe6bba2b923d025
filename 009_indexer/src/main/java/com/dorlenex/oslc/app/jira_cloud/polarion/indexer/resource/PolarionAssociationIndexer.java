/*
 * Turns Polarion associations into rows of the "associations" sheet, using the resolver that
 * PolarionDataProvider builds and keying each association by its url. getResourceMapping reads the
 * numeric id at the end of that url and resolves it as a PROJECT through the project IdMapper.
 * getPropertyValue then fills each of the four columns listed in RESOURCE_HEADERS for every row.
 */
package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.resource;

import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper.MappingResult;
import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;
import com.dorlenex.oslc.app.jira_cloud.core.util.Urls;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionAssociation;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionIndexerContext;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.provider.PolarionDataProvider;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public class PolarionAssociationIndexer extends Indexer<PolarionAssociation, String, PolarionIndexerContext> {

    public static final String SHEET_NAME = "associations";
    public static final String COL_FRIEND_NAME = "friend_name";
    public static final String COL_PROVIDER = "provider";
    public static final String COL_DOMAIN = "domain";
    public static final String COL_EXTRA = "extra";

    /**
     * Sets the column order of the sheet; a header without a matching case in getPropertyValue
     * falls to the default branch and gets null.
     */
    public static final List<String> RESOURCE_HEADERS = Arrays.asList(
            COL_FRIEND_NAME, COL_PROVIDER, COL_DOMAIN, COL_EXTRA);

    public PolarionAssociationIndexer(PolarionDataProvider collector, IdMapper projectIdMapper,
                                      RestConfig config) throws IOException {
        super(SHEET_NAME, collector.createAssociationsResolver(config),
                PolarionAssociation::url, Function.identity(), projectIdMapper,
                RESOURCE_HEADERS, true);
    }

    @Override
    protected MappingResult getResourceMapping(PolarionAssociation resource, IdMapper projectIdMapper) {
        // Long.valueOf throws NumberFormatException when the trailing id is not a decimal number;
        // a url whose trailing id is 42 is resolved as PROJECT 42.
        Long oppositeId = Long.valueOf(Urls.extractTrailingId(resource.url()));
        return projectIdMapper.resolve(EntityType.PROJECT, oppositeId);
    }

    @Override
    protected String getPropertyValue(String property, PolarionAssociation resource,
                                      String additionalInformation, MappingResult mapping) {
        return switch (property) {
            case COL_FRIEND_NAME -> nullToEmpty(resource.friendName());
            case COL_PROVIDER -> nullToEmpty(resource.provider());
            // Unlike the other three columns, domain is returned as is, without passing through
            // nullToEmpty.
            case COL_DOMAIN -> resource.domain();
            case COL_EXTRA -> nullToEmpty(resource.extra());
            default -> null;
        };
    }

    /**
     * Returns "" whenever Strings.isEmpty reports the value as empty, and otherwise returns the
     * value unchanged.
     */
    private static String nullToEmpty(String value) {
        return Strings.isEmpty(value) ? "" : value;
    }
}
