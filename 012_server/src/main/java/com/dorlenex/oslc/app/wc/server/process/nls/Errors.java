/*
 * Enumerates the process error identifiers, each with a fixed integer id. getValue and toString
 * both render that id through formatValue with the "OCWC-PRC" prefix, and the class-initialization
 * block hands all constants to checkUniqueness.
 */
package com.dorlenex.oslc.app.wc.server.process.nls;

import com.dorlenex.oslc.server.OslcErrors;

/**
 * Errors specific to the 'process' plug-in.
 */
public enum Errors implements OslcErrors.ErrorId {
	OslcLinkDbOperation_CREATE_LINKS_ERROR(3),
	OslcLinkDbOperation_DELETE_LINK_ERROR(4),
	OslcLinkDbOperation_GET_LINKS_ERROR(5),
	OslcLinkDbOperation_TO_OSLC_LINK_ERROR(6),

	OslcProjectAssociationDbOperation_GET_PRODUCT_ASSOCIATIONS_ERROR(7),

	WindchillProxyServices_UNKNOWN_LINK_TYPE(9),
	WindchillProxyServices_GET_GC_AWARE_JSON_ERROR(10),
	WindchillProxyServices_GET_GC_CONTEXT_ERROR(11),

	LinkingSettingsService_CREATE_SETTINGS_ERROR(12),
	LinkingSettingsService_GET_SETTINGS_ERROR(13),

	WindchillGlobalConfigurationResolver_GC_UNAVAILABLE(14),

	WindchillLinkingService_Duplicate_Link_Database_Error(16),

	UpdateLinks_UPDATE_ERROR(17),
	WhereTermHandlers_OSLC_QUERY_ERROR(18),
	WindchillOslcQuery_INIT_ERROR(19),
	UpdateLinks_SHAPE_ERROR(20),
	WindchillGlobalConfigurationResolver_LinkType_Error(21),
	WindchillLinkingService_DELETION_ERROR(22),
	OslcLinkUtils_LinkType_Error(23);

	private final int id;

	private Errors(int id) {
		this.id = id;
	}

	@Override
	public String getValue() {
		return formatValue("OCWC-PRC", id);
	}

	@Override
	public String toString() {
		return getValue();
	}

	static {
		// Runs once when the enum class initializes, after every constant above exists, so the
		// check sees the full values() array, including any constant added later.
		OslcErrors.ErrorId.checkUniqueness(values());
	}
}
