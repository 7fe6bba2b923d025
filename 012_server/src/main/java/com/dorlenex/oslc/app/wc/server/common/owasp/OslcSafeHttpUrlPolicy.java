package com.dorlenex.oslc.app.wc.server.common.owasp;

import java.util.List;

import org.owasp.html.AttributePolicy;
import org.owasp.html.FilterUrlByProtocolAttributePolicy;

/**
 * Politique sure pour les HttpUrl
 */
public class OslcSafeHttpUrlPolicy {

	
	/** Policy that only accepts http and https URL protocols. */
	private static final AttributePolicy policy =
	//uniquement http et https autorisé
	    new FilterUrlByProtocolAttributePolicy(List.of("http", "https"));
	
	
    //Evite qu'une classe soit instancié
	private OslcSafeHttpUrlPolicy() {
	}
     
	/** The URL as given, or null when its protocol is neither http nor https. */
	public static String sanitize(String dirtyInput) {
		return policy.apply("a", "href", dirtyInput);
	}
	
}
