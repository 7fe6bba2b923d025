/*
 * Decides whether a scheduled job may run now. The check runs through the lock executor for the
 * job's id. It compares the job with the schedule and last run time cached by the ScheduleWatcher
 * singleton, and records the current time when it grants a run. Any exception counts as a refusal.
 */
package com.dorlenex.oslc.server.internal.core.jobs;

import com.dorlenex.oslc.server.concurrent.lock.LockExecutors;
import com.dorlenex.oslc.server.core.jobs.Job;

import java.util.Date;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Method to predicate whether or not a Job should be executed.
 *
 * @see {@link ScheduleWatcher} cluster cache.
 */
public class ClusterRunCondition implements Predicate<Job> {

   private static final Logger LOGGER = LoggerFactory.getLogger(ClusterRunCondition.class);

   @Override
   public boolean test(Job job) {
      try {
         // Doing the read and the update of the run time inside one executed call keeps two
         // callers from both seeing the old time while the lock is held.
         return LockExecutors.get(job.getId()).execute(() -> shouldRun(job));
      } catch (Exception e) {
         // Returning false means a job is skipped rather than run twice when the check cannot
         // finish.
         LOGGER.error("An error occurred while checking job {} execution cluster condition", job.getId(), e);
         return false;
      }
   }
   
   private boolean shouldRun(Job job) {
      // Check whether or not the schedule was changed in the meantime
      Optional<ScheduleCacheInfo> cacheInfo = ScheduleWatcher.getInstance().getScheduleCacheInfo(job);
      // With no cache entry there is nothing to compare, so the run is not refused here.
      if (cacheInfo.isPresent() && !cacheInfo.get().getSchedule().equals(job.getSchedule())) {
         logScheduleChanged(job);
         return false;
      }

      // Discard the execution if the job was already executed within the last minute
      final long lastExecutionTime = cacheInfo.map(ScheduleCacheInfo::getExecutionTime).orElse(0L);
      // A time of 0 means no run was recorded. Example: a run recorded 30,000 ms ago falls inside
      // the 60,000 ms window and is discarded, but one recorded 90,000 ms ago passes.
      if (lastExecutionTime > 0 && !isLongAgo(lastExecutionTime)) {
         logExecutionDiscarded(job, lastExecutionTime);
         return false;
      }

      // Set the job execution time to the cluster cache for the other JVMs
      ScheduleWatcher.getInstance().updateExecutionTime(job, System.currentTimeMillis());
      // The time is written before the job runs, so the window starts when the run is granted.
      logExecutionGranted(job, lastExecutionTime);
      return true;
   }
   
   private boolean isLongAgo(long time) {
      final long delay = TimeUnit.MINUTES.toMillis(1L);
      // The test is strictly greater, so a gap of exactly 60,000 ms still counts as recent.
      final boolean isLongAgo = (System.currentTimeMillis() - time) > delay;
      return isLongAgo;
   }

   private void logExecutionGranted(Job job, long lastExecutionTime) {
      if (LOGGER.isDebugEnabled()) {
         LOGGER.debug("Job {} execution is granted as its last execution was {}", job.getId(), timeToString(lastExecutionTime));
      } 
   }

   private void logExecutionDiscarded(Job job, long lastExecutionTime) {
      if (LOGGER.isDebugEnabled()) {
         LOGGER.debug("Job {} execution is discarded as it already executed at {}", job.getId(), timeToString(lastExecutionTime));
      } 
   }
   
   private void logScheduleChanged(Job job) {
      if (LOGGER.isDebugEnabled()) {
         LOGGER.debug("Job {} execution is discarded as the schedule was changed", job.getId());
      } 
   }
   
   private static String timeToString(long time) {
      return time <= 0 ? "<never>" : new Date(time).toString();
   }
   
}
