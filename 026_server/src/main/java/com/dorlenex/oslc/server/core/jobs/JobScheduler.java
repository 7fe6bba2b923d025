package com.dorlenex.oslc.server.core.jobs;

import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.core.DisposeManager;
import com.dorlenex.oslc.server.internal.core.jobs.ExecutorJobScheduler;
import com.dorlenex.oslc.server.internal.core.jobs.JobScheduleConfigStore;
import com.dorlenex.oslc.server.internal.core.jobs.ScheduleWatcher;
import com.dorlenex.oslc.server.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.model.JobConfig;
import com.dorlenex.oslc.server.model.JobScheduleConfig;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers and schedules jobs.
 */
public abstract class JobScheduler {

    private static final Logger LOGGER = LoggerFactory.getLogger(JobScheduler.class);

    /**
     * Written only under the class lock; DISPOSE_LISTENER reads it without that lock.
     */
    private static JobScheduler instance;

    /**
     * Reads the instance current at run time, not the one current when the listener was added.
     */
    private static final Runnable DISPOSE_LISTENER = () -> {
        if (instance != null) {
            instance.dispose();
        }
    };

    /**
     * @return the unique instance of a {@link JobScheduler}, never null.
     */
    public static synchronized JobScheduler getInstance() {
        if (instance == null) {
            instance = new ExecutorJobScheduler();
        }
        return instance;
    }

    /**
     * Sets the unique instance, disposing the previous one if any.
     */
    public static synchronized void setInstance(JobScheduler instance) {
        // reset previous instance if applicable
        DISPOSE_LISTENER.run();

        // setup new instance with dispose listener
        JobScheduler.instance = instance;
        LOGGER.debug("Setting JobScheduler implementation to {}", instance); //$NON-NLS-1$
        // Passing null clears the instance, and the next getInstance creates a new default
        // scheduler.
        if (instance != null) {
            DisposeManager.getInstance().add(DISPOSE_LISTENER);
        }
    }

    private final Map<String, Job> jobs;

    /**
     * Creates a new instance.
     */
    protected JobScheduler() {
        // Every access synchronizes on this map, so a plain HashMap is enough.
        this.jobs = new HashMap<>();
    }

    public final Job.Builder clusterJob(String jobId) {
        // localJob validates the id before the cluster flag is set.
        return localJob(jobId) // create a base local builder
            .cluster(); // but make it cluster
    }

    public final Job.Builder localJob(String jobId) {
        Strings.requireNonEmpty(jobId, "jobId must not be empty");
        Job.Builder builder = jobBuilder();
        return builder.id(jobId);
    }

    protected abstract Job.Builder jobBuilder();

    void register(Job job) {
        // The duplicate check and the put share one lock, so two jobs with the same id cannot both
        // register.
        synchronized (this.jobs) {
            if (this.jobs.containsKey(job.getId())) {
                throw new IllegalArgumentException("The job " + job.getId() + " already exists");
            }
            this.jobs.put(job.getId(), job);
        }
        ScheduleWatcher.getInstance().watch(job);
    }

    public Collection<Job> getJobs() {
        synchronized (this.jobs) {
            // Returns a copy, so callers iterate without holding the lock and never see later
            // changes.
            return new ArrayList<>(this.jobs.values());
        }
    }

    public Optional<Job> getJob(String id) {
        synchronized (this.jobs) {
            return Optional.ofNullable(this.jobs.get(id));
        }
    }

    /**
     * Schedules a job using its default schedule if no schedule is stored in server settings.
     * @param job the job to schedule, must not be null.
     * @param defaultSchedule the default job schedule.
     * @throws JobSchedulerException if the job could not be scheduled.
     * @throws NullPointerException if any argument is null.
     * @throws IllegalArgumentException if a cluster job defines a fixed delay schedule.
     */
    public final void schedule(Job job, JobSchedule defaultSchedule) throws JobSchedulerException {
        Objects.requireNonNull(job, "job must not be null");
        Objects.requireNonNull(defaultSchedule, "defaultSchedule must not be null");

        // sanity checks
        if (job.isCluster() && defaultSchedule.getType() == JobSchedule.Type.FIXED_DELAY) {
            throw new IllegalArgumentException("A cluster job cannot schedule with a fixed delay");
        }

        // Unscheduled first so a new schedule replaces the old one; a disabled schedule still
        // stops the previous run.
        unschedule(job);

        // this is the effective schedule that should be applied
        JobSchedule schedule = getSchedule(job, defaultSchedule);
        // Set even when disabled, so getSchedule and getConfig report the schedule actually in
        // effect.
        job.setSchedule(schedule);

        if (job.getSchedule().getType() == JobSchedule.Type.DISABLED) {
            // no need to do some scheduling that will never occur
            return;
        }

        try {
            doSchedule(job);
        } catch (RuntimeException e) {
            throw new JobSchedulerException("An error occurred while scheduling job " + job.getId(), e);
        }
    }

    private Optional<JobScheduleConfig> getStoredScheduleConfig(Job job) {
        try {
            return JobScheduleConfigStore.load(job.getId());
        } catch (Exception e) {
            LOGGER.error("An error occurred while reading job schedule {}", job.getId(), e); //$NON-NLS-1$
            return Optional.empty(); // fall back
        }
    }

    private JobSchedule getSchedule(Job job, JobSchedule defaultSchedule) {
        Optional<JobScheduleConfig> scheduleConfig = getStoredScheduleConfig(job);
        if (scheduleConfig.isPresent()) {
            // default schedule is overridden
            JobSchedule schedule = JobSchedule.of(scheduleConfig.get());
            LOGGER.debug("Scheduling Job {} with overridden settings ({})", job.getId(), schedule);
            return schedule;
        }

        // load default schedule
        LOGGER.debug("Scheduling Job {} with default settings ({})", job.getId(), defaultSchedule);
        return defaultSchedule;
    }

    /**
     * Returns the config to be displayed by the UI for the given job.
     * @param job a not null job.
     * @return the job config
     */
    public JobConfig getJobConfig(Job job) {
        JobConfig config = job.getConfig();
        // The stored config replaces the job's own schedule in the result; the time zone shown is
        // the server's default zone, named in the user's locale.
        getStoredScheduleConfig(job).ifPresent(config::setSchedule);
        config.getSchedule().setTimeZone(TimeZone.getDefault().getDisplayName(Locales.getLocale()));
        return config;
    }

    /**
     * Reschedules an existing job using the given schedule.
     * @param job the job to reschedule, must not be null, must be registered as part of this scheduler.
     * @param scheduleConfig the new job schedule.
     * @throws JobSchedulerException if the job could not be rescheduled.
     * @throws SettingStoreException if the new job schedule could not be saved.
     * @throws IllegalArgumentException if the schedule configuration is invalid or not accepted by the job.
     */
    public final void schedule(Job job, JobScheduleConfig scheduleConfig) throws JobSchedulerException, SettingStoreException {
        // Captured before any change, for the audit record.
        JobSchedule oldSchedule = job.getSchedule();
        JobSchedule schedule = JobSchedule.of(scheduleConfig); // validate configuration first
        job.validate(schedule); // then perform more business-oriented validation
        // Validated before storing, so rejected configs are never persisted. Stored before
        // scheduling because schedule(job, schedule) reloads the stored config and applies it over
        // the given one. If scheduling then fails, the stored config stays and no audit event is
        // written.
        JobScheduleConfigStore.store(job.getId(), scheduleConfig);
        ScheduleWatcher.getInstance().scheduleChanged(job.getId(), schedule);
        schedule(job, schedule); // applies the newly stored schedule
        AuditStore.getInstance().store(AuditEvents.jobScheduleChanged(job, oldSchedule, schedule));
    }

    /**
     * Schedules the given job.
     * @param job the job to schedule, not null.
     * @throws JobSchedulerException if this job could not be scheduled.
     */
    protected abstract void doSchedule(Job job) throws JobSchedulerException;

    /**
     * Unschedules the given job.
     * @param job the job to unschedule, never null.
     * @throws JobSchedulerException if the job could not be unscheduled.
     */
    private void unschedule(Job job) throws JobSchedulerException {
        LOGGER.debug("Unscheduling Job {}", job.getId()); //$NON-NLS-1$
        try {
            doUnschedule(job);
        } catch (RuntimeException e) {
            throw new JobSchedulerException("An error occurred while unscheduling job " + job.getId(), e);
        }
    }

    /**
     * Unschedules the given job.
     * This call does nothing if the job was not scheduled.
     * @param job the job to unschedule, never null.
     * @throws JobSchedulerException if the job could not be unscheduled.
     */
    protected abstract void doUnschedule(Job job) throws JobSchedulerException;

    /**
     * Disposes this scheduler, unscheduling and forgetting all registered jobs.
     */
    protected void dispose() {
        synchronized (this.jobs) {
            LOGGER.debug("Disposing JobScheduler and its {} scheduled jobs", this.jobs.size()); //$NON-NLS-1$
            // Each job's unschedule failure is logged, so one failure does not stop the others.
            // Clearing afterwards lets the same ids register again.
            this.jobs.values().forEach(this::dispose);
            this.jobs.clear();
        }
    }

    private void dispose(Job job) {
        try {
            unschedule(job);
        } catch (JobSchedulerException | RuntimeException e) {
            LOGGER.error("An error occurred while unscheduling job {}", job.getId(), e); //$NON-NLS-1$
        }
    }

}
