package com.dorlenex.oslc.server.internal.core.jobs;

import com.dorlenex.oslc.server.core.jobs.JobSchedule;

import java.io.Serializable;

/**
 * This class store the important Job information to be used by all
 * ScheduleWatcher instances running into the cluster.
 */
public final class ScheduleCacheInfo implements Serializable {

   private static final long serialVersionUID = 4262456042723546437L;

   /**
    * Epoch milliseconds of the last granted run. 0 means no run since the schedule was last
    * changed, so the one-minute check never blocks it.
    */
   private final JobSchedule schedule;
   private final long executionTime;

   public ScheduleCacheInfo(JobSchedule schedule, long executionTime) {
      this.schedule = schedule;
      this.executionTime = executionTime;
   }

   public JobSchedule getSchedule() {
      return this.schedule;
   }

   public long getExecutionTime() {
      return this.executionTime;
   }
}
