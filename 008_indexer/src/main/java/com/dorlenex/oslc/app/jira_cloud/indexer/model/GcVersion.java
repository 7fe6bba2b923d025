/*
 * Holds a project version with its linked global configuration URL and title.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.model;

import com.dorlenex.solstice.core.util.Strings;

import java.text.MessageFormat;

public record GcVersion(
        Long projectId,
        Long versionId,
        String name,
        String description,
        String gcConfigUrl,
        String gcConfigTitle) {

    @Override
    public String toString() {
    	// For example, name "1.0" with description "beta" prints "1.0 (beta)".
    	if (Strings.isEmpty(description)) {
    		return name;
		}
        return MessageFormat.format("{0} ({1})", name, description);
    }
}
