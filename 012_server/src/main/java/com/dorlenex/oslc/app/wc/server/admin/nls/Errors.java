/*
 * Defines the error identifiers for the administration REST services. Each constant carries a
 * fixed integer id, and getValue passes it to formatValue under the OCWC-ADM prefix. toString
 * returns that same code, so printing a constant gives the code and not its name.
 */
package com.dorlenex.oslc.app.wc.server.admin.nls;

import com.dorlenex.oslc.server.OslcErrors;

/**
 * Oslc Administration service errors
 */
public enum Errors implements OslcErrors.ErrorId {
   AdminService_LICENSE_ACTIVATION_EXCEPTION(1),
   AdminService_LICENSE_GENERIC_ERROR(2),
   AdminService_LICENSE_MESSAGING_EXCEPTION(3),
   AdminService_LICENSE_NO_FILE_PART_FOUND(4),
   AdminService_MIGRATION_SERIALIZATION_ERROR(5),
   ConfigurationAdminService_CHECK_DEV_TOOLS_FORBIDDEN(6),
   ConfigurationAdminService_CHECK_DEV_TOOLS_ERROR(7),
   AdminService_CHECK_CONNECTIONS_ERROR(8),
   ConfigurationAdminService_WINDCHILL_FILTERS_ERROR(9),
   AdminService_ROLE_SETTING_ERROR(10),
   AdminService_LOCAL_CONTEXT_DELETION_ERROR(11),
   AdminService_OslcLocalConfiguration_POST_ERROR(12),
   AdminService_OslcLocalConfiguration_PUT_ERROR(13);

   private final int id;

   Errors(int id) {
      this.id = id;
   }

   static {
      // Runs once when the enum loads and hands every constant to the shared uniqueness check, so
      // a new constant must take an unused id, such as 14.
      OslcErrors.ErrorId.checkUniqueness(values());
   }

   /**
    * Get string representation of error id.
    *
    * @return string representation of error id
    */
   @Override
   public String getValue() {
      return formatValue("OCWC-ADM", id);
   }

   @Override
   public String toString() {
      return getValue();
   }
}
