/*
 * Defines the AM error identifiers, each constant carrying a fixed int id that getValue turns into
 * a code through formatValue with the prefix "OCWC-AM"; toString returns the same code, so
 * printing a constant yields the code rather than the constant name.
 */
package com.dorlenex.oslc.app.wc.server.am.nls;

import com.dorlenex.oslc.server.OslcErrors;

public enum Errors implements OslcErrors.ErrorId {
	WTPartDbOperation_LATEST_ERROR(1),
	WTPartDbOperation_LATEST_NOT_FOUND(2),
	WTPartDbOperation_MASTER_NOT_FOUND(3),
	WTPartDbOperation_NOT_FOUND(4),
	WTPartDbOperation_PART_ERROR_IN_CONFIGURATION(5),
	WTPartDbOperation_PART_NOT_FOUND_IN_CONFIGURATION(6),
	GetVersionResource_NOT_FOUND(7),
	WTPartDbOperation_CONSUME_ALL_PRODUCT_PARTS_ERROR(8),
	WTPartDbOperation_CONSUME_PRODUCT_PARTS_ERROR(9),
	GetWindchillPart_NO_PART_VERSION_FOR_CONFIG_CONTEXT(10),
	GetQueryParts_LINKED_PARTS_ERROR(11),
	AMResourceService_INVALID_ETAG(12),
	AMResourceShape_NOT_FOUND(13),
	AMService_RESOURCE_SHAPE_CREATION_ERROR(14),
	GetQueryParts_DIALOG_QUERY_ERROR(15),
	;

	static {
		// Runs once when the enum is initialized, over all constants after each has been
		// constructed.
		OslcErrors.ErrorId.checkUniqueness(Errors.values());
	}

	private final int id;

	Errors(int id) {
		this.id = id;
	}

	public String getValue() {
		return formatValue("OCWC-AM", id);
	}

	@Override
	public String toString() {
		return getValue();
	}
}
