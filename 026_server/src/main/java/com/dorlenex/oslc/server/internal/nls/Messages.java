/*
 * Holds the server's message texts as one public String field per message, grouped by a prefix
 * before the underscore. One static provider, built from this class, returns instances through
 * getInstance, which passes the current locale list from Locales on each call. The fields are
 * never assigned in this class, so their values come only from whatever fills the instance the
 * provider returns. A field on an instance that was never filled reads as null.
 */
package com.dorlenex.oslc.server.internal.nls;

import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.MessagesProvider;
import com.dorlenex.solstice.core.util.NLS;

/**
 * Subclassing NLS with non-final instance fields, rather than static constants, lets each instance
 * carry its own set of texts. Because the fields are public and mutable, code holding an instance
 * can overwrite a message for anyone else reading that same instance.
 */
public class Messages extends NLS {

	/**
	 * Every field follows the Area_KEY naming form. Callers read each message by field name, so
	 * renaming or removing a field breaks each caller that refers to it.
	 */
	public String AuditEvents_EVENT_FRIEND_CREATED;
	public String AuditEvents_EVENT_FRIEND_DELETED;
	public String AuditEvents_EVENT_FRIEND_CHANGED;
	public String AuditEvents_EVENT_FRIEND_REHOSTING_TRIGGERED;
	public String AuditEvents_EVENT_FRIEND_REHOSTING_COMPLETED;
	
	/**
	 * These consumer event messages sit beside the friend events above, and this one carries the
	 * PROVISONAL spelling exactly as declared, so references must match that spelling.
	 */
	public String AuditEvents_EVENT_PROVISONAL_CONSUMER_CREATED;
	public String AuditEvents_EVENT_CONSUMER_CREATED;
	public String AuditEvents_EVENT_CONSUMER_DELETED;
	public String AuditEvents_EVENT_CONSUMER_CHANGED;
	
	public String AuditEvents_EVENT_SECURITY_CHANGED;
	
	public String AuditEvents_EVENT_JOB_SCHEDULE_CHANGED;
	
	/**
	 * These ATTRIBUTE_ entries are separate from the EVENT_ entries, so an event message and its
	 * attribute labels are looked up as independent fields.
	 */
	public String AuditEvents_ATTRIBUTE_CONSUMER_KEY;
	public String AuditEvents_ATTRIBUTE_CONSUMER_SECRET;
	public String AuditEvents_ATTRIBUTE_PROVISIONAL;
	public String AuditEvents_ATTRIBUTE_ROOT_SERVICES;
	public String AuditEvents_ATTRIBUTE_TRUSTED;
	
	public String AuditEvents_ATTRIBUTE_FUNCTIONAL_USER;
	public String AuditEvents_ATTRIBUTE_SHARING_COOKIE;
	public String AuditEvents_ATTRIBUTE_SHARED_COOKIE;
	public String AuditEvents_ATTRIBUTE_ADVANCED_LOGIN;
	public String AuditEvents_ATTRIBUTE_DEFAULT_TRUST_MANAGER;
	public String AuditEvents_ATTRIBUTE_OUTGOING;
	public String AuditEvents_ATTRIBUTE_INCOMING;
	public String AuditEvents_ATTRIBUTE_WHITELIST;
	public String AuditEvents_ATTRIBUTE_WHITELIST_FRIENDS;
	
	/**
	 * These two attribute fields belong with the JOB_SCHEDULE_CHANGED event above. A new
	 * job-related attribute needs its own field here, because nothing is derived from the event
	 * name.
	 */
	public String AuditEvents_ATTRIBUTE_JOB;
	public String AuditEvents_ATTRIBUTE_SCHEDULE;

	public String AbstractOAuthApplication_UNAUTHORIZED;
	
	/**
	 * DUPLICATE_CONSUMER_KEY has no matching _DESCRIPTION field, unlike several error messages
	 * further down, so it stands alone.
	 */
	public String ConsumerService_DUPLICATE_CONSUMER_KEY;
	public String ConsumerService_SUCCESS_CREATE;
	public String ConsumerService_SUCCESS_UPDATE;
	public String ConsumerService_SUCCESS_DELETE;
	
	public String ConsumerService_NO_FQDN;

	/**
	 * This is the first headline and description pair: the base field and its _DESCRIPTION twin
	 * are declared together and must both exist for code that reads both.
	 */
	public String FriendService_DUPLICATE_ROOT_SERVICES;
	public String FriendService_DUPLICATE_ROOT_SERVICES_DESCRIPTION;
    
    // OslcOAuthService messages
	public String OslcOAuthService_ERROR_MISSING_REQUEST_TOKEN;
	public String OslcOAuthService_ERROR_MISSING_REQUEST_TOKEN_DESCRIPTION;
	/**
	 * The UNKNOWN_REQUEST_TOKEN pair follows the same base-plus-_DESCRIPTION layout as
	 * MISSING_REQUEST_TOKEN just above.
	 */
	public String OslcOAuthService_ERROR_UNKNOWN_REQUEST_TOKEN;
	public String OslcOAuthService_ERROR_UNKNOWN_REQUEST_TOKEN_DESCRIPTION;
	public String OslcOAuthService_ERROR_AUTHORIZING;
	
    /**
     * These consumer errors are indented differently from their neighbours, but they are ordinary
     * instance fields like every other message.
     */
    public String OslcOAuthService_ERROR_UNKNOWN_CONSUMER;
    public String OslcOAuthService_ERROR_PROVISIONAL_CONSUMER;
	
	/* Client-side messages */
	public String OslcOAuthService_OAUTH_CALLBACK_WAIT_LOADING;
	public String OslcOAuthService_OAUTH_CALLBACK_CLOSE_REQUESTED;
	public String OslcOAuthService_OAUTH_CALLBACK_CLOSE_ERROR;
	public String OslcOAuthService_OAUTH_GENERIC_ERROR_TITLE;
	public String OslcOAuthService_OAUTH_GENERIC_ERROR_MESSAGE;
	
	/* Login UI */
	public String OslcOAuthService_LOGIN_CONNECT_TITLE;
	/**
	 * The LOGIN_ fields split each screen's text into title, description, button and label
	 * entries, so one localized screen needs every one of them filled.
	 */
	public String OslcOAuthService_LOGIN_CONNECT_DESCRIPTION;
	public String OslcOAuthService_LOGIN_CONNECT_OK_BUTTON;
	public String OslcOAuthService_LOGIN_CONNECT_CANCEL_BUTTON;
	public String OslcOAuthService_LOGIN_WELCOME_TITLE;
	public String OslcOAuthService_LOGIN_WELCOME_DESCRIPTION;
	public String OslcOAuthService_LOGIN_WELCOME_OK_BUTTON;
	public String OslcOAuthService_LOGIN_USER_NAME_LABEL;
	public String OslcOAuthService_LOGIN_PASSWORD_LABEL;
	public String OslcOAuthService_LOGIN_MESSAGE_AUTHORIZED;
	public String OslcOAuthService_LOGIN_MESSAGE_DENIED;

	/* Authorize Request Token UI */
	public String OslcOAuthService_AUTHORIZE_TITLE;
	/**
	 * The AUTHORIZE_ fields follow the same title, description and button split as the login
	 * entries, plus a separate callback description.
	 */
	public String OslcOAuthService_AUTHORIZE_DESCRIPTION;
	public String OslcOAuthService_AUTHORIZE_CALLBACK_DESCRIPTION;
	public String OslcOAuthService_AUTHORIZE_OK_BUTTON;
	public String OslcOAuthService_AUTHORIZE_CANCEL_BUTTON;

	public String OslcOAuthService_ERROR_INVALID_USER_PASSWORD;
	public String OslcOAuthService_ERROR_UNKNOWN_PROVISIONAL_CONSUMER;
	
	public String OslcOAuthService_CONSUMER_ALREADY_APPROVED_TITLE;
	public String OslcOAuthService_CONSUMER_ALREADY_APPROVED_MESSAGE;
	
	/* Approve provisional consumer UI */
	public String OslcOAuthService_APPROVE_CONSUMER_TITLE;
    /**
     * Here the APPROVE_CONSUMER_ group adds a heading and several LABEL_ entries on top of the
     * usual title and description.
     */
    public String OslcOAuthService_APPROVE_CONSUMER_HEADING;
    public String OslcOAuthService_APPROVE_CONSUMER_DESCRIPTION;
    public String OslcOAuthService_APPROVE_CONSUMER_LABEL_NAME;
    public String OslcOAuthService_APPROVE_CONSUMER_LABEL_KEY;
    public String OslcOAuthService_APPROVE_CONSUMER_LABEL_REQUESTED_AS;
    public String OslcOAuthService_APPROVE_CONSUMER_LABEL_REQUESTED_TRUSTED;
    public String OslcOAuthService_APPROVE_CONSUMER_LABEL_REQUESTED_UNTRUSTED;
    public String OslcOAuthService_APPROVE_CONSUMER_LABEL_TRUSTED;
    public String OslcOAuthService_APPROVE_CONSUMER_OK_BUTTON;
    public String OslcOAuthService_APPROVE_CONSUMER_CANCEL_BUTTON;
    public String OslcOAuthService_APPROVE_CONSUMER_MESSAGE_APPROVED;
    public String OslcOAuthService_APPROVE_CONSUMER_MESSAGE_REJECTED;

	/* Client-side messages */
	public String FriendService_SCHEME_MISMATCH_DESCRIPTION;
	/**
	 * In the FriendService scheme mismatch pair, the _DESCRIPTION field is declared before its
	 * base field, unlike most other pairs. Declaration order has no effect on lookup by name.
	 */
	public String FriendService_SCHEME_MISMATCH;
	public String FriendService_BAD_SYNTAX_ROOT_SERVICES;
	public String FriendService_BAD_SYNTAX_ROOT_SERVICES_DESCRIPTION;
	public String FriendService_RELATIVE_ROOT_SERVICES;
	public String FriendService_RELATIVE_ROOT_SERVICES_DESCRIPTION;
    public String FriendService_SUCCESS_CREATE;
    public String FriendService_SUCCESS_UPDATE;
    public String FriendService_SUCCESS_DELETE;
	public String FriendService_EMPTY_ROOTSERVICES_URI;

	/**
	 * This pair and the PROVISONAL_KEY_ERROR pair further down both use the
	 * RequestProvisionalConsumerKey prefix, so messages sharing a prefix are not always adjacent.
	 */
	public String RequestProvisionalConsumerKey_ERROR_NO_PROVISIONAL_KEY;
	public String RequestProvisionalConsumerKey_ERROR_NO_PROVISIONAL_KEY_DESCRIPTION;

	/**
	 * Each ValidateRootServices outcome comes as a base field plus a _DESCRIPTION field, giving
	 * five pairs and ten fields in this group.
	 */
	public String ValidateRootServices_ROOT_SERVICES_NOT_FOUND;
	public String ValidateRootServices_ROOT_SERVICES_NOT_FOUND_DESCRIPTION;
	public String ValidateRootServices_ROOT_SERVICES_NOT_AUTHENTICATED;
	public String ValidateRootServices_ROOT_SERVICES_NOT_AUTHENTICATED_DESCRIPTION;
	public String ValidateRootServices_ROOT_SERVICES_FORBIDDEN;
	public String ValidateRootServices_ROOT_SERVICES_FORBIDDEN_DESCRIPTION;
	public String ValidateRootServices_ROOT_SERVICES_INVALID;
	public String ValidateRootServices_ROOT_SERVICES_INVALID_DESCRIPTION;
	public String ValidateRootServices_LOCATION_MISMATCH;
	public String ValidateRootServices_LOCATION_MISMATCH_DESCRIPTION;

	public String RequestProvisionalConsumerKey_PROVISONAL_KEY_ERROR;
	public String RequestProvisionalConsumerKey_PROVISONAL_KEY_ERROR_DESCRIPTION;

	/**
	 * ValidateFriend mixes styles: only INVALID_FRIEND has a _DESCRIPTION partner, and the other
	 * three are single fields.
	 */
	public String ValidateFriend_INVALID_CONSUMER;
	public String ValidateFriend_INVALID_FRIEND;
	public String ValidateFriend_INVALID_FRIEND_DESCRIPTION;
	public String ValidateFriend_PUBLISHER_MISSING;
	public String ValidateFriend_PUBLISHER_MISMATCH;
	
	/* Remote error messages */
	public String OslcErrors_DESCRIPTION;
	/**
	 * The OslcErrors fields are fragments such as REQUEST, RESPONSE, WITH and CAUSE rather than
	 * full sentences.
	 */
	public String OslcErrors_REMOTE_RESPONSE;
	public String OslcErrors_REMOTE_COMMUNICATION;
	public String OslcErrors_SERVER_COMMUNICATION;
	public String OslcErrors_REQUEST;
	public String OslcErrors_RESPONSE;
	public String OslcErrors_WITH;
	public String OslcErrors_CAUSE;

	/* Remote request error messages */
	public String WebAppResourceRequest_CLIENT_WEB_GENERIC_ERROR;
	/**
	 * These WebAppResourceRequest entries are split across three places in this class, here and
	 * twice more below, all under the same prefix.
	 */
	public String WebAppResourceRequest_CLIENT_WEB_UNAUTHORIZED;
	public String WebAppResourceRequest_CLIENT_WEB_UNAUTHORIZED_TWO_LEGGED;
	public String WebAppResourceRequest_CLIENT_WEB_FORBIDDEN;
	public String WebAppResourceRequest_CLIENT_WEB_NOT_FOUND;
	public String WebAppResourceRequest_CLIENT_WEB_NOT_ACCEPTABLE;
	public String WebAppResourceRequest_UNKNOWN_HOST;
	public String WebAppResourceRequest_UNKNOWN_HOST_DESCRIPTION;
	public String WebAppResourceRequest_CONNECT_EXCEPTION;
	public String WebAppResourceRequest_CONNECT_EXCEPTION_DESCRIPTION;
	public String WebAppResourceRequest_NO_ROUTE_TO_HOST;
	public String WebAppResourceRequest_NO_ROUTE_TO_HOST_DESCRIPTION;
	public String WebAppResourceRequest_MISSING_FRIEND;
	public String WebAppResourceRequest_MISSING_FRIEND_DESCRIPTION;
	public String WebAppResourceRequest_CLIENT_FORBIDDEN_DESCRIPTION;

    /* Security configuration console messages */
    public String SecurityConfigurationService_SUCCESS_UPDATE;
    /**
     * The SecurityConfigurationService texts share the Area_KEY form, so a whitelist message is
     * read as SecurityConfigurationService_ followed by its key.
     */
    public String SecurityConfigurationService_BAD_SYNTAX_WHITELIST;
    public String SecurityConfigurationService_RELATIVE_WHITELIST;
    public String SecurityConfigurationService_WHITELIST_NON_REACHABLE;

    /* License server console messages */
    public String LicenseService_ERROR_UPLOADING_FILE;
    /**
     * The license texts use two prefixes, LicenseService and LicenseConfigurator, so they are
     * separate areas despite sitting in one block.
     */
    public String LicenseService_GET_ERROR_SETTING_STORE;
    public String LicenseService_POST_ERROR_SETTING_STORE;
    public String LicenseService_ERROR_READING_FILE;
    public String LicenseService_IMPORT_SUCCESS;
    public String LicenseService_IMPORT_WARNING;
    public String LicenseConfigurator_LICENSE_NOT_SET;
    public String LicenseConfigurator_LICENSE_PERMANENT;
    public String LicenseConfigurator_LICENSE_TIME_LIMITED;
    public String LicenseConfigurator_LICENSE_ABOUT_TO_EXPIRE;

    /**
     * Like every entry above it, this field is set only by whatever fills the instance returned by
     * getInstance.
     */
    public String WebAppResourceRequest_NOT_AN_RDF_RESOURCE;
    
    /**
     * REQUEST_TIMEOUT and its _DESCRIPTION entry are another base-plus-description pair, read as
     * two separate fields.
     */
    public String WebAppResourceRequest_REQUEST_TIMEOUT;
    public String WebAppResourceRequest_REQUEST_TIMEOUT_DESCRIPTION;

    /* FriendRehostigService */
    public String FriendRehostingService_NOT_IMPLEMENTED;
    /**
     * FriendRehostingService here is distinct from the FriendService_REHOSTING_ fields below, so a
     * lookup must use the exact prefix.
     */
    public String FriendRehostingService_PROCESS_NOT_FOUND;
    public String FriendRehostingService_PROCESS_CANNOT_BE_FOUND;
    public String FriendRehostingService_PROCESS_UNKNOWN_STATUS;
    public String FriendRehostingService_PREVIEWING;
    public String FriendRehostingService_PROCESS_RUNNING;
    public String FriendRehostingService_REHOST_CANNOT_START;
    public String FriendRehostingService_PROCESS_CANNOT_CONCLUDE;
    public String FriendRehostingService_CANNOT_RETRIEVE_LOG;
    
    /**
     * These FriendService entries continue the FriendService group begun much earlier. Prefixes
     * are kept even when fields are not adjacent.
     */
    public String FriendService_REHOSTING_PROCESS_UNDERGOING_FOR_UPDATE;
    public String FriendService_REHOSTING_PROCESS_UNDERGOING_UNKNOWN;
    public String FriendService_ROOT_SERVICES_OVERLAPPING;
    public String FriendService_REHOSTING_PROCESS_PREVIEW;
    
    
    /**
     * The trailing space after the DESCRIPTION declaration is harmless. Only the field name
     * matters to callers.
     */
    public String WebAppResourceRequest_AUTHORIZATION_LOOP;
    public String WebAppResourceRequest_AUTHORIZATION_LOOP_DESCRIPTION; 
    public String FriendService_REJECTING;
    
    public String FriendService_OFFLINE;
    public String FriendService_SSL_EXCEPTION;
    public String FriendService_DOWN;
    public String FriendService_UNEXPECTED_ERROR;
    
    /**
     * Jobs_ and JobSchedule_ are different prefixes with similar keys, so
     * Jobs_DESCRIPTION_FIXED_RATE and JobSchedule_FIXED_RATE_DESCRIPTION are two independent
     * fields.
     */
    public String Jobs_DESCRIPTION_FIXED_RATE;
    public String Jobs_DESCRIPTION_FIXED_DELAY;
    public String Jobs_DESCRIPTION_DISABLED;
    
    public String JobSchedule_FIXED_RATE_DESCRIPTION;
    public String JobSchedule_FIXED_DELAY_DESCRIPTION;
    public String JobSchedule_FIXED_DELAY_WITH_INITIAL_DESCRIPTION;
    public String JobSchedule_DISABLED_DESCRIPTION;
    
    /**
     * These four ContextParameters texts are single fields with no _DESCRIPTION partners.
     */
    public String ContextParameters_NOT_FOUND;
    public String ContextParameters_NOT_URI;
    public String ContextParameters_NOT_HTTP_URI;
    public String ContextParameters_NO_HOST_URI;
    
    public String ContextParameterVerifier_INVALID_PARAMETERS;
    
    public String GenerateProvisionalConsumer_TOO_MANY_PROVISIONAL_CONSUMERS;

    /**
     * SsrfGuard repeats NOT_HTTP_URI and NO_HOST_URI keys already used under ContextParameters.
     * Because the prefixes differ, they are still separate fields with separate values.
     */
    public String SsrfGuard_NOT_HTTP_URI;
    public String SsrfGuard_NO_HOST_URI;
    public String SsrfGuard_BLOCKED_HOST;
    
    // message provider
	private static final MessagesProvider<Messages> PROVIDER = new MessagesProvider<Messages>(Messages.class);
	
	/**
	 * Resolves the current locale list through Locales.getLocales on every call and hands it to
	 * the shared provider, so the instance returned depends on the locales in effect at the moment
	 * of the call. Callers should not cache the result across requests that may use different
	 * locales.
	 */
	public static Messages getInstance() {
		return PROVIDER.getInstance(Locales.getLocales());
	}
}
