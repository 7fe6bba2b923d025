/*
 * Builds article-plus-term strings for one language and gender. The singular switches to the
 * elided prefix when one exists and the term's singular starts with a letter from the tester set,
 * while plurals always use the plural prefix. The tester is picked by the term definition's
 * language, and any language without its own set uses the English set.
 */
package com.dorlenex.oslc.server.core.nls;

import com.dorlenex.solstice.core.util.Strings;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

class ArticleDefinition {

	private static final Predicate<String> ENGLISH_ELISION_TESTER = elisionTester('a', 'e', 'i', 'o');

	private static final Predicate<String> FRENCH_ELISION_TESTER = elisionTester('a', 'ä', 'â', 'à', 'e', 'ë', 'ê', 'é', 'è', 'i', 'ï', 'î', 'o', 'ö', 'ô', 'u', 'ü', 'û', 'ù', 'y', 'ÿ', 'h');

	/**
	 * Checks only the first character, case-sensitively, so 'Apple' does not match 'a'; an empty
	 * term value makes charAt(0) throw.
	 */
	private static final Predicate<String> elisionTester(Character... characters) {
		Set<Character> characterSet = Set.of(characters);
		return termValue -> characterSet.contains(termValue.charAt(0));
	}

	private static final Map<String, Predicate<String>> ELISION_TESTERS = Map.of(
			Locale.ENGLISH.getLanguage(), ENGLISH_ELISION_TESTER,
			Locale.FRENCH.getLanguage(), FRENCH_ELISION_TESTER);

	private final String language;
	private final String singular;
	private final Optional<String> singularElision;
	private final String plural;
	private final Gender gender;

	ArticleDefinition(Locale locale, Gender gender, String singular, String singularElision, String plural) {
		this.language = locale.getLanguage();
		this.gender = gender;
		this.singular = singular;
		this.singularElision = Optional.ofNullable(singularElision);
		this.plural = plural;
	}

	String language() {
		return this.language;
	}

	Gender gender() {
		return this.gender;
	}

	String singular(List<Locale> locales, Term term) {
		TermDefinition termDefinition = term.definition(locales);
		String termValue = termDefinition.singular();
		// Example: English INDEFINITE with 'apple' has the elision 'an ', and 'a' is in the
		// English set, giving 'an apple'; French masculine DEFINITE with 'arbre' gives "l'arbre",
		// with no space after the apostrophe.
		if ((this.singularElision.isPresent()) && getElisionTester(termDefinition.language()).test(termValue)) {
			return this.singularElision.get() + termValue;
		} else {
			return this.singular + termValue;
		}
	}

	String capitalizedSingular(List<Locale> locales, Term term) {
		return Strings.capitalize(singular(locales, term));
	}

	String plural(List<Locale> locales, Term term) {
		String termValue = term.plural(locales);
		return this.plural + termValue;
	}

	String capitalizedPlural(List<Locale> locales, Term term) {
		return Strings.capitalize(plural(locales, term));
	}

	private Predicate<String> getElisionTester(String language) {
		return ELISION_TESTERS.getOrDefault(language, ENGLISH_ELISION_TESTER);
	}

}
