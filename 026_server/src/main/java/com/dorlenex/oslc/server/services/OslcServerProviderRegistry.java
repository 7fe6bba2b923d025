package com.dorlenex.oslc.server.services;

import com.dorlenex.licensing.LicenseService;
import com.dorlenex.oslc.core.provider.OslcProvidersRegistry;
import com.dorlenex.oslc.server.internal.provider.LicenseErrorFilter;
import com.dorlenex.oslc.server.internal.provider.OslcWebApplicationExceptionMapper;

import java.util.HashSet;
import java.util.Set;

/**
 * Registry of OSLC providers for the server framework.
 */
public class OslcServerProviderRegistry {

	static {
		// Runs once at class load, before the first getInstances call.
		OslcProvidersRegistry.getInstances(); // makes sure the core providers are registered as well
	}

	public static Set<Class<?>> getInstances() {
		// using OSLC here, activate OSLC licensed feature
		LicenseService.activate("com.dorlenex.oslc.server");

		// A new set is returned on each call, so callers may modify it without affecting one
		// another.
		Set<Class<?>> result = new HashSet<>();
		result.add(OslcWebApplicationExceptionMapper.class);
		result.add(LicenseErrorFilter.class);
		return result;
	}

	private OslcServerProviderRegistry() {
		// private default constructor is required to forbid instantiation
	}
}
