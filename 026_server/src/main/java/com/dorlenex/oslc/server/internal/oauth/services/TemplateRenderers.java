/*
 * Builds HTML alert pages from the alert-template.html resource beside this class, filling its
 * title, alert-type and message placeholders; info and error alerts differ only in the style
 * class, and the exception variant wraps exception text in a localized generic error.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.util.TemplateRenderer;
import com.dorlenex.solstice.core.util.Escapers;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

/**
 * Utility class providing commonly used rendering of TemplateRenderer instances
 */
class TemplateRenderers {
	
	static TemplateRenderer infoAlert(String documentTitle, String message) {
		return alert(documentTitle, message, "alert-info");
	}

	static TemplateRenderer errorAlert(String documentTitle, String message) {
		return alert(documentTitle, message, "alert-danger");
	}
	
	static TemplateRenderer errorAlert(Exception exception) {
		String exceptionDisplay = exception.getMessage();
		if (Strings.isEmpty(exceptionDisplay)) {
			// Falls back to toString so the page still shows something when the exception message
			// is empty.
			exceptionDisplay = exception.toString();
		}
		Messages messages = Messages.getInstance();
		String title = messages.OslcOAuthService_OAUTH_GENERIC_ERROR_TITLE;
		// Escaped here because alert inserts the message raw.
		String message = NLS.bind(messages.OslcOAuthService_OAUTH_GENERIC_ERROR_MESSAGE, Escapers.HTML.apply(exceptionDisplay));
		return errorAlert(title, message);
	}
	
	/**
	 * Title and type are escaped; the message keeps its markup.
	 */
	private static TemplateRenderer alert(String documentTitle, String message, String alertType) {
		return TemplateRenderer
				.of(TemplateRenderers.class.getResource("alert-template.html"))
				.replaceEscaping("${document-title}", documentTitle)
				.replaceEscaping("${alert-type}", alertType)
				.replaceRaw("${alert-message}", message)
				.build();
	}
	
	private TemplateRenderers() {
		// static class, never instantiated
	}
}
