package com.dorlenex.oslc.app.jira_cloud.core.model;

/**
 * A Jira project reference: its key and its numeric id.
 *
 * @param key The project key, e.g. {@code ABC}.
 * @param id  The project numeric id, e.g. {@code 10100}.
 */
public record ProjectRef(String key, Long id) {
}
