package com.dorlenex.oslc.app.wc.server.wt.nls;

import com.dorlenex.oslc.server.OslcErrors;

/**
 * OSLC Windchill specific errors
 */
public enum Errors implements OslcErrors.ErrorId {

	RelatedResourceDeleteOperation_LinkType_Error(1);

	private final int id;

	static {
		// Checks once, when the enum class loads, that no two constants share an id.
		OslcErrors.ErrorId.checkUniqueness(values()); // check if error code is not (copy) duplicated
	}

	private Errors(int id) {
		this.id = id;
	}

	@Override
	public String getValue() {
		// The code is built from the OCWC-WT prefix and this constant's numeric id.
		return formatValue("OCWC-WT", this.id);
	}

	@Override
	public String toString() {
		return getValue();
	}

}
