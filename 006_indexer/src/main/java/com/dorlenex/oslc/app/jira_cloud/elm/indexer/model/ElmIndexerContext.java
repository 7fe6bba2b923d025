package com.dorlenex.oslc.app.jira_cloud.elm.indexer.model;

/**
 * Holds information related to the current crawling context.
 *
 * @param appIdentifier identifier of the crawled application in this context,
 *                      which may be different from elmInstanceId
 */
public record ElmIndexerContext(ElmApplication app, String appIdentifier, ElmServiceProvider serviceProvider) {
}
