/*
 * Holds the localized message texts of the config module, with one instance per locale set.
 * getInstance asks the shared provider for the instance that matches Locales.getLocales(). Callers
 * read the public fields by name and fill them with NLS.bind.
 */
package com.dorlenex.oslc.server.config.internal.nls;

import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.MessagesProvider;
import com.dorlenex.solstice.core.util.NLS;

/**
 * Multi-language messages of {@code oslc-server-config} module
 */
public class Messages extends NLS {

	private static final MessagesProvider<Messages> PROVIDER = new MessagesProvider<>(Messages.class);

	public static Messages getInstance() {
		return PROVIDER.getInstance(Locales.getLocales());
	}

	/**
	 * Bound with the missing configuration URI and then the URI of its container.
	 */
	public String GetGlobalConfigurationContribution_MISSING_LOCAL_CONFIGURATION;
	public String GetGlobalConfigurationContribution_MISSING_GLOBAL_CONFIGURATION;
	public String GetGlobalConfigurationContribution_MISSING_CONFIGURATION_GUIDE;

}
