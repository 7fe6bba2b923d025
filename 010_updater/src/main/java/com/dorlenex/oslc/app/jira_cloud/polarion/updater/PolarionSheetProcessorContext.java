package com.dorlenex.oslc.app.jira_cloud.polarion.updater;

import com.dorlenex.oslc.app.jira_cloud.core.util.RequestAuthorizer;

/**
 * Configuration context for Polarion updater.
 *
 * @param brokerBaseUrl Base URL of the broker to redirect resources
 * @param authorizer    Config for Polarion authentication
 */
public record PolarionSheetProcessorContext(String brokerBaseUrl, RequestAuthorizer authorizer) {
}
