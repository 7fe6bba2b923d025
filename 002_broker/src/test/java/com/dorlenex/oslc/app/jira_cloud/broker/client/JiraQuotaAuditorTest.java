/*
 * Checks that JiraQuotaAuditor audits each policy its recorder saw near its limit once only. A
 * collecting AuditStore is installed, the recorder is fed one response carrying two policies, and
 * the auditor runs twice. Exactly one event must result, and its title must name both the policy
 * and the recorder.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.app.jira_cloud.client.monitor.JiraApiPolicyQuotas;
import com.dorlenex.oslc.app.jira_cloud.client.monitor.JiraPolicyQuota;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The quota auditor job: each run audits, once, the rate-limit policies a recorder saw near their limit.
 */
class JiraQuotaAuditorTest {

    @Test
    void eachRunAuditsThePoliciesRecordedNearTheirLimitOnce() {
        List<AuditEvent> events = new ArrayList<>();
        // The store is replaced through a static setter, so every audit made while the test runs
        // goes to this list.
        AuditStore.setInstance(new AuditStore() {
            @Override
            public void store(AuditEvent event) {
                events.add(event);
            }
        });
        JiraQuotaRecorder recorder = new JiraQuotaRecorder("user-quota");
        // The global policy carries an r attribute of "0", so it is the one expected in the audit;
        // burst has no r value.
        recorder.accept(new JiraApiPolicyQuotas("GET /rest/api/3/search", List.of(
                JiraPolicyQuota.of("global").quotaAttributes(Map.of("q", "100", "w", "3600")).rateAttributes(Map.of("t", "600", "r", "0")).build(),
                JiraPolicyQuota.of("burst").rateAttributes(Map.of("t", "1")).build()))); // no remaining value: not near its limit
        JiraQuotaAuditor auditor = new JiraQuotaAuditor(recorder);

        // Running twice checks that a policy already audited is not audited again; the argument
        // passed is null.
        auditor.run(null);
        auditor.run(null);

        assertEquals(1, events.size());
        // The title is passed as the failure message, so a mismatch shows what was written.
        assertTrue(events.get(0).getTitle().contains("global") && events.get(0).getTitle().contains("user-quota"), events.get(0).getTitle());
    }
}
