package com.dorlenex.oslc.server.util;

import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.ContextParameters;

import java.io.IOException;
import java.net.URI;
import java.util.Objects;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.Response;

/**
 * Utility class to determine if a resource URI targets the application and use cheap Servlet dispatch instead of Http request.
 */
public class LocalResourceDispatcher {

	/**
	 * Request attribute key, the class name plus ".disable"; setting it to Boolean.TRUE turns off
	 * local detection for that request.
	 */
	private static final String DISABLE_ATTRIBUTE_NAME = LocalResourceDispatcher.class.getName() + ".disable";

	/**
	 * Creates a new instance, from the current http request and response.
	 *
	 * @param request the HTTP request
	 * @param response the HTTP response for which the application can write
	 * @return a new LocalResourceDispatcher instance
	 */
	public static LocalResourceDispatcher of(HttpServletRequest request, HttpServletResponse response) {
		Objects.requireNonNull(response, "response cannot be null");
		Objects.requireNonNull(request, "request cannot be null");
		return new LocalResourceDispatcher(request, response);
	}

	private final HttpServletResponse response;

	private final HttpServletRequest request;

	private LocalResourceDispatcher(HttpServletRequest request, HttpServletResponse response) {
		this.response = response;
		this.request = request;
	}

	/**
	 * Returns whether the given URI targets a resource of this application.
	 * Always <code>false</code> when detection is disabled through a request attribute.
	 *
	 * @param uri the target URI
	 * @return <code>true</code> if the URI is a local resource
	 */
	public boolean isLocalRequest(URI uri) {
		// Only a Boolean TRUE disables detection; a missing attribute or any other value keeps it
		// on.
		if (Boolean.TRUE.equals(request.getAttribute(DISABLE_ATTRIBUTE_NAME))) {
			return false;
		}
		return Uris.isLocalResource(this.request, uri);
	}

	/**
	 * Dispatches the request to the given URI:
	 * <ul>
	 * <li>if enableProxyRedirect in context parameter is <code>true</code>, create a temporary redirect response.</li>
	 * <li>if enableProxyRedirect in context parameter is <code>false</code>, forward to the internal end-point and return <code>null</code>.</li>
	 * </ul>
	 *
	 * @param uri the target URI
	 * @return the redirect response, or <code>null</code> if the request was forwarded
	 * @throws ServletException in case the servlet could not forward the request
	 * @throws IOException if an input or output error is detected when the servlet processes the request
	 */
	public Response dispatch(URI uri) throws ServletException, IOException {
		// Forwarding is the default; a redirect is built only when this parameter is true.
		if (ContextParameters.of(this.request).getBoolean("com.dorlenex.oslc.server.enableProxyRedirect", false)) {
			return Response.temporaryRedirect(uri).build();
		} else {
			// The dispatcher takes a context-relative path, so the URI path must start with the
			// context path, e.g. "/app/rest/x" with context "/app" gives "/rest/x". Returning null
			// tells the caller the response is already written.
			this.request.getRequestDispatcher(uri.getPath().substring(this.request.getContextPath().length()) + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "")).forward(this.request, this.response);
			return null;
		} 
	}
}
