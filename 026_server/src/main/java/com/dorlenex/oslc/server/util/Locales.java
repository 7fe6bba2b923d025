/*
 * Keeps a per-thread list of preferred locales and falls back to the default locale from
 * RequestLocaleProvider when the list is unset or empty.
 */
package com.dorlenex.oslc.server.util;

import com.dorlenex.oslc.server.internal.util.RequestLocaleProvider;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Locales {

	/**
	 * Threads created while a list is set start with that same list.
	 */
	private static final ThreadLocal<List<Locale>> LOCALES = new InheritableThreadLocal<>();

	public static List<Locale> getLocales() {
		List<Locale> locales = LOCALES.get();
		if (locales == null || locales.isEmpty()) {
			// return default locale
			locales = Collections.singletonList(RequestLocaleProvider.getInstance().getDefaultLocale());
		}
		return locales;
	}

	public static Locale getLocale() {
		// getLocales never returns an empty list, so index 0 exists.
		return getLocales().get(0);
	}

	/**
	 * Passing null or an empty list makes getters return the default locale.
	 */
	public static void setLocales(List<Locale> locales) {
		LOCALES.set(locales);
	}

	private Locales() {
		// avoid instances
	}
}
