/*
 * Grammatical genders that select which article forms a language uses.
 */
package com.dorlenex.oslc.server.core.nls;

public enum Gender {
	NEUTRAL, MASCULINE, FEMININE
}
