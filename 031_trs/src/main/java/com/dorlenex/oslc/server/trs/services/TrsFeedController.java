/*
 * Runs maintenance work on one TRS feed's store (validation, repair, force update, rebuild) and
 * lets callers abort or conclude those processes and count members per project area. Every
 * operation goes through the synchronizer: read-mostly or staging work runs inside applyUnlock,
 * and work that changes the store runs inside applyLock. Validation writes into a staging store
 * named by an id, and commit later moves it into the live store, either at once in repair or when
 * conclude is called. Each operation records audit events and reports progress through a status
 * consumer, reporting failed on any Throwable. The per-feed process caches are created lazily on
 * first access.
 */
package com.dorlenex.oslc.server.trs.services;

import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.trs.internal.DateTimeUtils;
import com.dorlenex.oslc.server.trs.internal.TrsContext;
import com.dorlenex.oslc.server.trs.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.trs.internal.services.ResourceEventCount;
import com.dorlenex.oslc.server.trs.internal.services.TrsProcess;
import com.dorlenex.oslc.server.trs.internal.services.repair.ForceUpdateStore;
import com.dorlenex.oslc.server.trs.internal.services.repair.RebuildStore;
import com.dorlenex.oslc.server.trs.internal.services.repair.ValidateStore;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.ResourceEventStore;
import com.dorlenex.oslc.server.trs.store.StagingResourceEventStore;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;
import com.dorlenex.oslc.server.trs.store.TrsStoreSynchronizer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller of a TRS Feed.
 * <p>
 * A controller contains :
 *
 * <ul>
 * <li>a {@link TrsFeed} corresponding to the feed that should be controlled</li>
 * <li>a {@link TrsStoreSynchronizer} used for accessing a {@link TrsStore}</li>
 * </ul>
 */
public class TrsFeedController {

  private static final Logger LOGGER = LoggerFactory.getLogger(TrsFeedController.class);

  private final TrsFeed feed;
  private final TrsStoreSynchronizer synchronizer;
  private final TrackedResourceCollector collector;

  /**
   * Volatile so that the unsynchronized null check in the getter sees a cache published by another
   * thread; the field stays null until first requested.
   */
  private volatile Cache<String, TrsProcess> runningProcesses;
  private volatile Cache<String, TrsProcess> completedProcesses;

  /**
   * Build a Controller from a {@link TrsFeed}, a {@link TrsStoreSynchronizer} and a {@link TrackedResourceCollector}.
   * @param feed the feed
   * @param storeSynchronizer the store synchronizer
   * @param trackedResourceCollector the resource collector used during feed sync
   */
  public TrsFeedController(TrsFeed feed, TrsStoreSynchronizer storeSynchronizer, TrackedResourceCollector trackedResourceCollector) {
    this.feed = feed;
    this.synchronizer = storeSynchronizer;
    this.collector = trackedResourceCollector;
  }

  protected TrsStoreSynchronizer getStoreSynchronizer() {
    return synchronizer;
  }

  protected TrackedResourceCollector getTrackedResourceCollector() {
    return collector;
  }

  /**
   * Synchronized and re-checked so two threads that both saw null create only one cache; its name
   * embeds the feed identifier, giving each feed its own cache.
   */
  private synchronized void createRunningProcessesCache() {
    if (runningProcesses == null) {
      runningProcesses = Caches.trsRunningProcess("com.dorlenex.oslc.server.trs." + feed.getIdentifier() + ".process.running");
    }
  }

  /**
   * The lock is taken only while the cache is still missing; later calls return the volatile field
   * directly.
   */
  Cache<String, TrsProcess> getRunningProcesses() {
    if (runningProcesses == null) {
      createRunningProcessesCache();
    }
    return runningProcesses;
  }

  private synchronized void createCompletedProcessesCache() {
    if (completedProcesses == null) {
      completedProcesses = Caches.trsCompletedProcess("com.dorlenex.oslc.server.trs." + feed.getIdentifier() + ".process.completed");
    }
  }

  Cache<String, TrsProcess> getCompletedProcesses() {
    if (completedProcesses == null) {
      createCompletedProcessesCache();
    }
    return completedProcesses;
  }

  /**
   * Get the feed
   * @return a clone copy of the OSLC resource a copy of the {@link TrsFeed} controlled by the controller
   */
  public TrsFeed getFeed() {
    // Hands out a clone made by Resources.clone rather than the field itself.
    return Resources.clone(feed);
  }

  public ResourceEventStore getResourceEventStore() {
    return synchronizer.getResourceEventStore();
  }

  /**
   * The check runs through applyUnlock, the same path validate and repair use for their read and
   * staging phases, not the applyLock path used for writes.
   */
  public boolean isResourceExposed(ResourceSeed resourceSeed) throws TrsStoreException {
    return synchronizer.applyUnlock(store -> store.isResourceExposed(resourceSeed));
  }

  /**
   * With an empty scope every seed matches. Otherwise a seed matches when its project area is in
   * the scope, and a seed with no project area also matches: for scope {A}, a seed in A passes,
   * one in B fails, and one without an area passes.
   */
  private Predicate<ResourceSeed> getValidationScopePredicate(Set<String> projectAreasScope) {
      // no scope means all resources
    if (projectAreasScope.isEmpty()) {
      return seed -> true;
    }
    return seed -> seed.getProjectAreaId().map(projectAreasScope::contains).orElse(true);
  }

  /**
   * Validates the store against the collector into the staging store named stagingStoreId, without
   * committing it; conclude commits a completed VALIDATION process using its id as the staging id.
   */
  void validate(Set<String> projectAreasScope, TrsContext trsContext, String user, String stagingStoreId, Consumer<TrsProcess.Status> statusConsumer) {
    AuditStore audit = AuditStore.getInstance();
    // The context is narrowed only for a non-empty scope; an empty scope keeps the caller's
    // context, matching the accept-all predicate.
    TrsContext scopedTrsContext = projectAreasScope.isEmpty() ? trsContext : trsContext.newInstanceWith(projectAreasScope);
    Predicate<ResourceSeed> scope = getValidationScopePredicate(projectAreasScope);
    try {
      // Validation needs a computed base; if there is none the status is reported as failed and
      // nothing is audited.
      if (!synchronizer.applyUnlock(store -> store.getControl().isBaseComputed())) {
        LOGGER.info("Feed {} is not built, validation cannot run", feed.getTitle());
        statusConsumer.accept(TrsProcess.Status.failed());
        return;
      }
      synchronizer.applyUnlock(store -> {
        LOGGER.info("Validating {} project areas on feed {}...", projectAreasScope, feed.getTitle());
        audit.store(AuditEvents.validationTriggered(feed, scopedTrsContext, projectAreasScope, user));
        StagingResourceEventStore stagingStore = store.getStagingResourceEventStore(stagingStoreId);
        // Discards whatever the staging store already holds, so a reused staging id does not mix
        // results from an earlier run.
        stagingStore.discard();
        ResourceEventCount result = new ValidateStore(store, collector, feed, scopedTrsContext, scope, stagingStore, statusConsumer).call();
        LOGGER.info("Store validated on {}", DateTimeUtils.format(new Date()));
        audit.store(AuditEvents.validationCompleted(feed, scopedTrsContext, projectAreasScope, user, result));
        statusConsumer.accept(TrsProcess.Status.complete(result));
        return null;
      });
    } catch(Throwable e) {
      statusConsumer.accept(TrsProcess.Status.failed());
      LOGGER.error("Failed to validate TRS feed {} ", feed.getIdentifier(), e);
      audit.store(AuditEvents.validationFailed(feed, scopedTrsContext, projectAreasScope, user, e.getMessage()));
    }
  }

  /**
   * Same validation phase as validate, but any differences found are committed straight away under
   * the write lock instead of waiting for conclude.
   */
  void repair(Set<String> projectAreasScope, TrsContext trsContext, String user, String stagingStoreId, Consumer<TrsProcess.Status> statusConsumer) {
    AuditStore audit = AuditStore.getInstance();
    TrsContext scopedTrsContext = projectAreasScope.isEmpty() ? trsContext : trsContext.newInstanceWith(projectAreasScope);
    Predicate<ResourceSeed> scope = getValidationScopePredicate(projectAreasScope);
    try {
      if (!synchronizer.applyUnlock(store -> store.getControl().isBaseComputed())) {
        LOGGER.info("Feed {} is not built, building instead of repairing...", feed.getTitle());
        // With no base yet, a full rebuild runs instead, using the unscoped trsContext, so any
        // project area scope is ignored.
        rebuild(trsContext, user, statusConsumer);
        return;
      }
      ResourceEventCount result = synchronizer.applyUnlock(store -> {
        LOGGER.info("Repairing feed {}...", feed.getTitle());
        audit.store(AuditEvents.repairTriggered(feed, scopedTrsContext, projectAreasScope, user));
        StagingResourceEventStore stagingStore = store.getStagingResourceEventStore(stagingStoreId);
        stagingStore.discard();
        return new ValidateStore(store, collector, feed, scopedTrsContext, scope, stagingStore, statusConsumer).call();
      });
      LOGGER.debug("Feed {} validated", feed.getTitle());
      // Commits only when the count total is positive; with a total of 0 the store is left
      // untouched and the status goes straight to complete.
      if (result.getTotal() > 0) {
        // A running status carrying the counts is reported before the commit, since the commit
        // under applyLock can take time.
        statusConsumer.accept(TrsProcess.Status.running(result));
        synchronizer.applyLock(store -> {
          commit(store, stagingStoreId);
          return null;
        });
        LOGGER.info("Store repaired on {}", DateTimeUtils.format(new Date()));
      } else {
        LOGGER.info("Nothing to repair on store {}", feed.getTitle());
      }
      audit.store(AuditEvents.repairCompleted(feed, scopedTrsContext, projectAreasScope, user, result));
      statusConsumer.accept(TrsProcess.Status.complete(result));
    } catch(Throwable e) {
      statusConsumer.accept(TrsProcess.Status.failed());
      LOGGER.error("Failed to repair TRS feed {} ", feed.getIdentifier(), e);
      audit.store(AuditEvents.repairFailed(feed, scopedTrsContext, projectAreasScope, user, e.getMessage()));
    }
  }

  void forceUpdate(Set<String> projectAreasScope, TrsContext trsContext, String user, Consumer<TrsProcess.Status> statusConsumer) {
    AuditStore audit = AuditStore.getInstance();
    // Unlike validate and repair, the context is always narrowed here, even when the scope set is
    // empty.
    TrsContext scopedTrsContext = trsContext.newInstanceWith(projectAreasScope);
    try {
      if (!synchronizer.applyUnlock(store -> store.getControl().isBaseComputed())) {
        LOGGER.info("Feed {} is not built, force update cannot run", feed.getTitle());
        statusConsumer.accept(TrsProcess.Status.failed());
        return;
      }
      LOGGER.info("Force updating {} project areas on feed {}...", projectAreasScope, feed.getTitle());
      audit.store(AuditEvents.forceUpdateTriggered(feed, scopedTrsContext, projectAreasScope, user));
      // ForceUpdateStore works on the store directly under applyLock, so no staging store or later
      // conclude step is involved.
      ResourceEventCount result = synchronizer.applyLock(store -> new ForceUpdateStore(store, collector, feed, scopedTrsContext, statusConsumer).call());
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("Store force updated on {}", DateTimeUtils.format(new Date()));
      }
      audit.store(AuditEvents.forceUpdateCompleted(feed, scopedTrsContext, projectAreasScope, user, result));
      statusConsumer.accept(TrsProcess.Status.complete(result));
    } catch(Throwable e) {
      statusConsumer.accept(TrsProcess.Status.failed());
      LOGGER.error("Failed to force update TRS feed {} ", feed.getIdentifier(), e);
      audit.store(AuditEvents.forceUpdateFailed(feed, scopedTrsContext, projectAreasScope, user, e.getMessage()));
    }
  }

  /**
   * No base check is made: rebuild is the operation that computes the base, and the whole run
   * including audit and status stays inside applyLock.
   */
  void rebuild(TrsContext trsContext, String user, Consumer<TrsProcess.Status> statusConsumer) {
    AuditStore audit = AuditStore.getInstance();
    try {
      synchronizer.applyLock(store -> {
        LOGGER.info("Rebuilding feed {}...", feed.getTitle());
        audit.store(AuditEvents.rebuildTriggered(feed, trsContext, user));
        ResourceEventCount result = new RebuildStore(store, collector, feed, trsContext, statusConsumer).call();
        LOGGER.info("Store rebuilt on {}", DateTimeUtils.format(new Date()));
        audit.store(AuditEvents.rebuildCompleted(feed, trsContext, user, result));
        statusConsumer.accept(TrsProcess.Status.complete(result));
        // The exposed project areas cache is invalidated only after a successful rebuild; on
        // failure the catch block skips it.
        ExposedProjectAreasCache.getInstance().invalidateIfProcess(feed);
        return null;
      });
    } catch(Throwable e) {
      statusConsumer.accept(TrsProcess.Status.failed());
      LOGGER.error("Failed to rebuild TRS feed {} ", feed.getIdentifier(), e);
      audit.store(AuditEvents.rebuildFailed(feed, trsContext, user, e.getMessage()));
    }
  }

  /**
   * The caller supplies the store, and no lock is taken here.
   */
  void abort(TrsProcess process, String user, TrsStore store) throws TrsStoreException {
    // Only VALIDATION processes have a staging store, named by the process id, to drop.
    if (process.getType() == TrsProcess.Type.VALIDATION) {
      store.getStagingResourceEventStore(process.getId()).discard();
    }
    process.setStatus(TrsProcess.Status.aborted(user));
    LOGGER.info("{} {} process aborted on feed {} by user {}", process.getType(), process.getId(), feed.getIdentifier(), user);
    AuditStore.getInstance().store(AuditEvents.processAborted(process, feed, user));
  }

  /**
   * Only a COMPLETED status can be concluded; a null or any other status throws, and the resource
   * event count from the completed status is carried into the concluded status.
   */
  void conclude(TrsProcess process, String user, TrsStore store) throws TrsStoreException {
    TrsProcess.Status status = process.getStatus();
    if (status != null && status.getType() == TrsProcess.Status.Type.COMPLETED) {
      ResourceEventCount resourceEventCount = status.getResourceEventCount();
      if (process.getType() == TrsProcess.Type.VALIDATION) {
        // For validation, concluding is the step that commits the staged results, using the
        // process id as the staging store id.
        commit(store, process.getId());
      }
      process.setStatus(TrsProcess.Status.concluded(resourceEventCount, user));
      LOGGER.info("{} {} process concluded on feed {} by user {}", process.getType(), process.getId(), feed.getIdentifier(), user);
      AuditStore.getInstance().store(AuditEvents.processConcluded(process, feed, user));
    } else {
      throw new TrsStoreException(process.getId() + " process status is not completed");
    }
  }

  /**
   * Order matters: the staging store is committed first, then resource events are synchronized
   * from the updated store, and only then is the exposed project areas cache invalidated.
   */
  private void commit(TrsStore store, String stagingStoreId) throws TrsStoreException {
    LOGGER.debug("Getting staging store {} of feed {} and commit it", stagingStoreId, feed.getTitle());
    store.getStagingResourceEventStore(stagingStoreId).commit();
    LOGGER.debug("Commit for staging {} of feed {} done", stagingStoreId, feed.getTitle());
    store.synchronizeResourceEvents();
    LOGGER.debug("Events synchronized for feed {}", feed.getTitle());
    // Passes a clone of the feed from getFeed rather than the field.
    ExposedProjectAreasCache.getInstance().invalidateIfProcess(getFeed());
    LOGGER.debug("Invalidated ExposedProjectAreasCache for feed {}", feed.getTitle());
  }

  /**
   * Builds a count per project area: one per base member, plus one per CREATED change event and
   * minus one per DELETED change event, both taken after the base cutoff event.
   */
  Map<String, Long> getMembersCount(TrsStore store) throws TrsStoreException {
    LOGGER.debug("Counting members of feed {}", feed.getTitle());
    Map<String, Long> counting = new HashMap<>();
    TrsServiceControl control = store.getControl();
    // projectless members will go to this meaningless key in the map
    String projectlessKey = TrsFeedController.class.getName() + ":all";
    // base members
    store.collectBaseMembers(Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), resourceSeed -> {
      String projectAreaId = resourceSeed.getProjectAreaId().orElse(projectlessKey);
      counting.put(projectAreaId, counting.getOrDefault(projectAreaId, 0L) + 1L);
    });
    LOGGER.debug("Base members collected for feed {}", feed.getTitle());
    // added members
    store.collectChangeEventSeeds(Optional.ofNullable(control.getBaseCutoffEvent()), Optional.ofNullable(ResourceEvent.Type.CREATED),
            event -> {
      String projectAreaId = event.getResourceEvent().getResourceSeed().getProjectAreaId().orElse(projectlessKey);
      counting.put(projectAreaId, counting.getOrDefault(projectAreaId, 0L) + 1L);
    });
    LOGGER.debug("Creation events collected for feed {}", feed.getTitle());
    // removed members
    store.collectChangeEventSeeds(Optional.ofNullable(control.getBaseCutoffEvent()), Optional.ofNullable(ResourceEvent.Type.DELETED),
        event -> {
      String projectAreaId = event.getResourceEvent().getResourceSeed().getProjectAreaId().orElse(projectlessKey);
      long resources = counting.getOrDefault(projectAreaId, 0L);
      // Counts never go below zero: with 3 base members, 1 creation and 5 deletions in area A, the
      // count goes 4, 3, 2, 1, 0, and the fifth deletion is ignored.
      if (resources > 0) {
        counting.put(projectAreaId,resources - 1);
      }
    });
    LOGGER.debug("Deletion events collected for feed {}", feed.getTitle());
    LOGGER.debug("{} members of feed {} counted", counting, feed.getTitle());
    return counting;
  }

}
