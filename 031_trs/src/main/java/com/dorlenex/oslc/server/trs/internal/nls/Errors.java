/*
 * Enumerates the error identifiers this module hands to OslcErrors when building server errors,
 * each constant pairing a name with a fixed numeric id. getValue renders that id under a module
 * prefix through the inherited formatValue, and toString returns the same text. Ids follow no
 * declaration order and skip 9, 10, 17 and 18, so a new constant needs any number not already
 * taken.
 */
package com.dorlenex.oslc.server.trs.internal.nls;

import com.dorlenex.oslc.server.OslcErrors;

public enum Errors implements OslcErrors.ErrorId {

  FileLockSynchronizer_CREATION_FAILED(1),
  FileLockSynchronizer_DELETION_ERROR(2),
  TrsService_RUN_SYNC_ERROR(3),
  TrsService_CHECK_CORRUPTION_ERROR(4),
  TrsService_INVALID_PAGE_SIZE(5),
  TrsService_BASE_NOT_COMPUTED(6),
  FileLockSynchronizer_CREATION_EXCEPTION(7),
  TrsAdminService_REBUILD_FAILED(8),
  TrsAdminService_TRS_FUNCTIONAL_USER_FETCH_FAILED(11),
  TrsAdminService_TRS_FUNCTIONAL_USER_NOT_FOUND(12),
  TrsAdminService_TRS_FUNCTIONAL_USER_GONE(13),
  TrsAdminService_TRS_FUNCTIONAL_USER_SET_USER_NOT_FOUND(14),
  TrsAdminService_TRS_FUNCTIONAL_USER_SET_FAILED(15),
  TrsAdminService_TRS_FUNCTIONAL_USER_REMOVE_FAILED(16),
  TrsAdminService_TRS_PROJECT_AREA_FETCH_FAILED(19),
  TrsAdminService_TRS_PROJECT_AREA_FUNCTIONAL_USER_NOT_FOUND(20),
  TrsAdminService_FEED_NOT_FOUND(21),
  TrsFeedManager_NO_INSTANCE_AVAILABLE(22),
  TrsService_MISSING_PRECONDITIONS(23),
  TrsService_DOWNLOAD_TRS_FAILED(24),
  DownloadFeed_CANNOT_ADD_ZIP_ENTRY(25),
  TrsAdminService_EXISTING_PROCESS(26),
  TrsAdminService_PROCESS_START_FAILED(27),
  TrsAdminService_PROCESS_NOT_FOUND(28),
  TrsAdminService_FUNCTIONAL_USER_NOT_FOUND(29),
  TrsAdminService_PROCESS_START_TIMEOUT(30),
  TrsAdminService_PROCESS_MANAGE_TIMEOUT(31),
  TrsAdminService_PROCESS_MANAGE_FAILED(32),
  TrsAdminService_STATUS_FETCH_FAILED(33),
  TrsAdminService_TRS_FEED_PROJECT_AREA_FUNCTIONAL_USER_NOT_FOUND(34),
  TrsAdminService_TRS_FEED_PROJECT_AREA_FETCH_FAILED(35),
  TrsAdminService_FORCE_UPDATE_NOT_A_SINGLE_PROJECT(36),
  TrsAdminService_VALIDATE_MISSING_PROJECTS(37);

  static {
    // Enum static blocks run after every constant is built, so values() here holds the full set
    // for the uniqueness check.
    OslcErrors.ErrorId.checkUniqueness(values());
  }

  private final int id;

  Errors(int id) {
    this.id = id;
  }

  @Override
  public String getValue() {
    return formatValue("OCFD-TRS", id); //$NON-NLS-1$
  }

  @Override
  public String toString() {
    // Makes logs and string concatenation show the formatted code instead of the constant name.
    return getValue();
  }

}
