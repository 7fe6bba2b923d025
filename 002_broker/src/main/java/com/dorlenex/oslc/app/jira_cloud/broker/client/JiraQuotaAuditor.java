/*
 * Job runner that, when run, hands each recorder a callback that stores one audit event per
 * reported policy and API set, tagged with that recorder's name.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.client;

import com.dorlenex.oslc.app.jira_cloud.broker.nls.AuditEvents;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.core.jobs.Job;
import com.dorlenex.oslc.server.core.jobs.JobRunner;

public class JiraQuotaAuditor implements JobRunner {

	private final JiraQuotaRecorder[] recorders;

	/**
	 * With no recorders given, run does nothing.
	 */
	public JiraQuotaAuditor(JiraQuotaRecorder... recorders) {
		this.recorders = recorders;
	}

	@Override
	public void run(Job job) {
		for (JiraQuotaRecorder recorder : recorders) {
			recorder.consume((policy, apis) -> AuditStore.getInstance().store(AuditEvents.nearLimitPolicyApis(policy, apis, recorder.getName())));
		}
	}

}
