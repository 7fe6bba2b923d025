package com.dorlenex.oslc.server.internal.core.jobs;

import com.dorlenex.oslc.core.util.Threads;
import com.dorlenex.oslc.server.core.jobs.Job;
import com.dorlenex.oslc.server.core.jobs.JobRunner;
import com.dorlenex.oslc.server.core.jobs.JobSchedule;
import com.dorlenex.oslc.server.core.jobs.JobScheduler;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link JobScheduler} implementation that relies on the java concurrent {@link ScheduledThreadPoolExecutor}.
 */
public class ExecutorJobScheduler extends JobScheduler {

    static final Logger LOGGER = LoggerFactory.getLogger(ExecutorJobScheduler.class);

    private final UnaryOperator<JobRunner> runnerAdapter;
    private final ScheduledThreadPoolExecutor service;

    /**
     * Creates a new scheduler instance.
     */
    public ExecutorJobScheduler() {
        this(UnaryOperator.identity());
    }

    /**
     * Creates a new scheduler instance.
     * <p>
     * The specified function is called to get an adapted JobRunner instance for the specified JobRunner instance.
     * @param runnerAdapter the function adapting each job runner
     */
    public ExecutorJobScheduler(UnaryOperator<JobRunner> runnerAdapter) {
        this.runnerAdapter = runnerAdapter;
        // With one thread, jobs never run concurrently: a long run delays every other job due at
        // the same time.
        this.service = new ScheduledThreadPoolExecutor(1, Threads.getThreadFactory());
        // Rescheduling cancels the old future; this removes it from the queue instead of leaving
        // it there until its delay expires.
        this.service.setRemoveOnCancelPolicy(true);
    }

    @Override
    protected Job.Builder jobBuilder() {
        return new ExecutorJob.Builder();
    }

    @Override
    protected void doSchedule(Job job) {
        // Only jobs made by jobBuilder() are accepted; any other Job type fails with
        // ClassCastException.
        ExecutorJob executorJob = (ExecutorJob) job;
        // create a runner adapted for the specified context
        Runnable runnable = executorJob.createRunnable(runnerAdapter);

        // and schedule it
        ScheduledFuture<?> future = doSchedule(runnable, job.getSchedule());
        // Kept so doUnschedule can cancel this exact run.
        executorJob.setFuture(future);
    }

    /**
     * Schedules the specified runnable with the specified schedule.
     */
    private ScheduledFuture<?> doSchedule(Runnable command, JobSchedule schedule) {
        if (schedule instanceof JobSchedule.FixedRateSchedule) {
            return scheduleAtFixedRate(command, (JobSchedule.FixedRateSchedule) schedule);
        }
        else if (schedule instanceof JobSchedule.FixedDelaySchedule) {
            return scheduleWithFixedDelay(command, (JobSchedule.FixedDelaySchedule) schedule);
        }
        else {
            throw new IllegalStateException("Unsupported type: " + schedule.getType());
        }
    }

    /**
     * Schedules the specified runnable every day at the specified schedule hour and minute.
     */
    private ScheduledFuture<?> scheduleAtFixedRate(Runnable command, JobSchedule.FixedRateSchedule schedule) {
        long initialDelay = getInitialDelay(schedule);
        // A fixed 24-hour period counts elapsed time, not clock time, so after a daylight-saving
        // change runs shift by an hour.
        long period = TimeUnit.DAYS.toMillis(1); // run every day
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Schedule for {}:{} will run initially on {}", schedule.getHour(), schedule.getMinute(), new Date(System.currentTimeMillis() + initialDelay));
        }
        return service.scheduleAtFixedRate(command, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the initial delay to apply to the specified schedule configuration.
     */
    private long getInitialDelay(JobSchedule.FixedRateSchedule schedule) {
        // get execution hour and minute
        Calendar now = Calendar.getInstance();
        // Today at the configured hour and minute, zero seconds, in the default time zone.
        Calendar scheduledTime = Calendar.getInstance();
        scheduledTime.set(Calendar.HOUR_OF_DAY, schedule.getHour());
        scheduledTime.set(Calendar.MINUTE, schedule.getMinute());
        scheduledTime.set(Calendar.SECOND, 0);
        scheduledTime.set(Calendar.MILLISECOND, 0);

        // test if current time is equal to scheduled time
        // in that case run right away
        if (now.get(Calendar.HOUR_OF_DAY) == scheduledTime.get(Calendar.HOUR_OF_DAY) && now.get(Calendar.MINUTE) == scheduledTime.get(Calendar.MINUTE)) {
            return 0;
        }

        // check if current date is after this time
        // in that case will be run tomorrow.
        long delay = scheduledTime.getTimeInMillis() - now.getTimeInMillis();
        // For example, a 01:30 schedule seen at 03:00 gives -1.5 h, and adding 24 h gives a first
        // run 22.5 h from now.
        if (delay < 0) {
            long oneDayInMilliseconds = TimeUnit.DAYS.toMillis(1);
            delay += oneDayInMilliseconds;
        }
        return delay;
    }

    /**
     * Schedules the specified runnable with the specified schedule time interval between each execution.
     */
    private ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, JobSchedule.FixedDelaySchedule schedule) {
        return service.scheduleWithFixedDelay(command, schedule.getInitialDelay(), schedule.getDelay(), schedule.getUnit());
    }

    @Override
    protected void doUnschedule(Job job) {
        ScheduledFuture<?> future = ((ExecutorJob) job).getFuture();
        if (future != null) {
            // Null when the job was never scheduled. false lets a run in progress finish.
            future.cancel(false);
        }
    }

    @Override
    protected void dispose() {
        super.dispose();
        // With the executor defaults, shutdown stops further periodic runs but lets a run in
        // progress complete.
        this.service.shutdown();
    }
}
