/*
 * Supplies the host name used in license checks from the wt.rmi.server.hostname local property.
 */
package com.dorlenex.oslc.app.wc.server.license;

import com.dorlenex.licensing.ActivationException;
import com.dorlenex.licensing.HostNameVerifier;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import wt.util.WTProperties;

public class WindchillHostNameVerifier extends HostNameVerifier {

	private static final String WT_RMI_SERVER_HOSTNAME = "wt.rmi.server.hostname";

	@Override
	protected List<String> getHostNames() throws ActivationException {
		try {
			// The list has one element, which is null when the property is unset; a read failure
			// becomes an ActivationException.
			return Collections.singletonList(WTProperties.getLocalProperties().getProperty(WT_RMI_SERVER_HOSTNAME));
		} catch (IOException e) {
			String message = "Couldn't retrieve hostname from property " + WT_RMI_SERVER_HOSTNAME;
			throw new ActivationException(message);
		}
	}

}
