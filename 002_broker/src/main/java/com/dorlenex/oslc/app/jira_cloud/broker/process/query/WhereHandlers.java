/*
 * Maps each resource type to the where-clause handler that gathers its link terms; only
 * CHANGE_REQUEST has one, which recognizes the TRACKS_CHANGE_SET property.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.process.query;

import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.server.process.query.QueryWhereHandler;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WhereHandlers {

	public static QueryWhereHandler<JiraOslcQuery.JiraOslcQueryContext> of(ResourceType resourceType) {
	    // Types without an entry get a handler holding no term handlers, so their queries collect
	    // no link terms.
	    return HANDLERS.getOrDefault(resourceType, new QueryWhereHandler<>(Collections.emptyList()));
	}

    /**
     * Map.of builds an immutable map, fixed when the class initializes.
     */
    private static final Map<ResourceType, QueryWhereHandler<JiraOslcQuery.JiraOslcQueryContext>> HANDLERS = createWhereHandlers();

	private static Map<ResourceType, QueryWhereHandler<JiraOslcQuery.JiraOslcQueryContext>> createWhereHandlers() {
        return Map.of(
        		ResourceType.CHANGE_REQUEST,
                new QueryWhereHandler<>(List.of(WhereTermHandlers.linkType(LinkType.TRACKS_CHANGE_SET))));
    }

    private WhereHandlers() {
        // no instantiation
    }

}
