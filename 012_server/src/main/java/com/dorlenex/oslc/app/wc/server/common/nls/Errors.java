/*
 * Enumerates the common module's error identifiers, each bound to a fixed numeric id and rendered
 * as a code under the "OCWC-CMN" prefix through formatValue from OslcErrors.ErrorId. Many constant
 * names match a message field of the same name in Messages.
 */
package com.dorlenex.oslc.app.wc.server.common.nls;

import com.dorlenex.oslc.server.OslcErrors;

public enum Errors implements OslcErrors.ErrorId {
	ContainerAdminFilter_FORBIDDEN(1),
	ContainerAdminFilter_CHECK_ERROR(2),
	ObidUtils_INVALID_PARAMETER(3),
	ObidUtils_INVALID_PARAMETER_2(4),
	ObIdUtils_UFID_PERSISTABLE_ERROR(5),
	OslcErrorUtils_MISSING_PARAMETER(6),
	WindchillObjectUtils_PERSISTABLE_NOT_FOUND(7),
	WindchillObjectUtils_PERSISTABLE_NOT_FOUND_NULL(8),
	WindchillOAuthIdentity_UNAUTHORIZED(9),
	CustomAttributesDbOperation_ATTRIBUTE_DEFINITION_QUERY_ERROR(10),
	CustomAttributesDbOperation_GET_ATTRIBUTES_ERROR(11),
	CustomAttributesDbOperation_SOFT_TYPES_ERROR(12),
	ObIdUtils_UFID_REFERENCE_ERROR(13),
	OslcPageResultsDbOperation_CONSUME_ERROR(14),
	OslcPagingSessionDbOperation_UPDATE_PAGE_ERROR(15),
	FileToDatabaseMigration_CONSUMERS_ERROR(16),
	FileToDatabaseMigration_CONSUMERS_RENAME_ERROR(17),
	FileToDatabaseMigration_FRIENDS_ERROR(18),
	FileToDatabaseMigration_FRIENDS_RENAME_ERROR(19),
	FileToDatabaseMigration_SERVER_SETTINGS_ERROR(20),
	FileToDatabaseMigration_SERVER_SETTINGS_RENAME_ERROR(21),
	DeliverableMigration_ERROR(22),
	ContainerAdminFilter_NOT_PRODUCT_MEMBER(23),
	ContainerAdminFilter_MEMBER_CHECK_ERROR(24),
	CustomAttributesDbOperation_REQUIRED_ATTRIBUTES_QUERY_ERROR(25),
	CustomAttributesDbOperation_BASE_UNIT_QUERY_ERROR(26),
	ServerSettingMigration_ERROR(27),
	OslcServerSettingDbOperation_GET_SERVERSETTINGS_TO_MIGRATE_ERROR(28),
	WindchillObjectUtils_PERSISTABLE_UNAUTHORIZED(31),
	LinkAppearanceInit_ERROR(33),
	LinkAppearanceInitStatus_ERROR(34),
	MigrationFilter_MIGRATION_NEEDED(35),
	PluggableLicenserFilter_LICENSE_INVALID(36),
	OslcLocalConfigurationDbOperation_GET_MIGRATION_ERROR(37),
	OslcLocalConfigurationMigration_ERROR(38),
	ContainerAdminFilter_ADMIN_CHECK_ERROR(39),
	ContainerAdminFilter_NOT_PRODUCT_ADMIN(40),
	ContainerAdminFilter_NOT_LIBRARY_ADMIN(41),
	OslcPagingSessionDbOperation_TOTAL_COUNT_ERROR(42),
	/**
	 * Ids are not contiguous, since 29, 30 and 32 are absent. A new constant must take an id that
	 * no other constant uses, because the static check below covers all values().
	 */
	ObidUtils_INVALID_PARAMETER_TYPE(43);
	

	/**
	 * Numeric part of the error code; only its uniqueness across constants is checked, not its
	 * order.
	 */
	private final int id;
	
	// static initializer to be sure that all error ids are unique
	static {
		OslcErrors.ErrorId.checkUniqueness(values());
	}
	
	Errors(int id) {
		this.id = id;
	}

	public String getValue() {
		return formatValue("OCWC-CMN", id);
	}

	/**
	 * Returning the formatted code lets a constant be concatenated or logged directly as its code.
	 */
	@Override
	public String toString() {
		return getValue();
	}

}
