/*
 * Numbered error identifiers for the broker. Each constant holds a fixed integer that getValue
 * renders through formatValue with the "JIRA-BRK" prefix, and toString returns the same text. The
 * static block passes every constant to checkUniqueness when the class initializes. These codes
 * are visible to users, so numbers should stay stable.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.nls;

import com.dorlenex.oslc.server.OslcErrors;

/**
 * Errors identifiers.
 */
public enum Errors implements OslcErrors.ErrorId {
   ProxyIconService_INVALID_ICON_LOCATION(1),
   ProxyIconService_SVG_PROCESSING_FAILED(2),
   JiraArtifactResolver_UNSUPPORTED_RESOURCE_TYPE(3),
   JiraClients_INVALID_TIME_ZONE(4),
   SearchVersionsEndpoint_GC_AWARENESS_NOT_AVAILABLE(5),
   SearchVersionsEndpoint_NOT_CONFIGURATION_ENABLED(6),
   QueryArtifacts_UNSUPPORTED_QUERY(7),
   JiraClients_NON_CONNECTED_CLOUD_ID(8),
   JiraClients_OAUTH_EXCHANGE_FAILURE(9),
   LoginDispatcherService_MISSING_OAUTH_CODE(10),
   LoginDispatcherService_EXPIRED_USER_BROKER_SESSION(11),
   LoginDispatcherService_USER_IDENTITY_FAILED(12),
   UserImpersonator_FAILED_USER_IMPERSONATION_QUERY(13),
   UserImpersonator_FAILED_USER_IMPERSONATION_PROCESS(14),
   AccessValidatorFilter_NO_USER_SESSION(15),
   AccessValidatorFilter_NO_DISPATCHER(16),
   ForgeLifecycleService_INVALID_SYSTEM_TOKEN(17),
   JiraClients_NON_CONNECTED_CLOUD_TOKEN(18),
   JiraClients_CLOUD_TOKEN_EXPIRED(19),
   Endpoint_PROJECT_NOT_FOUND(20),
   // 21 is currently unused
   JiraParameters_LOGBACK_FILE_DOES_NOT_EXIST(22),
   JiraParameters_LOGBACK_FILE_INVALID_EXTENSION(23),
   JiraOAuthApplication_NON_LOCAL_LOGIN_CALLBACK(24),
   ResolveGcDeliverablesEndpoint_DELIVERABLE_TYPE_MAPPING_ERROR(25),
   LoginDispatcherService_INVALID_OAUTH_STATE(26),
   ServiceProviderFactory_UNAVAILABLE_CONTAINER(27),
   ServiceProviderFactory_FAILED_CREATION(28),
   GetIssueTypesEndpoint_UNAVAILABLE_TYPES(29),

   /**
    * The lone semicolon ends the constant list so that fields and methods can follow, and the
    * trailing comma before it is legal.
    */
   ;

   /**
    * Software identifier as seen by end users.
    */
   private static final String IDENTIFIER = "JIRA-BRK";

   /**
    * The number that appears in the user-facing code, fixed per constant by its constructor
    * argument.
    */
   private final int id;

   private Errors(int id) {
      this.id = id;
   }

   public String getValue() {
      return formatValue(IDENTIFIER, id);
   }

   @Override
   public String toString() {
      return getValue();
   }

   static {
      // Static initializers run after all enum constants are built, so values() here already holds
      // every constant.
      OslcErrors.ErrorId.checkUniqueness(values());
   }
}
