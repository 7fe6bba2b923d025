/*
 * Registers an hourly quota-audit job with the shared job scheduler. A job creator wraps the given
 * JiraQuotaAuditor as runner and adds a config provider and a fixed-rate-rejecting validator. A
 * fixed-delay schedule is computed from the current UTC time, and the job is created and scheduled
 * only if no job with its id exists yet. Scheduling failures are logged and audited instead of
 * thrown.
 */
package com.dorlenex.oslc.app.jira_cloud.broker;

import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraQuotaAuditor;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.AuditEvents;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.core.jobs.Job;
import com.dorlenex.oslc.server.core.jobs.JobSchedule;
import com.dorlenex.oslc.server.core.jobs.JobScheduler;
import com.dorlenex.oslc.server.core.jobs.JobSchedulerException;
import com.dorlenex.oslc.server.core.jobs.Jobs;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.model.JobConfig;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraBrokerJobs {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraBrokerJobs.class);

    public static final String QUOTA_AUDITOR_ID = "com.dorlenex.oslc.app.jira_cloud.broker.quota.auditor";

    public static void scheduleJobs(JiraQuotaAuditor quotaAuditor) {
        schedule(quotaAuditor);
    }

    private static void schedule(JiraQuotaAuditor quotaAuditor) {
        // The job is only built once scheduleJob has confirmed the id is unused, so a repeated
        // call builds nothing.
        Function<String, Job> jobCreator = id -> {
            Job.Builder builder = JobScheduler.getInstance().localJob(id).runner(quotaAuditor);

            // job config
            builder.configProvider(job -> {
                JobConfig config = new JobConfig();
                Messages messages = Messages.getInstance();
                config.setTitle(messages.JiraBrokerJobs_QUOTA_AUDITOR_JOB_TITLE);
                config.setDescription(Jobs.getDescription(messages.JiraBrokerJobs_QUOTA_AUDITOR_JOB_DESCRIPTION, job.getSchedule()));
                if (JobSchedule.Type.DISABLED == job.getSchedule().getType()) {
                    config.setFeedback(Feedback.warning(messages.JiraBrokerJobs_QUOTA_AUDITOR_JOB_FEEDBACK_DISABLED));
                }
                return config;
            });

            // schedule
            builder.scheduleValidator(Jobs.rejectFixedRateSchedule());

            return builder.build();
        };

        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        // Targets minute one of the next hour: at 10:40:30 this gives 11:01:00, a delay of 1230 s;
        // at 10:00:30 it still gives 11:01:00, a delay of 3630 s.
        ZonedDateTime nextExecutionTime = now.withMinute(1).withSecond(0).withNano(0).plusHours(1);
        long initialDelay = now.until(nextExecutionTime, ChronoUnit.SECONDS);

        // After the first delayed run, the job repeats with 3600 seconds between runs.
        scheduleJob(
                QUOTA_AUDITOR_ID,
                jobCreator,
                JobSchedule.withFixedDelay(initialDelay, 3600, TimeUnit.SECONDS));
    }

    private static void scheduleJob(String id, Function<String, Job> jobCreator, JobSchedule defaultSchedule) {
        // A job already registered under this id is left untouched; repeated calls only log a
        // warning.
        if (JobScheduler.getInstance().getJob(id).isPresent()) {
            LOGGER.warn("job {} already scheduled", id);
            return;
        }
        Job job = jobCreator.apply(id);
        try {
            JobScheduler.getInstance().schedule(job, defaultSchedule);
        } catch (JobSchedulerException e) {
            LOGGER.error("An error occurred while scheduling job {}", id, e);
            AuditStore.getInstance().store(AuditEvents.failToScheduleJob(id, e));
        }
    }

    /**
     * Only static use is intended.
     */
    private JiraBrokerJobs() {
    }
}
