/*
 * Restricts the locales the server uses to the languages listed in the system property
 * com.dorlenex.oslc.nls.locales, a comma-separated list of language tags. getInstance keeps one
 * shared instance and rebuilds it when the property's value changes. When no list is set, request
 * locales and the JVM default pass through unfiltered.
 */
package com.dorlenex.oslc.server.internal.util;

import com.dorlenex.solstice.core.util.Strings;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Provides default locales to be returned by the server.
 */
public class RequestLocaleProvider {
	
	private static RequestLocaleProvider instance;
	
	public static synchronized RequestLocaleProvider getInstance() {
		String value = System.getProperty("com.dorlenex.oslc.nls.locales");
		if (value == null) {
			value = "";
		}
		// Compares the raw string, so even reordering or added spaces cause a rebuild.
		if (instance == null || !instance.value.equals(value)) {
			instance = new RequestLocaleProvider(value);
		}
		return instance;
	}

	private final String value;
	private final Optional<Locale> firstRetainedLanguage;
	private final Set<String> retainedLanguages;
	
	private RequestLocaleProvider(String value) {
		this.value = value;
		
		if (!Strings.isEmpty(value)) {
			Locale firstRetainedLocale = null;
			this.retainedLanguages = new HashSet<>();
			// Example: " fr-FR, en ," gives retained languages {fr, en} and first locale fr-FR.
			// Blank segments are skipped, and only the language part is kept for matching.
			for (String segment : value.split(",")) {
				segment = segment.trim();
				if (!segment.isEmpty()) {
					Locale locale = Locale.forLanguageTag(segment);
					if (firstRetainedLocale == null) {
						firstRetainedLocale = locale;
					}
					this.retainedLanguages.add(locale.getLanguage());
				}
			}
			// A value made only of commas leaves both the first locale and the retained set empty,
			// so it behaves like no list at all.
			this.firstRetainedLanguage = Optional.ofNullable(firstRetainedLocale);
		} else {
			this.firstRetainedLanguage = Optional.empty();
			this.retainedLanguages = Collections.emptySet();
		}
	}
	
	/**
	 * @param request The current HTTP Request
	 * @return Locales supported by the client
	 */
	public List<Locale> getRequestLocales(HttpServletRequest request) {
		final List<Locale> locales = Collections.list(request.getLocales());
		
		if (this.retainedLanguages.isEmpty()) {
			return locales;
		}
		
		Predicate<Locale> filter = locale -> {
			return this.retainedLanguages.contains(locale.getLanguage());
		};			
		
		// Matching is by language only: with "fr" configured, fr-CA is kept and en-US is dropped.
		// The request's order is kept, and the result may be empty.
		return locales
				.stream()
				.filter(filter)
				.collect(Collectors.toList());
	}
	
	/**
	 * @return Default locale if supported by the application, otherwise the first of the list of supported locale,
	 * or the default locale if none configured
	 */
	public Locale getDefaultLocale() {
		Locale defaultLocale = Locale.getDefault();
		if (this.firstRetainedLanguage.isEmpty()) {
			// retain everything
			return defaultLocale;
		}
		
		// Example: JVM default en-US with "fr-FR,de" configured returns fr-FR; with "en-GB"
		// configured it returns en-US.
		if (this.retainedLanguages.contains(defaultLocale.getLanguage())) {
			return defaultLocale;
		}
		
		return this.firstRetainedLanguage.get();
	}

}
