/*
 * Holds the localized strings used by the administration and checking services as public static
 * fields that are read directly, e.g. Messages.CheckingService_TIMEOUT. The static block calls
 * NLS.initializeMessages for this class when the class is first loaded, which is before any field
 * can be read. The private constructor keeps the class from being instantiated.
 */
package com.dorlenex.oslc.app.wc.server.admin.nls;

import com.dorlenex.solstice.core.util.NLS;

/**
 * Strings used in OSLC administration service
 */
public class Messages extends NLS {

   static {
      NLS.initializeMessages(Messages.class);
   }

   private Messages() {
      // no constructor required
   }

   /**
    * None of these fields has an initializer here, so their values come only from the
    * initialization in the static block. AdminService binds the configuration name as an argument
    * into the POST and PUT error strings.
    */
   public static String CheckingConfigurationJsp_FRIEND_UNREACHABLE;
   public static String CheckingConfigurationJsp_TRS_EVENT_QUEUE_DOWN;

   public static String ConfigurationService_FEATURE_NOT_GRANTED;
   public static String ConfigurationService_FEATURE_GRANTED;

   public static String ConfigurationImpl_MISSING_CONFIGURATION_PROPERTY;
   public static String ConfigurationImpl_UNRESOLVED_TRS_USER;

   public static String CheckingService_TIMEOUT_ON_FRIEND;
   public static String CheckingService_TIMEOUT_NOT_RETRIEVED_FROM_DATABASE;
   public static String CheckingService_TIMEOUT;
   public static String AdminService_CHECK_CONNECTIONS_ERROR;

   public static String AdminService_ROLE_SETTING_ERROR;
   public static String AdminService_OslcLocalConfiguration_NO_RIGHT;
   public static String AdminService_OslcLocalConfiguration_POST_ERROR;
   public static String AdminService_OslcLocalConfiguration_PUT_ERROR;

}
