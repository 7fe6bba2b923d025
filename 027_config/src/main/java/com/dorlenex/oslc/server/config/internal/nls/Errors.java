package com.dorlenex.oslc.server.config.internal.nls;

import com.dorlenex.oslc.server.OslcErrors;

/**
 * Internal errors of {@code oslc-server-config} module.
 * <p>
 * IDs follow the naming convention {@code "OCFD-CFG" + id}
 */
public enum Errors implements OslcErrors.ErrorId {

	/**
	 * Ids must stay unique within this enum; the static block below checks them when the class
	 * loads.
	 */
	ConfigurationContext_CONFIGURATION_MISMATCH(1),
	ConfigurationContext_INVALID_URI(2),
	GetGlobalConfigurationContribution_MISSING_CONFIGURATION(3);

	private final int id;

	static {
		OslcErrors.ErrorId.checkUniqueness(values());
	}

	private Errors(int id) {
		this.id = id;
	}

	@Override
	public String getValue() {
		return formatValue("OCFD-CFG", this.id);
	}

	@Override
	public String toString() {
		return getValue();
	}

}
