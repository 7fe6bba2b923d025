package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model;

/**
 * A Polarion project, as advertised by the Polarion OSLC service provider catalog.
 *
 * @param id                 the project id, the trailing segment of its service provider URL.
 * @param title              the project title, or its id when the catalog gives none.
 * @param serviceProviderUrl the URL of the project's OSLC service provider.
 */
public record PolarionProject(String id, String title, String serviceProviderUrl) {
}
