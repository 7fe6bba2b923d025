package com.dorlenex.oslc.app.wc.server.common.owasp;

import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.PolicyFactory;

/**
 * Politique sure pour les HttpUrl
 */
public class OslcSafeHttpUrlPolicy {

	
	/** Policy that only accepts http and https URL protocols. */
	private static final PolicyFactory policy = new HtmlPolicyBuilder()
	//uniquement http et https autorisé
	    .allowUrlProtocols("http", "https")
	    .toFactory();
	
	
    //Evite qu'une classe soit instancié
	private OslcSafeHttpUrlPolicy() {
	}
     
	public static String sanitize(String dirtyInput) {
		return policy.sanitize(dirtyInput);
	}
	
}
