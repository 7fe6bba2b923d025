package com.dorlenex.oslc.app.jira_cloud.elm.updater;

import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmApplication;

/**
 * Immutable context shared across all sheet processors for a single update run.
 *
 * @param app          the resolved {@link ElmApplication}
 * @param brokerBaseUrl base URL of the broker
 */
public record ElmSheetProcessorContext(
        ElmApplication app,
        String brokerBaseUrl
) {
}
