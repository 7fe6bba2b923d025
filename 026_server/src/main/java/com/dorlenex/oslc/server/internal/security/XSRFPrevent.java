package com.dorlenex.oslc.server.internal.security;

import com.dorlenex.solstice.core.util.Strings;

import java.util.UUID;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * This is a very simple protection to prevent cross site request forgery.<p>
 * 
 * Our implementation requires clients to send a custom HTTP header named <code>X-XSRF-TOKEN</code> containing a
 * random string of characters (for instance, an UUID).
 * From a technical point of view, the only thing we have to examine on our server side is if this custom HTTP header is present in the incoming
 * network request, and not empty. The content is not important, the only requirement being that a non empty value be set.<br>
 * If our server side code sees this custom HTTP header missing or empty, it will consider the incoming network request to be an illegitimate one
 * for security purpose.
 */
public class XSRFPrevent {


	/** The name of the custom HTTP header used by clients to prevent the HTTP query from being blocked by our XSRF filter. */
	private static final String XSRF_TOKEN_HEADER = "X-XSRF-TOKEN"; //$NON-NLS-1$

	/**
	 * Checks that the required custom HTTP Header is present and not empty in the request.<p>
	 * 
	 * @param request The current HTTP request being processed
	 * @throws WebApplicationException If the HTTP Request does not contain a valid custom XSRF Token HTTP header
	 */
	public static void check(final HttpServletRequest request) {
		// Servlet header lookup ignores case, so "x-xsrf-token" is found too.
		final String xsrfHeader = request.getHeader(XSRF_TOKEN_HEADER);

		// A missing header (null) and an empty value are both rejected. The value is never
		// compared with one issued by getToken.
		if (Strings.isEmpty(xsrfHeader)) {
			//throw a WebApplicationException containing a nice Response
			final String message = "The request was blocked for security reasons. Please reload the page and try again. " //$NON-NLS-1$
					+ "If the problem persists, please reach out to your IT team for escalation."; //$NON-NLS-1$

			// A String entity is a standard JAX-RS type, so this 403 plain-text response is sent
			// as built.
			throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN)
					.entity(message)
					.type(MediaType.TEXT_PLAIN)
					.build());
		}
	}

	/**
	 * Service method that provides random tokens to clients.
	 * 
	 * @return A new random token
	 */
	public static String getToken() {
		// Random UUID. Nothing stores it, because check only requires some non-empty value.
		return UUID.randomUUID().toString();
	}

	/**
	 * No instantiation for this utility class.
	 */
	private XSRFPrevent() {
	}

}
