/*
 * Lists the error ids of the ORM module, each rendered by formatValue from the "OCFD-ORM" prefix
 * and its number.
 */
package com.dorlenex.oslc.server.orm.internal.hibernate.nls;

import com.dorlenex.oslc.server.OslcErrors;

public enum Errors implements OslcErrors.ErrorId {

	SessionFactorySupplier_DATABASE_INSTANTIATION(1),
	SessionFactorySupplier_DRIVER_NOT_FOUND(2),
	SessionFactorySupplier_INITIALIZATION_ERROR(3),
	SessionFactorySupplier_SCHEMA_INITIALIZATION_ERROR(4),

	;

	static {
		// Runs once when the enum is initialized and passes every constant to the shared
		// uniqueness check.
		OslcErrors.ErrorId.checkUniqueness(values());
	}

	private final int id;

	private Errors(int id) {
		this.id = id;
	}

	@Override
	public String getValue() {
		return formatValue("OCFD-ORM", this.id);
	}

	@Override
	public String toString() {
		return getValue();
	}

}
