/*
 * Error identifiers for this core package, each holding a number that formatValue renders with the
 * "OCWC-COR" prefix; toString returns that same rendered value.
 */
package com.dorlenex.oslc.app.wc.server.core.nls;

import com.dorlenex.oslc.server.OslcErrors;

public enum Errors implements OslcErrors.ErrorId {
	PDMLinkProductDbOperation_GETALL_ERROR(2),
	PDMLinkProductDbOperation_NOT_FOUND(3),
	GetWindchillPerson_IDENTIFIER_ERROR(8),
	GetWindchillPerson_IDENTIFIER_NOT_FOUND(9),
	GetWindchillPerson_USERNAME_ERROR(10),
	GetWindchillPerson_USERNAME_NOT_FOUND(11),
	WTContainerDbOperation_GETALL_ERROR(12);
	
	private final int id;

	static {
		// Runs once when the enum loads and checks the ids in values() for uniqueness, so a new
		// constant needs an unused number.
		OslcErrors.ErrorId.checkUniqueness(Errors.values());
	}

	private Errors(int id) {
		this.id = id;
	}

	@Override
	public String getValue() {
		return formatValue("OCWC-COR", this.id);
	}

	@Override
	public String toString() {
		return getValue();
	}
}
