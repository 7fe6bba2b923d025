/*
 * A Job whose runnable wraps the user's JobRunner with a run condition and error logging, for a
 * scheduled executor that keeps its ScheduledFuture on the job. The Builder picks the condition:
 * the cluster check when the job is marked as a cluster job, otherwise one that always passes.
 */
package com.dorlenex.oslc.server.internal.core.jobs;

import com.dorlenex.oslc.server.core.jobs.Job;
import com.dorlenex.oslc.server.core.jobs.JobRunner;

import java.util.Objects;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ExecutorJob extends Job {

   private static final Logger LOGGER = LoggerFactory.getLogger(ExecutorJob.class);

   private final Predicate<Job> runCondition;
   private final JobRunner runner;

   private ScheduledFuture<?> future;

   private ExecutorJob(String id, Predicate<Job> runCondition, JobRunner runner) {
      super(id);
      this.runCondition = runCondition;
      this.runner = runner;
   }
   
   ScheduledFuture<?> getFuture() {
      return this.future;
   }
   
   void setFuture(ScheduledFuture<?> future) {
      this.future = future;
   }
   
   /**
    * The adapter receives the already wrapped runner, so anything it adds runs outside the
    * condition check and the catch.
    */
   Runnable createRunnable(UnaryOperator<JobRunner> runnerAdapter) {
      // Wrap the user JobRunner so that an error does not cancel the next runs of the ScheduledFuture.
      final JobRunner adaptedRunner = runnerAdapter.apply(job -> {
         try {
            if (runCondition.test(job)) {
               LOGGER.debug("Job {} started", getId());
               runner.run(job);
               LOGGER.debug("Job {} completed", getId());
            }
         } catch (Exception e) {
            LOGGER.error("Job {} failed with an unexpected error", getId(), e);
         }
      });
      // A null adapter result is rejected when the runnable is built, not later on the executor's
      // thread.
      Objects.requireNonNull(adaptedRunner, "null was returned by the JobRunner adapter function");

      // Return the runnable provided by the scheduler executor
      return () -> adaptedRunner.run(this);
   }
   
   @SuppressWarnings("synthetic-access")
   static class Builder extends Job.Builder {

      @Override
      protected Job createJob() {
         return new ExecutorJob(getId(), getRunCondition(), getRunner());
      }

      private Predicate<Job> getRunCondition() {
         return isCluster() ? new ClusterRunCondition() : job -> true;
      }

   }

}
