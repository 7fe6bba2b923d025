/*
 * Builds localized audit records for TRS activity: functional user changes and errors, rebase
 * triggers and results, validation, repair, force-update and rebuild runs, process abort or
 * conclusion, and feed corruption. Each factory fetches Messages for the current locales and uses
 * its strings both as the event name and as attribute keys, then reads values from the feed,
 * context, process or count objects it is given. Scoped operations share process, which returns an
 * unfinished builder holding feed, triggering user, functional user and project scope so the
 * triggered, completed and failed variants can append counts or a reason before building.
 */
package com.dorlenex.oslc.server.trs.internal.nls;

import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.trs.internal.TrsContext;
import com.dorlenex.oslc.server.trs.internal.services.Rebase;
import com.dorlenex.oslc.server.trs.internal.services.ResourceEventCount;
import com.dorlenex.oslc.server.trs.internal.services.TrsProcess;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.solstice.core.util.NLS;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Set;

public class AuditEvents {
  
  /**
   * Records a change of functional user as a single changed-value entry under the TRS user key,
   * holding the old and new identifiers as given.
   */
  public static AuditEvent functionalUserChange(String oldIdentifier, String newIdentifier) {
    Messages messages = Messages.getInstance();
    return AuditEvent.builder(messages.AuditEvents_EVENT_TRS_USER_UPDATED)
        .changedValue(messages.AuditEvents_ATTRIBUTE_TRS_USER, oldIdentifier, newIdentifier)
        .build();
  }

  /**
   * Only the feed domain and the caller's message text are kept; no user or project data is
   * attached.
   */
  public static AuditEvent functionalUserError(TrsFeed feed, String errorMessage) {
    Messages messages = Messages.getInstance();
    return AuditEvent.builder(messages.AuditEvents_EVENT_TRS_USER_ERROR)
        .attribute(messages.AuditEvents_ATTRIBUTE_FEED, feed.getDomain())
        .attribute(messages.AuditEvents_ATTRIBUTE_REASON, errorMessage)
        .build();
  }

  public static AuditEvent rebaseTriggeredForOutdated(TrsFeed feed) {
    Messages messages = Messages.getInstance();
    return rebaseTriggered(feed, messages.AuditEvents_REASON_OUTDATED);
  }

  /**
   * The count is wrapped in an Object array and bound into the too-many-events template, so the
   * reason text carries the number of events since the last rebase.
   */
  public static AuditEvent rebaseTriggeredForTooManyEvents(TrsFeed feed, long sincelastRebaseEventsCount) {
    Messages messages = Messages.getInstance();
    String reason = NLS.bind(messages.AuditEvents_REASON_TOO_MANY_EVENTS, new Object[] { sincelastRebaseEventsCount });
    return rebaseTriggered(feed, reason);
  }

  /**
   * Shared shape of both rebase triggers: event name, feed domain and an already localized reason.
   */
  private static AuditEvent rebaseTriggered(TrsFeed feed, String reason) {
    Messages messages = Messages.getInstance();
    return AuditEvent.builder(messages.AuditEvents_EVENT_REBASE_TRIGGERED)
        .attribute(messages.AuditEvents_ATTRIBUTE_FEED, feed.getDomain())
        .attribute(messages.AuditEvents_ATTRIBUTE_REASON, reason)
        .build();
  }

  /**
   * Combines two results: creation and deletion counts from the base computation, and the purge
   * outcome as total purged events, the order threshold and the threshold time as text.
   */
  public static AuditEvent rebaseCompleted(TrsFeed feed, ResourceEventCount baseResult, Rebase.ChangeLogPurgeResult purgeResult) {
    Messages messages = Messages.getInstance();
    // A new SimpleDateFormat per call keeps the instance unshared, since that class is not
    // thread-safe; it prints the time to the millisecond using the JVM default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    return AuditEvent.builder(messages.AuditEvents_EVENT_REBASE_COMPLETED)
        .attribute(messages.AuditEvents_ATTRIBUTE_FEED, feed.getDomain())
        .attribute(messages.AuditEvents_ATTRIBUTE_ADDED_RESOURCES, baseResult.getCreations())
        .attribute(messages.AuditEvents_ATTRIBUTE_REMOVED_RESOURCES, baseResult.getDeletions())
        .attribute(messages.AuditEvents_ATTRIBUTE_PURGED_EVENTS, purgeResult.getTotal())
        .attribute(messages.AuditEvents_ATTRIBUTE_PURGED_THRESHOLD_EVENT, purgeResult.getOrder())
        .attribute(messages.AuditEvents_ATTRIBUTE_PURGED_THRESHOLD_TIME, sdf.format(purgeResult.getTime()))
        .build();
  }

  /**
   * Starts an event for a scoped operation with feed domain, triggering user and the functional
   * user's identifier, then describes the project scope, and returns the builder unbuilt so
   * callers can add more attributes. The trsContext must hold a functional user, as its identifier
   * is read without a check.
   */
  private static AuditEvent.AuditEventBuilder process(String name, TrsFeed feed, TrsContext trsContext, Set<String> projectAreasScope, String user) {
    Messages messages = Messages.getInstance();
    AuditEvent.AuditEventBuilder builder = AuditEvent.builder(name)
        .attribute(messages.AuditEvents_ATTRIBUTE_FEED, feed.getDomain())
        .attribute(messages.AuditEvents_ATTRIBUTE_TRIGGERING_USER, user)
        .attribute(messages.AuditEvents_ATTRIBUTE_TRS_USER, trsContext.getFunctionalUser().getIdentifier());
    // An empty scope means the whole feed: the projects attribute becomes the all template bound
    // with the count of exposed areas, e.g. 12 exposed areas give that text with 12.
    if (projectAreasScope.isEmpty()) {
      String all = NLS.bind(messages.AuditEvents_VALUE_ALL, new Object[] { trsContext.getExposedProjectAreas().size() });
      builder.attribute(messages.AuditEvents_ATTRIBUTE_PROJECTS, all);
    } else if (trsContext.getExposedProjectAreas().size() > 5) {
      builder.attribute(messages.AuditEvents_ATTRIBUTE_PROJECTS, trsContext.getExposedProjectAreas().size());
    } else {
      trsContext.getExposedProjectAreas().forEach(projectArea -> builder.attribute(messages.AuditEvents_ATTRIBUTE_PROJECTS, projectArea.getTitle()));
    }
    return builder;
  }

  /**
   * Trigger events carry only the common scoped attributes.
   */
  public static AuditEvent validationTriggered(TrsFeed feed, TrsContext trsContext, Set<String> projectAreasScope, String user) {
    Messages messages = Messages.getInstance();
    return process(messages.AuditEvents_EVENT_VALIDATION_TRIGGERED, feed, trsContext, projectAreasScope, user).build();
  }

  /**
   * Completed validations add creation, deletion and modification counts from the result.
   */
  public static AuditEvent validationCompleted(TrsFeed feed, TrsContext trsContext, Set<String> projectAreasScope, String user, ResourceEventCount result) {
    Messages messages = Messages.getInstance();
    return process(messages.AuditEvents_EVENT_VALIDATION_COMPLETED, feed, trsContext, projectAreasScope, user)
        .attribute(messages.AuditEvents_ATTRIBUTE_ADDED_RESOURCES, result.getCreations())
        .attribute(messages.AuditEvents_ATTRIBUTE_REMOVED_RESOURCES, result.getDeletions())
        .attribute(messages.AuditEvents_ATTRIBUTE_MODIFIED_RESOURCES, result.getModifications()).build();
  }

  public static AuditEvent validationFailed(TrsFeed feed, TrsContext trsContext, Set<String> projectAreasScope, String user, String reason) {
    Messages messages = Messages.getInstance();
    return process(messages.AuditEvents_EVENT_VALIDATION_FAILED, feed, trsContext, projectAreasScope, user)
        .attribute(messages.AuditEvents_ATTRIBUTE_REASON, reason)
        .build();
  }

  public static AuditEvent repairTriggered(TrsFeed feed, TrsContext trsContext, Set<String> projectAreasScope, String user) {
    Messages messages = Messages.getInstance();
    return process(messages.AuditEvents_EVENT_REPAIR_TRIGGERED, feed, trsContext, projectAreasScope, user).build();
  }

  /**
   * Unlike repairFailed, which shares its event name, this takes no context, so the event lacks
   * functional user and project scope.
   */
  public static AuditEvent repairJobFailed(TrsFeed feed, String user, String reason) {
    Messages messages = Messages.getInstance();
    return AuditEvent.builder(messages.AuditEvents_EVENT_REPAIR_FAILED)
        .attribute(messages.AuditEvents_ATTRIBUTE_FEED, feed.getDomain())
        .attribute(messages.AuditEvents_ATTRIBUTE_TRIGGERING_USER, user)
        .attribute(messages.AuditEvents_ATTRIBUTE_REASON, reason)
        .build();
  }

  public static AuditEvent repairCompleted(TrsFeed feed, TrsContext trsContext, Set<String> projectAreasScope, String user, ResourceEventCount result) {
    Messages messages = Messages.getInstance();
    return process(messages.AuditEvents_EVENT_REPAIR_COMPLETED, feed, trsContext, projectAreasScope, user)
        .attribute(messages.AuditEvents_ATTRIBUTE_ADDED_RESOURCES, result.getCreations())
        .attribute(messages.AuditEvents_ATTRIBUTE_REMOVED_RESOURCES, result.getDeletions())
        .attribute(messages.AuditEvents_ATTRIBUTE_MODIFIED_RESOURCES, result.getModifications())
        .build();
  }

  public static AuditEvent repairFailed(TrsFeed feed, TrsContext trsContext, Set<String> projectAreasScope, String user, String reason) {
    Messages messages = Messages.getInstance();
    return process(messages.AuditEvents_EVENT_REPAIR_FAILED, feed, trsContext, projectAreasScope, user)
        .attribute(messages.AuditEvents_ATTRIBUTE_REASON, reason)
        .build();
  }

  public static AuditEvent forceUpdateTriggered(TrsFeed feed, TrsContext trsContext, Set<String> projectAreasScope, String user) {
    Messages messages = Messages.getInstance();
    return process(messages.AuditEvents_EVENT_FORCE_UPDATE_TRIGGERED, feed, trsContext, projectAreasScope, user).build();
  }

  public static AuditEvent forceUpdateCompleted(TrsFeed feed, TrsContext trsContext, Set<String> projectAreasScope, String user, ResourceEventCount result) {
    Messages messages = Messages.getInstance();
    // Only the modification count is recorded; creations and deletions in the result are not.
    return process(messages.AuditEvents_EVENT_FORCE_UPDATE_COMPLETED, feed, trsContext, projectAreasScope, user)
        .attribute(messages.AuditEvents_ATTRIBUTE_MODIFIED_RESOURCES, result.getModifications())
        .build();
  }

  public static AuditEvent forceUpdateFailed(TrsFeed feed, TrsContext trsContext, Set<String> projectAreasScope, String user, String reason) {
    Messages messages = Messages.getInstance();
    return process(messages.AuditEvents_EVENT_FORCE_UPDATE_FAILED, feed, trsContext, projectAreasScope, user)
        .attribute(messages.AuditEvents_ATTRIBUTE_REASON, reason)
        .build();
  }

  /**
   * Rebuilds always pass an empty scope, so their project attribute is always the all form with
   * the exposed-area count.
   */
  public static AuditEvent rebuildTriggered(TrsFeed feed, TrsContext trsContext, String user) {
    Messages messages = Messages.getInstance();
    return process(messages.AuditEvents_EVENT_REBUILD_TRIGGERED, feed, trsContext, Collections.emptySet(), user).build();
  }

  public static AuditEvent rebuildCompleted(TrsFeed feed, TrsContext trsContext, String user, ResourceEventCount result) {
    Messages messages = Messages.getInstance();
    // A rebuild's result is logged as its creation count under the plain resources key rather than
    // the added-resources key.
    return process(messages.AuditEvents_EVENT_REBUILD_COMPLETED, feed, trsContext, Collections.emptySet(), user)
        .attribute(messages.AuditEvents_ATTRIBUTE_RESOURCES, result.getCreations())
        .build();
  }

  public static AuditEvent rebuildFailed(TrsFeed feed, TrsContext trsContext, String user, String reason) {
    Messages messages = Messages.getInstance();
    return process(messages.AuditEvents_EVENT_REBUILD_FAILED, feed, trsContext, Collections.emptySet(), user)
        .attribute(messages.AuditEvents_ATTRIBUTE_REASON, reason)
        .build();
  }

  /**
   * Aborts record the process id and type with the triggering user but no counts.
   */
  public static AuditEvent processAborted(TrsProcess process, TrsFeed feed, String user) {
    Messages messages = Messages.getInstance();
    return AuditEvent.builder(messages.AuditEvents_PROCESS_ABORTED)
        .attribute(messages.AuditEvents_ATTRIBUTE_FEED, feed.getDomain())
        .attribute(messages.AuditEvents_ATTRIBUTE_PROCESS, process.getId())
        .attribute(messages.AuditEvents_ATTRIBUTE_PROCESS_TYPE, process.getType())
        .attribute(messages.AuditEvents_ATTRIBUTE_TRIGGERING_USER, user)
        .build();
  }

  /**
   * Counts come from the process status's event count, read three times; status and count must
   * both be non-null when this is called.
   */
  public static AuditEvent processConcluded(TrsProcess process, TrsFeed feed, String user) {
    Messages messages = Messages.getInstance();
    return AuditEvent.builder(messages.AuditEvents_PROCESS_CONCLUDED)
        .attribute(messages.AuditEvents_ATTRIBUTE_FEED, feed.getDomain())
        .attribute(messages.AuditEvents_ATTRIBUTE_PROCESS, process.getId())
        .attribute(messages.AuditEvents_ATTRIBUTE_PROCESS_TYPE, process.getType())
        .attribute(messages.AuditEvents_ATTRIBUTE_TRIGGERING_USER, user)
        .attribute(messages.AuditEvents_ATTRIBUTE_ADDED_RESOURCES, process.getStatus().getResourceEventCount().getCreations())
        .attribute(messages.AuditEvents_ATTRIBUTE_REMOVED_RESOURCES, process.getStatus().getResourceEventCount().getDeletions())
        .attribute(messages.AuditEvents_ATTRIBUTE_MODIFIED_RESOURCES, process.getStatus().getResourceEventCount().getModifications())
        .build();
  }

  /**
   * Corruption events take the domain URI directly rather than a feed, and order overflow is the
   * only reason routed into corrupted here.
   */
  public static AuditEvent corruptedForEventOverflow(URI domain) {
    Messages messages = Messages.getInstance();
    return corrupted(domain, messages.AuditEvents_REASON_ORDER_OVERFLOW);
  }

  private static AuditEvent corrupted(URI domain, String reason) {
    Messages messages = Messages.getInstance();
    return AuditEvent.builder(messages.AuditEvents_EVENT_TRS_CORRUPTED)
        .attribute(messages.AuditEvents_ATTRIBUTE_FEED, domain)
        .attribute(messages.AuditEvents_ATTRIBUTE_REASON, reason)
        .build();
  }
  
  private AuditEvents() {
    // Do not instantiate.
  }

}
