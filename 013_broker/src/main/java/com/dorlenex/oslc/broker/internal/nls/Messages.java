/*
 * Holds the broker's localized texts as public String fields, one per message. An instance is
 * obtained through a MessagesProvider for the locales returned by Locales.getLocales() on each
 * getInstance call. Field names follow the class-and-condition pattern of Errors, so a raised
 * error can pair Errors.X with Messages.X, as StartupFilter does for its init and path errors.
 * None of the fields is assigned in this class; their values come from the instance the provider
 * returns.
 */
package com.dorlenex.oslc.broker.internal.nls;

import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.MessagesProvider;
import com.dorlenex.solstice.core.util.NLS;

/**
 * Repository of externalized messages for the of the application specific {@link com.dorlenex.oslc.server.OslcWebApplicationException}, labels, etc.
 */
public class Messages extends NLS {

	// Resources related messages
	public String TrsFeeds_PROCESS_DOMAIN;
	public String TrsFeeds_AM_RESOURCES;
	public String TrsFeeds_CM_RESOURCES;
	public String TrsFeeds_CONFIG_RESOURCES;
	public String TrsFeeds_QM_RESOURCES;
	public String TrsFeeds_RM_RESOURCES;
	public String TrsFeeds_SCM_RESOURCES;
	public String TrsFeeds_FEED_TITLE;
	public String TrsFeeds_FEED_DESCRIPTION;
	
	// Linking related messages
	public String LinkingEndpoint_ARTIFACT_UNAVAILABLE;
	public String LinkingEndpoint_FORBIDDEN_USER;
	public String DeleteLinkEndpoint_LINK_TO_DELETE_NOT_FOUND;
	public String LinkIndexQueries_NO_TARGET_URL;
	/**
	 * Common_NO_TARGET_FRIEND_DESCRIPTION is a companion text to Common_NO_TARGET_FRIEND, while
	 * most other fields are prefixed with a single class name.
	 */
	public String Common_NO_TARGET_FRIEND;
	public String Common_NO_TARGET_FRIEND_DESCRIPTION;
	public String LinkIndexQueries_NO_GC_FRIEND;
	public String LinkingEndpoint_CONTAINER_UNAVAILABLE;
	
	// User related messages
	public String BrokerOAuthApplication_NO_LOGIN_PAGE;
	
	// License related messages
	public String BrokerLicenseConfigurator_LICENSE_REQUEST_SUBJECT;
	/**
	 * The request body comes in three forms: this one, a trial variant and a renewal variant.
	 */
	public String BrokerLicenseConfigurator_LICENSE_REQUEST_BODY;
	public String BrokerLicenseConfigurator_LICENSE_REQUEST_BODY_TRIAL;
	public String BrokerLicenseConfigurator_LICENSE_REQUEST_BODY_RENEWAL;
	public String BrokerLicenseConfigurator_UNKNOWN_VERSION;
	public String BrokerLicenseConfigurator_FEEDBACK_BASE_NOT_INCLUDED;
	public String BrokerLicenseConfigurator_FEEDBACK_PRODUCTION;
	public String BrokerLicenseConfigurator_FEEDBACK_NOT_PRODUCTION;
	public String BrokerLicenseConfigurator_FEEDBACK_GC_INCLUDED;
	public String BrokerLicenseConfigurator_FEEDBACK_GC_NOT_INCLUDED;
	public String BrokerLicenseConfigurator_FEEDBACK_USER_COUNT_ACCEPTED;
	public String BrokerLicenseConfigurator_FEEDBACK_USER_COUNT_REJECTED;
	public String BrokerLicenseConfigurator_BANNER_USER_COUNT_REJECTED;
	
	// Support tools
	public String SupportToolsService_CATALINA_LOG_NOT_FOUND;
	public String SupportToolsService_LOGBACK_LOG_NOT_FOUND;
	public String SupportToolsService_LOGBACK_LOG_NOT_USED;
	public String SupportToolsService_LOG_FILES_NOT_FOUND;
	public String SupportToolsService_MISSING_FILES_HEADER;
	
	// General application messages
	public String StartupFilter_INVALID_REQUEST_PATH;
	public String StartupFilter_INIT_ERROR;
	
	// Audit events
	public String AuditEvents_SUPPORT_ZIP_DOWNLOADED;
	public String AuditEvents_APPLICATION_IS_INITIALIZED;
	
	/**
	 * Created once when the class loads and bound to Messages.class, so every getInstance call
	 * goes through this one provider.
	 */
	private static final MessagesProvider<Messages> PROVIDER = new MessagesProvider<>(Messages.class);
	
	/**
	 * The locales are looked up again on every call, so the texts returned match the locales
	 * current at the time of the call.
	 */
	public static Messages getInstance() {
		return PROVIDER.getInstance(Locales.getLocales());
	}

}
