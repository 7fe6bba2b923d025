/*
 * Cleans and checks object identifiers taken from query parameters. sanitize keeps only the text
 * before the first question mark and strips every character other than word characters, colons,
 * dots, hyphens and @. isvalidObid accepts non-blank values that hold at least two colons.
 */
package com.dorlenex.oslc.app.wc.server.common.owasp;

import org.apache.commons.lang3.StringUtils;

/**
 * Politique sure pour les obids
 */
public class WindchillObidPolicy {

	private static final String ALL_NOT_ACCEPTABLE = "[^\\w\\:\\.\\-\\@]";
	private static final String EMPTY_STRING = "";
	private static final char COLON_STRING = ':';
	private static final String INTERROGATION_STRING = "?";

	
    //Evite qu'une classe soit instancié
	private WindchillObidPolicy() {
		
	}

	public static String sanitize(String obidQueryParameter) {

		if (obidQueryParameter == null) return null;

		String acceptableInput;

		if (obidQueryParameter.contains(INTERROGATION_STRING)) {
			// Index 0 is the text before the first '?', so "x:y:1?a=b" keeps "x:y:1".
			String[] splitAroundInterrogation = obidQueryParameter.split("\\?", -1);
			acceptableInput = splitAroundInterrogation[0];
		} else {
			acceptableInput = obidQueryParameter;
		}
		
		return acceptableInput.replaceAll(ALL_NOT_ACCEPTABLE, EMPTY_STRING);
	}
	

	public static boolean isvalidObid(String parameter) {

		if (StringUtils.isNotBlank(parameter)) {
			// For example, "x:y:1" counts two colons and passes, while "x:y" fails.
			long countColon = parameter.chars().filter(ch -> ch == COLON_STRING).count();
			if (countColon >= 2)
				return true;
		}

		return false;
	}

}
