/*
 * Holds the immutable singular and plural forms of a term in one language, tagged with the gender
 * that picks its article. Instances come only through of(locale, gender), which rejects null for
 * either argument, followed by singular() and plural() on the builder. Only the locale's language
 * code is kept, so regional variants share definitions.
 */
package com.dorlenex.oslc.server.core.nls;

import java.util.Locale;
import java.util.Objects;

public class TermDefinition {

	public static class TermDefinitionBuilder {

		private final Locale locale;
		private String singular;
		private String plural;
		private final Gender gender;

		private TermDefinitionBuilder(Locale locale, Gender gender) {
			this.locale = locale;
			this.gender = gender;
		}

		public TermDefinitionBuilder singular(String singular) {
			this.singular = Objects.requireNonNull(singular, "singular must not be null");
			return this;
		}

		public TermDefinitionBuilder plural(String plural) {
			this.plural = Objects.requireNonNull(plural, "plural must not be null");
			return this;
		}

		/**
		 * Checks both forms again because the setters reject null but don't have to be called, so
		 * a skipped setter is caught here with a NullPointerException.
		 */
		public TermDefinition build() {
			Objects.requireNonNull(this.singular, "singular must not be null");
			Objects.requireNonNull(this.plural, "plural must not be null");
			return new TermDefinition(this.locale, this.gender, this.singular, this.plural);
		}

	}

	public static TermDefinitionBuilder of(Locale locale, Gender gender) {
		Objects.requireNonNull(locale, "locale must not be null");
		Objects.requireNonNull(gender, "gender must not be null");
		return new TermDefinitionBuilder(locale, gender);
	}

	private final String language;
	private final String singular;
	private final String plural;
	private final Gender gender;

	private TermDefinition(Locale locale, Gender gender, String singular, String plural) {
		this.language = locale.getLanguage();
		this.gender = gender;
		this.singular = singular;
		this.plural = plural;
	}

	String language() {
		return this.language;
	}

	Gender gender() {
		return this.gender;
	}

	String singular() {
		return this.singular;
	}

	String plural() {
		return this.plural;
	}

}
