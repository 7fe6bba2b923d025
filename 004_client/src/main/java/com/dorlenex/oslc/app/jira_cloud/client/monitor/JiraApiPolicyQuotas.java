/*
 * Pairs the request URI with the policy quotas parsed from that response, which is what the
 * sniffer hands to its consumer.
 */
package com.dorlenex.oslc.app.jira_cloud.client.monitor;

import com.dorlenex.solstice.core.util.Strings;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class JiraApiPolicyQuotas {

    private final String api;
    private final List<JiraPolicyQuota> quotas;

    public JiraApiPolicyQuotas(String api, List<JiraPolicyQuota> quotas) {
        // quotas is checked before api. The list is kept as a read-only view, so callers of
        // getQuotas cannot change it.
        this.quotas = Collections.unmodifiableList(Objects.requireNonNull(quotas, "quotas cannot be null"));
        this.api = Strings.requireNonEmpty(api, "api cannot be empty");
    }

    public String getApi() {
        return this.api;
    }

    public List<JiraPolicyQuota> getQuotas() {
        return this.quotas;
    }
}
