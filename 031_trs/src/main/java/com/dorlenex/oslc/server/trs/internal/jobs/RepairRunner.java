/*
 * Scheduled job body that starts a repair on each TRS feed in turn as the scheduler user, then
 * waits for that repair to finish before starting the next. A missing functional user ends the
 * whole run quietly. An interrupt stops the run and restores the thread's flag. Any other failure
 * on one feed is logged and audited, and the loop moves on to the next feed.
 */
package com.dorlenex.oslc.server.trs.internal.jobs;

import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.core.jobs.Job;
import com.dorlenex.oslc.server.core.jobs.JobRunner;
import com.dorlenex.oslc.server.trs.ConcurrentTrsProcessException;
import com.dorlenex.oslc.server.trs.MissingTrsFeedException;
import com.dorlenex.oslc.server.trs.MissingTrsFunctionalUserException;
import com.dorlenex.oslc.server.trs.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.model.TrsProcess;
import com.dorlenex.oslc.server.trs.model.TrsProcessStatus;
import com.dorlenex.oslc.server.trs.services.TrsFeedManager;

import java.util.Collections;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RepairRunner implements JobRunner {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(RepairRunner.class);
  
  private static final String JOB_USER = "scheduler"; //$NON-NLS-1$

  @Override
  public void run(Job job) {
    try {
      for (TrsFeed feed : TrsFeedManager.getInstance().getFeeds()) {
        repair(feed);
      }
    } catch (MissingTrsFunctionalUserException e) {
      LOGGER.debug("TRS repair is discarded as no TRS user is set"); //$NON-NLS-1$
    } catch (InterruptedException e) {
      LOGGER.error("TRS repair thread was interrupted", e); //$NON-NLS-1$
      // Restores the interrupt flag that sleep cleared when it threw, so the job framework can
      // still see the interrupt.
      Thread.currentThread().interrupt();
    }
  }
  
  private void repair(TrsFeed feed) throws MissingTrsFunctionalUserException, InterruptedException {
    Optional<TrsProcess> process = startRepair(feed);
    if (process.isPresent()) {
      waitForCompletion(feed, process.get());
    }
  }
  
  private Optional<TrsProcess> startRepair(TrsFeed feed) throws MissingTrsFunctionalUserException {
    try {
      return Optional.of(TrsFeedManager.getInstance().repair(feed.getIdentifier(), Collections.emptySet(), JOB_USER));
    } catch (MissingTrsFunctionalUserException e) {
      throw e;
    } catch (Exception e) {
      // A conflict with an already running process is logged at warn level without a stack trace.
      // Other failures are logged with their stack trace. Both cases are audited.
      if (e instanceof ConcurrentTrsProcessException) {
        LOGGER.warn("TRS repair for feed {} is discarded: {}", feed.getIdentifier(), e.getMessage()); //$NON-NLS-1$
      } else {
        LOGGER.error("An error occurred while repairing TRS feed: {}", feed.getIdentifier(), e); //$NON-NLS-1$
      }
      AuditStore.getInstance().store(AuditEvents.repairJobFailed(feed, JOB_USER, e.getMessage()));
      // do not propagate exception as it would cause the repair job to be stopped, and other TRS to not be checked
      return Optional.empty(); // try next TRS
    }
  }
  
  private void waitForCompletion(TrsFeed feed, TrsProcess process) throws InterruptedException {
    try {
      TrsProcessStatus status = process.getStatus();
      // Polls every 500 ms until the status leaves RUNNING, or until the status lookup returns
      // empty, which becomes null and ends the loop.
      while ((status != null) && "RUNNING".equals(status.getIdentifier())) { // $NON-NLS-1$
        Thread.sleep(500);
        status = TrsFeedManager.getInstance().fetchStatus(process.getIdentifier(), feed.getIdentifier()).orElse(null);
      }
    } catch (MissingTrsFeedException e) {
      LOGGER.error("An error occurred while repairing TRS feed: {}", feed.getIdentifier(), e); //$NON-NLS-1$
    }
  }


}
