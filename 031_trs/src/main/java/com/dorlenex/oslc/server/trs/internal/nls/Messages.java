/*
 * Holds this module's localized texts as public String fields, each named after the class and key
 * that uses it, such as AuditEvents event names, attribute keys and reasons, plus TrsService,
 * TrsAdminService and TrsJobs texts. No field is assigned here; callers read them from the
 * instance getInstance returns, which a shared MessagesProvider picks for the locales
 * Locales.getLocales reports at call time. AuditEvents fetches that instance anew in every factory
 * method, so the locale in effect at that moment decides the wording of each audit event.
 */
package com.dorlenex.oslc.server.trs.internal.nls;

import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.MessagesProvider;
import com.dorlenex.solstice.core.util.NLS;

public class Messages extends NLS {

  // @formatter:off
  public String AuditEvents_EVENT_TRS_USER_UPDATED;
  /**
   * These and the field above, through PROCESS_CONCLUDED, are event names passed to
   * AuditEvent.builder; each factory in AuditEvents picks one.
   */
  public String AuditEvents_EVENT_TRS_USER_ERROR;
  public String AuditEvents_EVENT_TRS_CORRUPTED;
  public String AuditEvents_EVENT_REBASE_TRIGGERED;
  public String AuditEvents_EVENT_REBASE_COMPLETED;
  public String AuditEvents_EVENT_REBUILD_TRIGGERED;
  public String AuditEvents_EVENT_REBUILD_COMPLETED;
  public String AuditEvents_EVENT_REBUILD_FAILED;
  public String AuditEvents_EVENT_VALIDATION_TRIGGERED;
  public String AuditEvents_EVENT_VALIDATION_COMPLETED;
  public String AuditEvents_EVENT_VALIDATION_FAILED;
  public String AuditEvents_EVENT_FORCE_UPDATE_TRIGGERED;
  public String AuditEvents_EVENT_FORCE_UPDATE_COMPLETED;
  public String AuditEvents_EVENT_FORCE_UPDATE_FAILED;
  public String AuditEvents_EVENT_REPAIR_TRIGGERED;
  public String AuditEvents_EVENT_REPAIR_COMPLETED;
  public String AuditEvents_EVENT_REPAIR_FAILED;
  public String AuditEvents_PROCESS_ABORTED;
  public String AuditEvents_PROCESS_CONCLUDED;
  /**
   * Attribute keys set on audit event builders; PROJECTS may be set once per project title by
   * AuditEvents.process.
   */
  public String AuditEvents_ATTRIBUTE_ADDED_RESOURCES;
  public String AuditEvents_ATTRIBUTE_MODIFIED_RESOURCES;
  public String AuditEvents_ATTRIBUTE_PROCESS;
  public String AuditEvents_ATTRIBUTE_PROCESS_TYPE;
  public String AuditEvents_ATTRIBUTE_FEED;
  public String AuditEvents_ATTRIBUTE_PROJECT;
  public String AuditEvents_ATTRIBUTE_PROJECTS;
  public String AuditEvents_ATTRIBUTE_REASON;
  public String AuditEvents_ATTRIBUTE_REMOVED_RESOURCES;
  public String AuditEvents_ATTRIBUTE_PURGED_EVENTS;
  public String AuditEvents_ATTRIBUTE_PURGED_THRESHOLD_EVENT;
  public String AuditEvents_ATTRIBUTE_PURGED_THRESHOLD_TIME;
  public String AuditEvents_ATTRIBUTE_RESOURCES;
  public String AuditEvents_ATTRIBUTE_TRIGGERING_USER;
  public String AuditEvents_ATTRIBUTE_TRS_USER;
  /**
   * Reason texts; REASON_TOO_MANY_EVENTS is a template that AuditEvents binds with the event count
   * through NLS.bind.
   */
  public String AuditEvents_REASON_OUTDATED;
  public String AuditEvents_REASON_ORDER_OVERFLOW;
  public String AuditEvents_REASON_TOO_MANY_EVENTS;
  public String AuditEvents_REASON_USER_REMOVED;
  /**
   * Template bound with the number of exposed project areas when an operation covers the whole
   * feed.
   */
  public String AuditEvents_VALUE_ALL;
  /**
   * From here on the names match Errors constants where both exist, such as
   * TrsAdminService_FEED_NOT_FOUND.
   */
  public String TrsService_MISSING_PRECONDITIONS;
  public String TrsService_NOT_INITIALIZED_ERROR;
  public String TrsService_NOT_INITIALIZED_SCHEDULE;
  public String TrsService_NOT_INITIALIZED_CONTACT_ADVICE;
  public String TrsAdminService_FEED_NOT_FOUND;
  public String TrsAdminService_FUNCTIONAL_USER_NOT_FOUND;
  public String TrsAdminService_PROCESS_START_TIMEOUT;
  public String TrsAdminService_PROCESS_START_FAILED;
  public String TrsAdminService_EXISTING_PROCESS;
  public String TrsAdminService_PROCESS_NOT_FOUND;
  public String TrsAdminService_PROCESS_MANAGE_TIMEOUT;
  public String TrsAdminService_PROCESS_MANAGE_FAILED;
  public String TrsAdminService_STATUS_FETCH_FAILED;
  public String TrsAdminService_TRS_FUNCTIONAL_USER_FETCH_FAILED;
  public String TrsAdminService_TRS_FUNCTIONAL_USER_GONE;
  public String TrsAdminService_TRS_FUNCTIONAL_USER_NOT_FOUND;
  public String TrsAdminService_TRS_FUNCTIONAL_USER_REMOVE_FAILED;
  public String TrsAdminService_TRS_FUNCTIONAL_USER_SET_FAILED;
  public String TrsAdminService_TRS_FUNCTIONAL_USER_SET_USER_NOT_FOUND;
  public String TrsAdminService_TRS_PROJECT_AREA_FETCH_FAILED;
  public String TrsAdminService_TRS_PROJECT_AREA_FUNCTIONAL_USER_NOT_FOUND;
  public String TrsAdminService_FORCE_UPDATE_NOT_A_SINGLE_PROJECT;
  public String TrsAdminService_VALIDATE_MISSING_PROJECTS;
  public String TrsJobs_REPAIR_JOB_TITLE;
  public String TrsJobs_REPAIR_JOB_DESCRIPTION;
  public String TrsJobs_REPAIR_JOB_FEEDBACK_DISABLED;
  // @formatter:on

  private static final MessagesProvider<Messages> PROVIDER = new MessagesProvider<>(Messages.class);

  /**
   * The provider is shared by all callers; the locale list is read on each call rather than fixed
   * at class load.
   */
  public static Messages getInstance() {
    return PROVIDER.getInstance(Locales.getLocales());
  }

}
