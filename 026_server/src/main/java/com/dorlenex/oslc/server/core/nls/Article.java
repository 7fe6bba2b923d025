/*
 * Resolves the definite, indefinite or partitive article to put before a term for the current
 * locales, and returns the prefixed text. Each constant keeps a map from language code to one
 * ArticleDefinition per gender, filled once by the static block. The public methods read
 * Locales.getLocales() and pick the first locale whose language has any entry, falling back to
 * English. They then select the entry for the term's gender in that locale and hand the string
 * building to ArticleDefinition.
 */
package com.dorlenex.oslc.server.core.nls;

import com.dorlenex.oslc.server.util.Locales;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Manages definite, indefinite and partitive articles in some different languages.
 */
public enum Article {

	DEFINITE, INDEFINITE, PARTITIVE;

	/**
	 * Keyed by language code, then by gender; registering the same language and gender again
	 * replaces the earlier entry.
	 */
	private final Map<String, Map<Gender, ArticleDefinition>> definitions = new HashMap<>();

	private void register(ArticleDefinition definition) {
		Map<Gender, ArticleDefinition> genderDefinitions = definitions.computeIfAbsent(definition.language(), language -> new HashMap<>());
		genderDefinitions.put(definition.gender(), definition);
	}

	/**
	 * Only the first locale whose language is registered is used, even if it lacks the term's
	 * gender, so a French miss throws instead of falling through to English.
	 */
	private ArticleDefinition definition(List<Locale> locales, Term term) {
		for (Locale locale : locales) {
			Map<Gender, ArticleDefinition> genderDefinitions = definitions.get(locale.getLanguage());
			if (genderDefinitions != null) {
				return definition(locale, term, genderDefinitions);
			}
		}

		// no definition for any of requested locales, use fallback to English
		Map<Gender, ArticleDefinition> englishGenderDefinitions = definitions.get(Locale.ENGLISH.getLanguage());
		if (englishGenderDefinitions == null) {
			throw new IllegalStateException("English definitions are missing for " + this);
		}
		return definition(Locale.ENGLISH, term, englishGenderDefinitions);
	}

	private ArticleDefinition definition(Locale locale, Term term, Map<Gender, ArticleDefinition> genderDefinitions) {
		// The gender comes from the term's definition for this one locale; English registers only
		// NEUTRAL, so an English-resolved term with any other gender throws below.
		Gender gender = term.definition(List.of(locale)).gender();
		ArticleDefinition definition = genderDefinitions.get(gender);
		if (definition == null) {
			throw new IllegalStateException(locale.getLanguage() + " " + gender + " definition is missing for " + this);
		}
		return definition;
	}

	/**
	 * Returns the given term prefixed with this article, for current locales.
	 */

	public String singular(Term term) {
		List<Locale> locales = Locales.getLocales();
		return definition(locales, term).singular(locales, term);
	}

	public String capitalizedSingular(Term term) {
		List<Locale> locales = Locales.getLocales();
		return definition(locales, term).capitalizedSingular(locales, term);
	}

	public String plural(Term term) {
		List<Locale> locales = Locales.getLocales();
		return definition(locales, term).plural(locales, term);
	}

	public String capitalizedPlural(Term term) {
		List<Locale> locales = Locales.getLocales();
		return definition(locales, term).capitalizedPlural(locales, term);
	}

	static {
		DEFINITE.register(new ArticleDefinition(Locale.ENGLISH, Gender.NEUTRAL, "the ", null, "the "));
		DEFINITE.register(new ArticleDefinition(Locale.FRENCH, Gender.MASCULINE, "le ", "l'", "les "));
		DEFINITE.register(new ArticleDefinition(Locale.FRENCH, Gender.FEMININE, "la ", "l'", "les "));

		INDEFINITE.register(new ArticleDefinition(Locale.ENGLISH, Gender.NEUTRAL, "a ", "an ", "some "));
		INDEFINITE.register(new ArticleDefinition(Locale.FRENCH, Gender.MASCULINE, "un ", null, "des "));
		INDEFINITE.register(new ArticleDefinition(Locale.FRENCH, Gender.FEMININE, "une ", null, "des "));

		PARTITIVE.register(new ArticleDefinition(Locale.ENGLISH, Gender.NEUTRAL, "of the ", null, "of "));
		PARTITIVE.register(new ArticleDefinition(Locale.FRENCH, Gender.MASCULINE, "du ", "de l'", "des "));
		PARTITIVE.register(new ArticleDefinition(Locale.FRENCH, Gender.FEMININE, "de la ", "de l'", "des "));
	}

}
