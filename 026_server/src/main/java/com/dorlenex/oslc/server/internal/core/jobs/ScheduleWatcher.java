package com.dorlenex.oslc.server.internal.core.jobs;

import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.util.Threads;
import com.dorlenex.oslc.server.core.DisposeManager;
import com.dorlenex.oslc.server.core.jobs.Job;
import com.dorlenex.oslc.server.core.jobs.JobSchedule;
import com.dorlenex.oslc.server.core.jobs.JobScheduler;
import com.dorlenex.oslc.server.core.jobs.JobSchedulerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detects schedule changes for all watched jobs.
 */
public class ScheduleWatcher {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScheduleWatcher.class);

    private static ScheduleWatcher instance;

    private final Cache<String, ScheduleCacheInfo> schedulingCache;

    private final Set<Job> jobs;

    private ScheduledThreadPoolExecutor executorService;
    private ScheduledFuture<?> cacheWatcher;

    /**
     * Get the singleton instance of this class.
     */
    public static synchronized ScheduleWatcher getInstance() {
        if (instance == null) {
            instance = new ScheduleWatcher();
            // Registered once per instance. After disposal the field is null, so the next
            // getInstance() builds a fresh watcher with its own hook.
            DisposeManager.getInstance().add(() -> {
                if (instance != null) {
                    instance.dispose();
                }
                instance = null;
            } );
        }
        return instance;
    }
    
    private ScheduleWatcher() {
        schedulingCache = Caches.jobScheduler(this.getClass().getSimpleName());
        jobs = new HashSet<>();
    }

    /**
     * Watch the specified job.
     * @param job the job to watch, not null.
     */
    public synchronized void watch(Job job) {
        jobs.add(job);
        // Starts the periodic check on the first watched job only; later calls leave the running
        // executor alone.
        startWatchingCache();
        LOGGER.debug("Start watching job {}", job.getId());
    }

    /**
     * Inform that the specified job has been scheduled with the specified schedule.
     * @param jobId the identifier of the job scheduled
     * @param schedule the new schedule
     */
    public synchronized void scheduleChanged(String jobId, JobSchedule schedule) {
        // Publishes the new schedule so refresh() can compare it with each job's own schedule. The
        // execution time is reset to 0.
        schedulingCache.put(jobId, new ScheduleCacheInfo(schedule, 0L));
    }

    /**
     *  Stops watching for all job schedule changes and release any used resource.
     */
    private synchronized void dispose() {
        jobs.clear();
        stopWatchingCache();
    }

    /**
     * Start watching for cache updates (ie schedule changes)
     */
    private void startWatchingCache() {
        if (executorService == null) {
            LOGGER.debug("Start watching for job schedule changes");
            
            executorService = new ScheduledThreadPoolExecutor(1, Threads.getThreadFactory());
            executorService.setRemoveOnCancelPolicy(true);
            // The first pass runs one minute after start; each later pass starts five minutes
            // after the previous one ends.
            cacheWatcher = executorService.scheduleWithFixedDelay(this::refresh, 1L, 5L, TimeUnit.MINUTES);
        }
    }

    /**
     * Stop watching for cache updates
     */
    private void stopWatchingCache() {
        // Stops only when no job is watched; dispose() clears the set first, so there it always
        // stops.
        if (executorService != null && jobs.isEmpty()) {
            LOGGER.debug("Stop watching for job schedule changes");

            if (cacheWatcher != null) {
                cacheWatcher.cancel(false);
                cacheWatcher = null;
            }
            executorService.shutdown();
            executorService = null;
        }
    }
    
    /**
     * Refresh schedule of tracked jobs if changed
     */
    public void refresh() {
        Collection<Runnable> commands = new ArrayList<>();
        refreshFromCache(commands);
        
        // run the accumulated commands outside the synchronized block
        commands.forEach(Runnable::run);
    }

    /**
     * Update job schedules from the cache and collect commands to run to reflect these changes.
     */
    private synchronized void refreshFromCache(Collection<Runnable> commands) {
        jobs.forEach(job -> {
            ScheduleCacheInfo cacheInfo = getScheduleCacheInfo(job).orElse(null);
            // Jobs with no cache entry keep their schedule. The comparison relies on
            // JobSchedule.equals, so equal schedules never trigger a reschedule.
            if (cacheInfo != null && !job.getSchedule().equals(cacheInfo.getSchedule())) {
                // The current schedule is captured now, while the lock is held, for the log
                // message.
                reschedule(job, job.getSchedule(), cacheInfo.getSchedule(), commands);
            }
        });
    }

    /**
     * Reschedule the specified job with the specified schedule.
     */
    private void reschedule(Job job, JobSchedule oldSchedule, JobSchedule newSchedule, Collection<Runnable> commands) {
        commands.add(() -> {
            LOGGER.debug("Change of schedule detected for job {}: {} -> {}", job.getId(), oldSchedule, newSchedule);
            try {
                JobScheduler.getInstance().schedule(job, newSchedule);
            }
            catch (JobSchedulerException e) {
                // Nothing here updates the cache on failure; the error is only logged.
                LOGGER.error("An error occurred while rescheduling job {}, ", job.getId(), e);
            }
        });
    }

    /**
     * Get the last known schedule of the specified job.
     * @param job the job to look up
     * @return an optional schedule cache info, never null. Can be empty if nothing is known about the specified job.
     */
    synchronized Optional<ScheduleCacheInfo> getScheduleCacheInfo(Job job) {
        // Empty when the cache holds no entry for the job id.
        return Optional.ofNullable(schedulingCache.getIfPresent(job.getId()));
    }

    /**
     * Updates the information related to the execution of the specified job.
     */
    public synchronized void updateExecutionTime(Job job, long executionTime) {
        // Replaces the whole entry, pairing the time with the job's current schedule.
        ScheduleCacheInfo cacheInfo = new ScheduleCacheInfo(job.getSchedule(), executionTime);
        schedulingCache.put(job.getId(), cacheInfo);
    }
}
