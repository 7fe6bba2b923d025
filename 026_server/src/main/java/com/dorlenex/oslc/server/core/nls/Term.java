/*
 * Provides localized singular and plural wording for a fixed set of domain nouns, such as artifact
 * or project. Each constant keeps a map from language code to TermDefinition. reset fills these
 * maps with English and French defaults when the class loads, and overrideWith replaces an entry
 * at run time. A lookup walks the caller's locale list, or the thread's locales when none is
 * given, and takes the first language that has a definition, falling back to English. The
 * capitalized variants pass the chosen word through Strings.capitalize.
 */
package com.dorlenex.oslc.server.core.nls;

import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.Strings;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public enum Term {
    ARTIFACT,
    ARTIFACT_TYPE,
    ARTIFACT_TYPE_CONTAINER,
    DELIVERABLE,
    PROJECT;

    /**
     * Calling reset again restores the built-in English and French wording. It leaves languages
     * added through overrideWith in place, because entries are only ever put and never removed.
     */
    public static void reset() {
        // English is always mandatory
        ARTIFACT.register(TermDefinition.of(Locale.ENGLISH, Gender.NEUTRAL).singular("artifact").plural("artifacts").build());
        ARTIFACT_TYPE.register(TermDefinition.of(Locale.ENGLISH, Gender.NEUTRAL).singular("artifact type").plural("artifact types").build());
        ARTIFACT_TYPE_CONTAINER.register(TermDefinition.of(Locale.ENGLISH, Gender.NEUTRAL).singular("artifact type container").plural("artifact type containers").build());
        DELIVERABLE.register(TermDefinition.of(Locale.ENGLISH, Gender.NEUTRAL).singular("deliverable").plural("deliverables").build());
        PROJECT.register(TermDefinition.of(Locale.ENGLISH, Gender.NEUTRAL).singular("project").plural("projects").build());

        // Other languages default to English if not registered
        ARTIFACT.register(TermDefinition.of(Locale.FRENCH, Gender.MASCULINE).singular("artefact").plural("artefacts").build());
        ARTIFACT_TYPE.register(TermDefinition.of(Locale.FRENCH, Gender.MASCULINE).singular("type d'artefact").plural("types d'artefact").build());
        ARTIFACT_TYPE_CONTAINER.register(TermDefinition.of(Locale.FRENCH, Gender.MASCULINE).singular("conteneur de type d'artefact").plural("conteneurs de type d'artefact").build());
        DELIVERABLE.register(TermDefinition.of(Locale.FRENCH, Gender.MASCULINE).singular("livrable").plural("livrables").build());
        PROJECT.register(TermDefinition.of(Locale.FRENCH, Gender.MASCULINE).singular("projet").plural("projets").build());
    }

    static {
        reset();
    }

    /**
     * Keyed by the definition's language code; lookups match only Locale.getLanguage(), so the
     * country and variant parts of a locale are ignored. The synchronized wrapper keeps concurrent
     * overrides and lookups from corrupting the map.
     */
    private final Map<String, TermDefinition> definitions = Collections.synchronizedMap(new HashMap<>());

    private void register(TermDefinition definition) {
        this.definitions.put(definition.language(), definition);
    }

    /**
     * Example: for the locales [de-DE, fr-FR], German has no entry, so the French definition is
     * returned; an empty list returns the English one. An IllegalStateException is thrown only
     * when English is absent.
     */
    TermDefinition definition(List<Locale> locales) {
        for (Locale locale : locales) {
            TermDefinition definition = this.definitions.get(locale.getLanguage());
            if (definition != null) {
                return definition;
            }
        }
        TermDefinition englishDefinition = this.definitions.get(Locale.ENGLISH.getLanguage());
        if (englishDefinition != null) {
            return englishDefinition;
        }

        throw new IllegalStateException("English definition is missing for " + this);
    }

    public String singular() {
        return singular(Locales.getLocales());
    }

    String singular(List<Locale> locales) {
        return this.definition(locales).singular();
    }

    public String capitalizedSingular() {
        return capitalizedSingular(Locales.getLocales());
    }

    String capitalizedSingular(List<Locale> locales) {
        return Strings.capitalize(this.singular(locales));
    }

    public String plural() {
        return plural(Locales.getLocales());
    }

    String plural(List<Locale> locales) {
        return this.definition(locales).plural();
    }

    public String capitalizedPlural() {
        return capitalizedPlural(Locales.getLocales());
    }

    String capitalizedPlural(List<Locale> locales) {
        return Strings.capitalize(this.plural(locales));
    }

    /**
     * Replaces any existing definition for the same language, including the English fallback used
     * by definition.
     */
    public void overrideWith(TermDefinition definition) {
        this.register(definition);
    }
}
