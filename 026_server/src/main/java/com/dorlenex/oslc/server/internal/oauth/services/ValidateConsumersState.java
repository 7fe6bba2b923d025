/*
 * Checks whether the incoming request's origin has a fully qualified domain name and returns a
 * Feedback holding one warning when it does not, or an empty Feedback otherwise.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.model.Feedback;

import jakarta.servlet.http.HttpServletRequest;

public class ValidateConsumersState {

	private final HttpServletRequest validatedRequest;

	public ValidateConsumersState(HttpServletRequest request) {
		this.validatedRequest = request;
	}

	public Feedback call() {
		Feedback feedback = new Feedback();
		// provide feedback to user if the origin does not have a FQDN
		if (!Uris.isFQDN(this.validatedRequest)) {
			feedback.addWarning(Messages.getInstance().ConsumerService_NO_FQDN);
		}
		return feedback;
	}

}
