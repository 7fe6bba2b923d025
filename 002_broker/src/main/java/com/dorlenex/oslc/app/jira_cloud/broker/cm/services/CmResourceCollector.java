/*
 * Adds change-management data to the shared Jira resource collector: the feed announces change
 * requests and their shape, and each project also contributes one deliverable seed per Jira
 * version. Versions are read as the current user through the paged project-version API, using a
 * page size kept in a static field. The seeds go to the consumer supplied by the caller, and a
 * running count is logged only at debug level.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.cm.services;

import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.trs.JiraResourceCollector;
import com.dorlenex.oslc.app.jira_cloud.client.requests.SearchVersions;
import com.dorlenex.oslc.broker.trs.TrsResourceType;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmResourceCollector extends JiraResourceCollector {

	private static final Logger LOGGER = LoggerFactory.getLogger(CmResourceCollector.class);

	/**
	 * Static and mutable, so the setter changes the page size for every collector in the JVM; it
	 * is read when each version request is built.
	 */
	private static int searchVersionsPagesize = 1000;

	public static void setSearchVersionsPagesize(int searchVersionsPagesize) {
		CmResourceCollector.searchVersionsPagesize = searchVersionsPagesize;
	}

	@Override
	protected Map<TrsResourceType, URI> getFeedResourceTypes() {
		// Map.of gives an immutable map from the TRS type to the OSLC resource type URI.
		return Map.of(
			TrsResourceType.CHANGE_REQUEST, ResourceType.CHANGE_REQUEST.getURI()
		);
	}

	@Override
	protected Collection<TrsResourceType> getFeedResourceShapes() {
		return List.of(
			TrsResourceType.CHANGE_REQUEST_SHAPE
		);
	}

	@Override
	protected void collectProjectAdditionalResources(String projectId, Consumer<ResourceSeed> collector) {
		// Versions are the only resources added to what the base collector gathers per project.
		collectVersions(projectId, collector);
	}

	private void collectVersions(String projectId, Consumer<ResourceSeed> collector) {
        LOGGER.debug("Fetching versions of project \"{}\"", projectId);
        // An AtomicInteger lets the lambdas below update the count, since captured locals must be
        // effectively final.
        var count = new AtomicInteger();
        JiraClients.callAsCurrentUser(client -> {
	        var uri = JiraClients.apiBuilder().path("/rest/api/3/project/{project}/version").build(projectId);
	        var collectAllRequest = new SearchVersions(client, uri, searchVersionsPagesize);
	        // collectAll hands over versions one batch at a time, and the callback's boolean
	        // decides whether the next page is fetched.
	        collectAllRequest.collectAll(versions -> {
	        	try {
	        		versions.forEach(version -> {
	        			count.incrementAndGet();
	        			collector.accept(TrsResourceType.DELIVERABLE.seedOf(version.getId(), Optional.of(projectId)));
	        		});
	        		// returning true means keep going
	        		return true;
	        	} catch (CancellationException e) {
	        		return false;
	        	}
	        });
	        // The callable must return a value, but all the work is done by side effect.
	        return null;
        });
        LOGGER.debug("Fetched {} versions", count);
	}
}
