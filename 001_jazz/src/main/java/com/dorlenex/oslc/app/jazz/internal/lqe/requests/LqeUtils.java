package com.dorlenex.oslc.app.jazz.internal.lqe.requests;

import com.dorlenex.oslc.client.OslcResource;

/**
 * Utility methods related to LQE server interface.
 */
public class LqeUtils {

	/**
	 * Adds the header to any LQE request to prevent cross-site request forgery.
	 * 
	 * @param resource interface providing request configuration
	 */
	public static void preventCSRF(OslcResource resource) {
		// Only the given resource gets the header, so this is called for each LQE request.
		resource.header("X-Jazz-CSRF-Prevent", "1");
	}

	private LqeUtils() {
		// utility
	}

}
