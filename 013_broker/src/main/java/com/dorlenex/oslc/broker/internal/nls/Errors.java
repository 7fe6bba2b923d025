/*
 * Lists the broker's error identifiers, each pairing a constant named after the class and
 * condition that raises it with a numeric id. The reported value combines the fixed prefix
 * OCFD-BRK with that number through formatValue. toString returns the same value, so an identifier
 * can be concatenated directly into text. The numbers are checked for uniqueness as soon as the
 * enum is loaded.
 */
package com.dorlenex.oslc.broker.internal.nls;

import com.dorlenex.oslc.server.OslcErrors;

/**
 * Repository of all error identifiers used in the application.
 */
public enum Errors implements OslcErrors.ErrorId {
	Broker_NO_EXTENSION(1),
	Broker_INVALID_EXTENSION(2),
	BrokerOAuthApplication_NO_LOGIN_PAGE(3),
	AccessContextService_UNAVAILABLE_PROJECTS(4),
	Domains_UNSUPPORTED_DOMAIN(5),
	Domains_INVALID_RESOURCE_CLASS(6),
	ServiceProviderCatalogService_UNAVAILABLE_PROJECTS(7),
	ServiceProviderService_NOT_FOUND(8),
	Domains_UNSUPPORTED_RESOURCE_TYPE(9),
	DomainResourceService_ARTIFACT_NOT_FOUND(10),
	DomainResourceService_CONTAINER_NOT_FOUND(11),
	DomainResourceService_INVALID_RESOURCE_SHAPE(12),
	Domains_INVALID_RESOURCE_TYPE(13),
	BrokerTrsService_UNSUPPORTED_TRS_FEED(14),
	WebProjectAdminService_UNAVAILABLE_PROJECTS(15),
	ServiceProviderService_GC_AWARENESS_NOT_AVAILABLE(16),
	BrokerArtifactResolver_NON_LOCAL_RESOURCE(17),
	BrokerArtifactResolver_UNKNOWN_RESOURCE_FORMAT(18),
	LinkingEndpoint_ARTIFACT_UNAVAILABLE(19),
	LinkingEndpoint_FORBIDDEN_USER(20),
	Links_UNAVAILABLE_LINK_TYPES(21),
	DeleteLinkEndpoint_LINK_TO_DELETE_NOT_FOUND(22),
	LinkIndexQueries_NO_TARGET_URL(23),
	LinkIndexQueries_NO_TARGET_FRIEND(24),
	LinkIndexQueries_NO_GC_FRIEND(25),
	LinkingEndpoint_UNAVAILABLE_RESOURCE_TYPE(26),
	LinkingEndpoint_CONTAINER_UNAVAILABLE(27),
	GetLinkSetEndpoint_GC_AWARENESS_NOT_AVAILABLE(28),
	SupportToolsService_LOG_FILES_NOT_FOUND(29),
	StartupFilter_INVALID_REQUEST_PATH(30),
	StartupFilter_INIT_ERROR(32),
	SupportToolsService_UNSUPPORTED_AUDIT_LOG_MEDIA_TYPE(33),
	GetLinkSetEndpoint_DELIVERABLE_TYPE_MAPPING_ERROR(34),
	BrokerProxyService_NO_TARGET_FRIEND(35)
	;

	static { // Check consistency of error IDs.
		// A static initializer in an enum runs after all constants are created, so values() here
		// already holds every constant.
		OslcErrors.ErrorId.checkUniqueness(Errors.values()); 
	}

	private final int id;

	private Errors(int id) {
		// This number is the only per-constant data; getValue derives the whole identifier from it
		// and the shared prefix.
		this.id = id;
	}

	@Override
	public String getValue() {
		return formatValue("OCFD-BRK", this.id);
	}

	@Override
	public String toString() {
		return getValue();
	}

}
