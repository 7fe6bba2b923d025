package com.dorlenex.oslc.app.jira_cloud.elm.indexer.model;

/**
 * A project area of an ELM application.
 */
public record ElmProjectArea(String id, String title, String aboutUrl) {
}
