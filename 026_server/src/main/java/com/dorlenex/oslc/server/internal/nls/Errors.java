package com.dorlenex.oslc.server.internal.nls;

import com.dorlenex.oslc.server.OslcErrors;

/**
 * Error identifiers reported by the server. Each constant carries a numeric id that getValue turns
 * into a code together with the fixed "OCFD-SRV" prefix. Ids do not have to be contiguous: 9, 10,
 * 21, 37 and 40 are not used here. A new constant needs an id that no other constant holds,
 * because the static block below checks all ids together. Constant names follow an Owner_CONDITION
 * pattern, and the javadoc on each constant describes the condition.
 */
public enum Errors implements OslcErrors.ErrorId {

	/** Context parameters are missing or wrong.
	    Message gives a details of the problem. */
	ContextParameters_NOT_FOUND(1),

	/** Request parameter or header missing.
	    Message gives a details of the problem. */
	RequestParameters_NOT_FOUND(2),

	/** Invalid OService query.
	    Message gives a details of the problem. */
	RequestParameters_INVALID_QUERY(3),

	/** Storage error getting friend(s).
	    Message gives a details of the problem. */
	FriendProviderImpl_STORE_ERROR(4),

	/** Parameter key not found in resource bundle
	    Message gives a details of the problem.  */
	AbstractResourceBundleProvider_LOAD_ERROR(5),

	/** Invalid JSON style document in request.
	     Message gives a details of the problem. */
	JsonResourceBundleAggregator_INVALID_JSON_FOR_REQUEST(6),

	/** Unexpected content found while parsing JSON document.
	 	Message gives a details of the problem. */
	JsonResourceBundleAggregator_UNEXPECTED_CONTENT(7),

	/** Internal error getting OAuth singleton instance.
	    Message gives a details of the problem. */
	OAuthServer_SINGLETON_UNDEFINED(8),

	/** Permission needed to administrate the OAuth server.
	    Message gives a details of the problem. */
	OAuthServer_ADMINISTRATOR_PERMISSION(11),

	/** Another consumer already exists with this key.
	     Message gives a details of the problem. */
	ConsumerService_DUPLICATE_CONSUMER_KEY(12),

	/** Store error adding consumer.
	     Message gives a details of the problem. */
	ConsumerService_STORE_ADD(13),

	/** Consumer identifier mismatch between parameter and updated instance.
	     Message gives a details of the problem. */
	ConsumerService_IDENTIFIER_MISMATCH(14),

	/** Consumer key is immutable and cannot be updated.
	     Message gives a details of the problem. */
	ConsumerService_CONSUMER_KEY_IMMUTABLE(15),

	/** Store error updating consumer.
	     Message gives a details of the problem. */
	ConsumerService_STORE_UPDATE(16),

	/** Store error removing consumer.
	     Message gives a details of the problem. */
	ConsumerService_STORE_REMOVE(17),

	/** Consumer not found.
	     Message gives a details of the problem. */
	ConsumerService_CONSUMER_NOT_FOUND(18),

	/** Consumer property not found.
	     Message gives a details of the problem. */
	ConsumerService_PROPERTY_NOT_FOUND(19),

	/** Store error reading consumer.
	     Message gives a details of the problem. */
	ConsumerService_STORE_READ(20),

	/** Each server must publish in conformance with only one scheme (http: or https:).
	     Message gives a details of the problem. */
	FriendService_SCHEME_MISMATCH(22),

	/** A friend with the same root services URI already exists.
	     Message gives a details of the problem. */
	FriendService_DUPLICATE_ROOT_SERVICES(23),

	/** Store error adding friend.
	     Message gives a details of the problem. */
	FriendService_STORE_ADD(24),

	/** Invalid string format for identifier of friend.
	     Message gives a details of the problem. */
	FriendService_INVALID_IDENTIFIER(25),

	/** Another friend already exists with this identifier.
	     Message gives a details of the problem. */
	FriendService_DUPLICATE_IDENTIFIER(26),

	/** An obtained provisional consumer key is not valid.
	     Message gives a details of the problem. */
	RequestProvisionalConsumerKey_ERROR_NO_PROVISIONAL_KEY(27),

	/** Provided and stored friend have different identifiers.
	     Message gives a details of the problem. */
	FriendService_IDENTIFIER_MISMATCH(28),

	/** Root services URI are immutable and cannot be updated.
	     Message gives a details of the problem. */
	FriendService_ROOT_SERVICES_IMMUTABLE(29),

	/** Store error updating friend.
	     Message gives a details of the problem. */
	FriendService_STORE_UPDATE(30),

	/** Store error removing friend.
	     Message gives a details of the problem. */
	FriendService_STORE_REMOVE(31),

	/** Friend not found.
	     Message gives a details of the problem. */
	FriendService_FRIEND_NOT_FOUND(32),

	/** Must define friend URI property.
	     Message gives a details of the problem. */
	FriendService_URI_PROPERTY_UNDEFINED(33),

	/** Store error reading friend.
	     Message gives a details of the problem. */
	FriendService_STORE_READ(34),

	/** Unexpected error accessing the friend's Root Services.
	     Message gives a details of the problem. */
	ValidateRootServices_ROOT_SERVICES_INVALID(35),

	/** Unable to connect to OSLC server.  Not an OSLC server.
	     Message gives a details of the problem. */
	ValidateFriend_INVALID_FRIEND(36),

	/** Unknown request token.
         Message gives a details of the problem. */
	OslcOAuthService_ERROR_UNKNOWN_REQUEST_TOKEN(38),

	/** Provisional consumer cannot be used for two-legged authentication.
         Message gives a details of the problem. */
	OslcOAuthService_ERROR_PROVISIONAL_CONSUMER(39),

	/** Unexpected error accessing the OSLC resource.
         Message gives a details of the problem. */
	WebAppResourceRequest_GENERIC_ERROR(41),

	/** Client request generic error at Root Services.
		 Message gives a details of the problem. */
	WebAppResourceRequest_CLIENT_GENERIC_ERROR(42),

	/** Connection exception while accessing resource.
		The friend may be down or not be an OSLC instance.
		Message gives a details of the problem. */
	WebAppResourceRequest_CONNECT_EXCEPTION(43),

	/** Bad request at HTTP level for Root Services.
		 Message gives a details of the problem. */
	WebAppResourceRequest_CLIENT_BAD_REQUEST(44),

	/** HTTP Forbidden error at Root Services.
		 Message gives a details of the problem. */
	WebAppResourceRequest_CLIENT_FORBIDDEN(45),

	/** Cannot generate URL for interactive rendering of resource.
		 No URL found for the resource type.
		 Message gives a details of the problem. */
	ProxyService_RESOURCE_URL_UNDEFINED(46),

	/** Cannot generate URL for compact rendering of resource.
		 No URL found for the provider type.
		 Message gives a details of the problem. */
	ProxyService_COMPACT_URL_UNDEFINED(47),

	/** Cannot generate URL for provider view of friend.
		 No URL found for the friend provider.
		 Message gives a details of the problem. */
	ProxyService_PROVIDER_URL_UNDEFINED(48),

	/** Cannot generate URL for updating resource.
		 No URL found for context parameters.
		 Message gives a details of the problem. */
	ProxyService_UPDATE_URL_UNDEFINED(49),

	/** Cannot update resource.
		 No entity (RDF/XML content) found in context parameters.
		 Message gives a details of the problem. */
	ProxyService_UPDATE_ENTITY_UNDEFINED(50),

	/** Cannot update resource.
		 No resource Etag found for If-Match header.
		 Message gives a details of the problem. */
	ProxyService_UPDATE_IF_MATCH_UNDEFINED(51),

	/** Cannot update resource.
		 No content type found in context parameters.
		 Message gives a details of the problem. */
	ProxyService_UPDATE_CONTENT_TYPE_UNDEFINED(52),

	/** Client Web Request generic error at Root Services.
		 Message gives a details of the problem. */
	WebAppResourceRequest_CLIENT_WEB_GENERIC_ERROR(53),

	/** HTTP Forbidden error at Root Services.
		 Message gives a details of the problem. */
	WebAppResourceRequest_CLIENT_WEB_FORBIDDEN(54),

	/** HTTP NOT FOUND error at Root Services.
		 Message gives a details of the problem. */
	WebAppResourceRequest_CLIENT_WEB_NOT_FOUND(55),

	/** Invalid JSON style document for locale of localized message bundle.
		Message gives a details of the problem. */
	JsonResourceBundleAggregator_INVALID_JSON_FOR_LOCALE(56),

	/** String property must be defined.
	    Message gives a details of the problem. */
	FriendService_STRING_PROPERTY_UNDEFINED(57),

	/** Unknown host in URL.
		Message gives a details of the problem. */
	WebAppResourceRequest_UNKNOWN_HOST(58),

	/** No route to host for this friend.
		Message gives a details of the problem. */
	WebAppResourceRequest_NO_ROUTE_TO_HOST(59),

	/** Cannot connect to friend Root Services located at this address.It fails to respond with Service Provider Catalog.
	    Message gives a details of the problem. */
	ValidateRootServices_ROOT_SERVICES_NOT_FOUND(60),

	/** Connection is not authorized to access Root Services of this friend.
	    Message gives a details of the problem. */
	ValidateRootServices_ROOT_SERVICES_NOT_AUTHENTICATED(61),

	/** Connection is forbidden to access Root Services of this friend.
	    Message gives a details of the problem. */
	ValidateRootServices_ROOT_SERVICES_FORBIDDEN(62),

	/** Cannot obtain provisional trusted consumer key from friend.
	    Message gives a details of the problem. */
	RequestProvisionalConsumerKey_PROVISONAL_KEY_ERROR(63),

	/** Friend must publish at least one OSLC service (provider).
	    Message gives a details of the problem. */
	ValidateFriend_PUBLISHER_MISSING(64),

	/** Friend must publish all OSLC services (providers) at this server.
	    Message gives a details of the problem. */
	ValidateFriend_PUBLISHER_MISMATCH(65),

	/** Friend of this request is not registered in the friend store.
	    Message gives a details of the problem. */
	WebAppResourceRequest_MISSING_FRIEND(66),

	/** Root Services location must be defined in the specified domain.
	    Message gives a details of the problem. */
	ValidateRootServices_LOCATION_MISMATCH(67),

	/** Incorrect server address.
	    Message gives a details of the problem. */
	FriendService_BAD_SYNTAX_ROOT_SERVICES(68),

	/** Incorrectly formed friend server address must be absolute.
	    Message gives a details of the problem. */
	FriendService_RELATIVE_ROOT_SERVICES(69),

	/** No request token was supplied.
	    Message gives a details of the problem. */
	OslcOAuthService_ERROR_MISSING_REQUEST_TOKEN(70),

	/** No consumer with this key is known.
	    Message gives a details of the problem. */
	OslcOAuthService_ERROR_UNKOWN_CONSUMER(71),

	/** Store error reading String for given entry.
	    Message gives a details of the problem. */
	SecurityConfigurationService_STORE_READ(72),

	/** Store error adding/updating String for given entry.
	    Message gives a details of the problem. */
	SecurityConfigurationService_STORE_UPDATE(73),

	/** Incorrect whitelist address.
	    Message gives a details of the problem. */
	SecurityConfigurationService_BAD_SYNTAX_WHITELIST(74),

	/** Incorrectly formed whitelist address must be absolute.
	    Message gives a details of the problem. */
	SecurityConfigurationService_RELATIVE_WHITELIST(75),

	/** Whitelist address is not reachable
	    Message gives a details of the problem. */
	SecurityConfigurationService_WHITELIST_NON_REACHABLE(76),

	/** Cannot write license file
	    Message gives a details of the problem. */
	LicenseService_ERROR_UPLOADING_FILE(77),

	/** Failed to get Instance ID information.
	    Message gives a details of the problem. */
	LicenseService_GET_ERROR_SETTING_STORE(78),

	/** Failed to set Instance ID information.
	    Message gives a details of the problem. */
	LicenseService_POST_ERROR_SETTING_STORE(79),

	/** Error reading license file.
	    Message gives a details of the problem. */
	LicenseService_ERROR_READING_FILE(80),

	/** Unexpected error while reading license file.
	    Message gives a details of the problem. */
	LicenseService_ERROR_UNEXPECTED_READING_FILE(81),

	/** Store error reading server address and friend (server address is used as identifier).
	    Message gives a details of the problem. */
	FriendService_STORE_READ_BY_ID(82),

	/** Mismatching file content and instance id.
	    Message gives a details of the problem. */
	LicenseFilter_ERROR_INCORRECT_LICENSE(83),

	/** Cannot synchronize resource.
		 Invalid URL found in context parameters.
		 Message gives a details of the problem. */
	ProxyService_RESOURCE_MALFORMED_URL(84),

	/** Cannot synchronize resource.
		 Invalid compact URL found in context parameters.
		 Message gives a details of the problem. */
	ProxyService_COMPACT_MALFORMED_URL(85),

	/** Cannot synchronize resource.
		 Invalid provider URL found in context parameters.
		 Message gives a details of the problem. */
	ProxyService_PROVIDER_MALFORMED_URL(86),

	/** Cannot synchronize resource.
		 Invalid update URL found in context parameters.
		 Message gives a details of the problem. */
	ProxyService_UPDATE_MALFORMED_URL(87),

	/** Unauthorized access to OSLC application.
		 Message gives a details of the problem. */
	AbstractOAuthApplication_UNAUTHORIZED(88),

	/** UI Person not found.
		 Message gives a details of the problem. */
	PersonService_PERSON_NOT_FOUND(89),

	/** Store error getting one person.
		 Message gives a details of the problem. */
	PersonService_PERSON_STORE_ERROR(90),

	/** Store error getting persons.
		 Message gives a details of the problem. */
	PersonService_PERSONS_STORE_ERROR(91),

	/** Store error reading UI Person.
	     Message gives a details of the problem. */
	ConsumerService_PERSON_STORE_READ(92),

	/** Request timeout error.
		 Message gives a details of the problem. */
	WebAppResourceRequest_REQUEST_TIMEOUT(93),

	/** No Person store service available.
		 Message gives a details of the problem. */
	PersonStore_NO_INSTANCE_AVAILABLE(94),

	/** No License store service available.
         Message gives a details of the problem. */
    LicenseConfiguration_NO_INSTANCE_AVAILABLE(95),

	/** No Setting store service available.
         Message gives a details of the problem. */
    SettingStore_NO_INSTANCE_AVAILABLE(96),

    /** Server address area conflicting.
	Message gives a details of the problem. */
	FriendService_ROOT_SERVICES_OVERLAPPING(97),

    /** Server address can't be updated.
	Message gives a details of the problem. */
	FriendService_REHOSTING_PROCESS_UNDERGOING_FOR_UPDATE(98),

	/** Server address process unknown.
	Message gives a details of the problem. */
	FriendService_REHOSTING_PROCESS_UNDERGOING_UNKNOWN(99),

	/** Server address is previewing.
	Message gives a details of the problem. */
	FriendService_REHOSTING_PROCESS_PREVIEW(100),

	/** Not implemented.
		 Message gives a details of the problem. */
	FriendRehostingService_NOT_IMPLEMENTED(101),

    /** Process not found.
	Message gives a details of the problem. */
    FriendRehostingService_PROCESS_NOT_FOUND(102),

	/** Process cannot be found.
	Message gives a details of the problem. */
    FriendRehostingService_PROCESS_CANNOT_BE_FOUND(103),

	/** Process unknown status.
	Message gives a details of the problem. */
    FriendRehostingService_PROCESS_UNKNOWN_STATUS(104),

	/** In previewing phase.
	Message gives a details of the problem. */
    FriendRehostingService_PREVIEWING(105),

	/** Process running.
	Message gives a details of the problem. */
    FriendRehostingService_PROCESS_RUNNING(106),

	/** Process can't start.
	Message gives a details of the problem. */
    FriendRehostingService_REHOST_CANNOT_START(107),

	/** Process can't conclude.
	Message gives a details of the problem. */
    FriendRehostingService_PROCESS_CANNOT_CONCLUDE(108),

	/** Cannot retrieve process from database.
	Message gives a details of the problem. */
    FriendRehostingService_CANNOT_RETRIEVE_LOG(109),

	/** Not an RDF resource but a binary one.
	Message gives a details of the problem. */
	WebAppResourceRequest_NOT_AN_RDF_RESOURCE(110),

	/** Empty server address.
	Message gives a details of the problem. */
	FriendService_EMPTY_ROOTSERVICES_URI(111),

	/** Authorization loop.
	Message gives a details of the problem. */
	WebAppResourceRequest_AUTHORIZATION_LOOP(112),

	/** HTTP Client Web Unauthorized Error.
		Message gives a details of the problem. */
	WebAppResourceRequest_CLIENT_WEB_UNAUTHORIZED(113),

	/** HTTP Client Web Not Acceptable Error.
		Message gives a details of the problem. */
	WebAppResourceRequest_CLIENT_WEB_NOT_ACCEPTABLE(114),

	/** HTTP Client Web Unauthorized Two-Legged Error.
		Message gives a details of the problem. */
	WebAppResourceRequest_CLIENT_WEB_UNAUTHORIZED_TWO_LEGGED(115),

	/** Problem establishing Secured Socket Connection.
		Message gives a details of the problem. */
	FriendService_SSL_EXCEPTION(116),

	/** The server is offline.
		Message gives a details of the problem. */
	FriendService_OFFLINE(117),

	/** The server is rejecting the connection.
		Message gives a details of the problem. */
	FriendService_REJECTING(118),

	/** The server is down.
		Message gives a details of the problem. */
	FriendService_DOWN(119),

	/** The validation did not work correctly.
		Message gives a details of the problem. */
	FriendService_UNEXPECTED_ERROR(120),

	/** The job could not be found.
		Message gives a details of the problem. */
	JobConfigService_JOB_NOT_FOUND(121),

	/** Configuration cannot be applied.
		Message gives a details of the problem. */
	JobConfigService_INVALID_CONFIG(122),

	/** Cannot reschedule job.
		Message gives a details of the problem. */
	JobConfigService_RESCHEDULE_ERROR(123),

	/** Error validating request token.
         Message gives a details of the problem. */
	OslcOAuthService_ERROR_VALIDATING_REQUEST_TOKEN(124),

	/** Error authorizing.
         Message gives a details of the problem. */
	OslcOAuthService_ERROR_AUTHORIZING(125),

	/** Unsupported value type.
         Message gives a details of the problem. */
	AuditService_UNSUPPORTED_MEDIA_TYPE(126),

	/** Failed loading template {0}.
         Message gives a details of the problem. */
	TemplateRenderer_TEMPLATE_LOAD(127),

	/** Unable to obtain the dispatcher.
		Message gives a details of the problem. */
	OslcRequests_NO_DISPATCHER(128),

	/** Unable to forward the request to {0}.
		Message gives a details of the problem. */
	OslcRequests_FORWARD_FAILED(129),

	/** The specified resource URI is invalid.
		Message gives a details of the problem. */
	ContextParameters_NOT_URI(130),

	/** The specified resource URI is not an HTTP(S) URI.
		Message gives a details of the problem. */
	ContextParameters_NOT_HTTP_URI(131),

	/** The host component cannot be extracted from the specified resource URI.
		Message gives a details of the problem. */
	ContextParameters_NO_HOST_URI(132),

	/** Some of the context parameters are not in line.
		Message gives a details of the problem. */
	ContextParameterVerifier_INVALID_PARAMETERS(133),

	/** No OAuth application is set on the OAuth server.
		Message gives a details of the problem. */
	OAuthServer_APPLICATION_UNDEFINED(134),

	/** The request failed the XSRF check.
		Message gives a details of the problem. */
	XSRFFilter_INVALID_REQUEST(135),

	/** The target URI of an outgoing call is not an HTTP(S) URI.
		Message gives a details of the problem. */
	SsrfGuard_NOT_HTTP_URI(136),

	/** The target URI of an outgoing call has no host.
		Message gives a details of the problem. */
	SsrfGuard_NO_HOST_URI(137),

	/** The target host of an outgoing call is a restricted address.
		Message gives a details of the problem. */
	SsrfGuard_BLOCKED_HOST(138),
	
	/**
	 * This semicolon ends the constant list, so new constants go above it. Java accepts the
	 * trailing comma left before it.
	 */
	;

	/**
	 * The numeric id is the only state a constant holds. The constant's name plays no part in the
	 * code that getValue produces.
	 */
	private final int id;

	static {
		// Java creates every enum constant before a static block runs, so values() is complete
		// here and every id is checked at once when the class initializes. An enum constructor
		// cannot read a non-constant static field of its own enum, which is why this check cannot
		// run inside the constructor.
		OslcErrors.ErrorId.checkUniqueness(values());
	}

	/**
	 * An enum constructor is private whether or not it says so. It runs once per constant, in
	 * declaration order.
	 */
	private Errors(int id) {
		this.id = id;
	}

	/**
	 * This is the code clients see for an error, built from the shared prefix and this constant's
	 * id.
	 */
	@Override
	public String getValue() {
		// Every constant passes the same prefix, so codes differ only by id. The NON-NLS marker
		// tells Eclipse tooling that this literal is not meant for translation.
		return formatValue("OCFD-SRV", id); //$NON-NLS-1$
	}

	/**
	 * toString returns the code rather than the constant name, so string concatenation and logging
	 * show the code. name() still gives the Java constant name when that is needed.
	 */
	@Override
	public String toString() {
		return getValue();
	}
}
