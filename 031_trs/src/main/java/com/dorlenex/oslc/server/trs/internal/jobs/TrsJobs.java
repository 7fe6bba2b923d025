/*
 * Registers the nightly TRS repair job with the cluster job scheduler unless a job with the same
 * identifier already exists. The job runs RepairRunner and refuses fixed-delay schedules. Its
 * title, description and disabled-schedule warning are built from localized messages whenever its
 * config is requested.
 */
package com.dorlenex.oslc.server.trs.internal.jobs;

import com.dorlenex.oslc.server.core.jobs.Job;
import com.dorlenex.oslc.server.core.jobs.JobSchedule;
import com.dorlenex.oslc.server.core.jobs.JobScheduler;
import com.dorlenex.oslc.server.core.jobs.JobSchedulerException;
import com.dorlenex.oslc.server.core.jobs.Jobs;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.model.JobConfig;
import com.dorlenex.oslc.server.trs.internal.nls.Messages;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrsJobs {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(TrsJobs.class);
  
  public static final String REPAIR_ID = "com.dorlenex.oslc.server.trs.repair";
  
  public static void scheduleJobs() {
    scheduleNightlyRepairJob();
  }
  
  private static void scheduleNightlyRepairJob() {
    Function<String, Job> jobCreator = id -> {
      Job.Builder builder = JobScheduler.getInstance().clusterJob(id)
          .runner(new RepairRunner());
      // The config is computed from the job's current schedule each time the provider is called,
      // so the description and the disabled warning follow schedule changes.
      builder.configProvider(job -> {
        Messages messages = Messages.getInstance();
        JobConfig config = new JobConfig();
        config.setTitle(messages.TrsJobs_REPAIR_JOB_TITLE);
        config.setDescription(Jobs.getDescription(messages.TrsJobs_REPAIR_JOB_DESCRIPTION, job.getSchedule()));
        if (JobSchedule.Type.DISABLED == job.getSchedule().getType()) {
          config.setFeedback(Feedback.warning(messages.TrsJobs_REPAIR_JOB_FEEDBACK_DISABLED));
        }
        return config;
      });
      builder.scheduleValidator(Jobs.rejectFixedDelaySchedule()); // fixed delay schedule is not allowed for this job
      return builder.build();
    };
    // This default schedule only applies when the job is first registered, because scheduleJob
    // leaves an existing job and its schedule untouched.
    scheduleJob(REPAIR_ID, jobCreator, JobSchedule.atFixedRate(22, 0));
  }
  
  private static void scheduleJob(String id, Function<String, Job> jobCreator, JobSchedule defaultSchedule) {
    if (JobScheduler.getInstance().getJob(id).isPresent()) {
      return; // do not schedule if the job exists (already schedule)
    }
    // The job is built only after the existence check, so no builder or runner is created for a
    // job that is already registered.
    Job job = jobCreator.apply(id);
    try {
      JobScheduler.getInstance().schedule(job, defaultSchedule);
    } catch (JobSchedulerException e) {
      LOGGER.error("An error occurred while scheduling job {}", id, e);
    }
  }
  
  private TrsJobs() {
  }

}
