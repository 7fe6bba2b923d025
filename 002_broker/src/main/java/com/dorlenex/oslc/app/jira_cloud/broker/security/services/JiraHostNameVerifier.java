/*
 * Adds nothing to the broker host name verifier; all behavior is inherited.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.security.services;

import com.dorlenex.oslc.broker.security.services.BrokerHostNameVerifier;

public class JiraHostNameVerifier extends BrokerHostNameVerifier {
}
