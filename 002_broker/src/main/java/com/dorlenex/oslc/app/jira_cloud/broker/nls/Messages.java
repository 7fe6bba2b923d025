/*
 * A localized message bundle: each public String field holds one message, and none is assigned in
 * this class, so their values come through the MessagesProvider. getInstance resolves the bundle
 * for whatever Locales.getLocales returns at call time, so callers such as AuditEvents fetch it on
 * each call instead of keeping one copy. Some entries are plain titles and others are patterns
 * that are filled in with NLS.bind.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.nls;

import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.MessagesProvider;
import com.dorlenex.solstice.core.util.NLS;

public class Messages extends NLS {

   public String JiraResourceFactory_VERSION_SELECTION_DIALOG_LABEL;
   public String JiraResourceFactory_VERSION_SELECTION_DIALOG_TITLE;
   public String OslcRemoteLinks_UNNAMED_RESOURCE;
   public String SearchVersionsEndpoint_NOT_CONFIGURATION_ENABLED;
   public String SearchVersionsEndpoint_NOT_CONFIGURATION_ENABLED_DESCRIPTION;
   public String QueryArtifacts_UNSUPPORTED_QUERY;
   public String JiraClients_NON_CONNECTED_CLOUD;
   public String JiraClients_NON_CONNECTED_CLOUD_DESCRIPTION;
   public String JiraClients_CLOUD_TOKEN_EXPIRED;
   public String JiraClients_CLOUD_TOKEN_EXPIRED_DESCRIPTION;
   public String JiraGlobalConfigurationResolver_STEP_DELIVERABLE_FIELD_TITLE;
   public String JiraGlobalConfigurationResolver_STEP_OSLC_STANDARD_DESCRIPTION;
   public String JiraGlobalConfigurationResolver_STEP_CUSTOM_DELIVERABLE_TYPE_MAPPING;
   public String JiraGlobalConfigurationResolver_STEP_MAPPING_VALUE;
   public String JiraGlobalConfigurationResolver_STEP_LINK_TYPE_TITLE;
   public String JiraGlobalConfigurationResolver_STEP_RESOURCE_TYPE_TITLE;
   public String JiraGlobalConfigurationResolver_STEP_VERSION_TITLE;
   public String JiraGlobalConfigurationResolver_STEP_VERSION_DESCRIPTION;
   public String JiraGlobalConfigurationResolver_STEP_VERSION_DESCRIPTION_SINGLE;
   public String JiraGlobalConfigurationResolver_STEP_VERSION_VALUE_EMPTY;
   public String JiraGlobalConfigurationResolver_STEP_CONFIGURATION_TITLE;
   public String JiraGlobalConfigurationResolver_STEP_CONFIGURATION_DESCRIPTION;
   public String JiraGlobalConfigurationResolver_STEP_CONFIGURATION_VALUE_EMPTY;
   public String JiraGlobalConfigurationResolver_AFFECTS_VERSIONS;
   public String JiraGlobalConfigurationResolver_FIX_VERSIONS;
   public String JiraClients_OAUTH_EXCHANGE_FAILURE;
   public String LoginDispatcherService_MISSING_OAUTH_CODE;
   public String LoginDispatcherService_MISSING_OAUTH_CODE_DESCRIPTION;
   public String LoginDispatcherService_EXPIRED_USER_BROKER_SESSION;
   public String LoginDispatcherService_USER_IDENTITY_FAILED;
   public String UserImpersonator_FAILED_USER_IMPERSONATION_QUERY;
   public String UserImpersonator_FAILED_USER_IMPERSONATION_PROCESS;
   public String AuditEvents_FORGE_APP_INSTALLED;
   public String AuditEvents_UNAUTHORIZED_ACCESS;
   /**
    * Serves as both the attribute title written by unauthorizedAccess and the key that
    * getUnauthorizedAccessAccountId matches on, so an event built under one locale is not found
    * under another locale whose text differs.
    */
   public String AuditEvents_UNAUTHORIZED_ACCESS_ACCOUNT_ID;
   public String AuditEvents_UNAUTHORIZED_ACCESS_ACCESSIBLE_RESOURCES;
   /**
    * A pattern bound with two arguments, the policy and then the recorder.
    */
   public String AuditEvents_JIRA_POLICY_API_ABOVE_THRESHOLD_QUOTA;
   /**
    * Titles an attribute whose value is a "threshold/window" pair in minutes.
    */
   public String AuditEvents_JIRA_POLICY_ABOVE_THRESHOLD_WINDOW_MINUTE;
   public String AuditEvents_JIRA_POLICY_ABOVE_THRESHOLD_UTC_MINUTE;
   /**
    * Titles an attribute whose value is a "limit/window" pair in minutes.
    */
   public String AuditEvents_JIRA_POLICY_ABOVE_LIMIT_WINDOW_MINUTE;
   public String AuditEvents_JIRA_POLICY_ABOVE_LIMIT_UTC_MINUTE;
   /**
    * Titles either a "remaining/quota" pair or only the remaining count, depending on whether a
    * quota is known.
    */
   public String AuditEvents_JIRA_POLICY_ABOVE_THRESHOLD_FINAL_REMAINING_QUOTA;
   /**
    * One title shared by each of up to five top-API attributes on the same event.
    */
   public String AuditEvents_JIRA_POLICY_ABOVE_THRESHOLD_API;
   public String AuditEvents_FAILED_TO_SCHEDULE_JOB;
   public String AuditEvents_FAILED_TO_SCHEDULE_JOB_ID;
   /**
    * Titles either the exception message or, when that is empty, the exception's class name.
    */
   public String AuditEvents_FAILED_TO_SCHEDULE_JOB_CAUSE;
   public String JiraBrokerJobs_QUOTA_AUDITOR_JOB_TITLE;
   public String JiraBrokerJobs_QUOTA_AUDITOR_JOB_DESCRIPTION;
   public String JiraBrokerJobs_QUOTA_AUDITOR_JOB_FEEDBACK_DISABLED;
   public String JiraParameters_LOGBACK_FILE_DOES_NOT_EXIST;
   public String JiraParameters_LOGBACK_FILE_INVALID_EXTENSION;
   public String JiraOAuthApplication_NON_LOCAL_LOGIN_CALLBACK;
   public String ResolveGcDeliverablesEndpoint_STEP_OSLC_STANDARD_DESCRIPTION;
   public String ResolveGcDeliverablesEndpoint_STEP_CUSTOM_DELIVERABLE_TYPE_MAPPING;
   public String LoginDispatcherService_INVALID_OAUTH_STATE;
   public String ServiceProviderFactory_UNAVAILABLE_CONTAINER;
   public String ServiceProviderFactory_FAILED_CREATION;
   public String DelegatedUIService_UNAVAILABLE_TYPES;
   public String AuditEvents_CLOUD_ID_MISMATCH;
   public String AuditEvents_CLOUD_ID_EXPECTED;
   public String AuditEvents_CLOUD_ID_RECEIVED;
   public String JiraArtifactTypeDefaultsProvider_TEAM_MANAGED_CONTAINER_NAME;
   public String ServiceProviderFactory_WORK_ITEM;

   /**
    * A single provider for this class, keyed on Messages.class, through which every getInstance
    * call passes.
    */
   private static final MessagesProvider<Messages> PROVIDER = new MessagesProvider<>(Messages.class);

   /**
    * Returns the bundle for the current locale list, so two calls can return different instances
    * if the locales change between them.
    */
   public static Messages getInstance() {
      return PROVIDER.getInstance(Locales.getLocales());
   }
}
