/*
 * Presents a request as if it had arrived at the broker's public context location rather than at
 * the address the server actually received it on. Scheme, host, port, the secure flag and the full
 * URL are each read from Broker.getInstance().getContextLocation() on every call. All other
 * request data comes from the wrapped request. StartupFilter installs this wrapper when a request
 * is not local to that location.
 */
package com.dorlenex.oslc.broker.internal.core.servlet;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.core.util.Uris;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

class PublicUrlRequestWrapper extends HttpServletRequestWrapper {
	
	private final HttpServletRequest request;
	
	PublicUrlRequestWrapper(HttpServletRequest request) {
		super(request);
		this.request = request;
	}

	@Override
	public String getScheme() {
		return Broker.getInstance().getContextLocation().getScheme();
	}

	@Override
	public String getServerName() {
		return Broker.getInstance().getContextLocation().getHost();
	}

	@Override
	public int getServerPort() {
		int port = Broker.getInstance().getContextLocation().getPort();
		if (port == -1) {
			// use standard value
			return isSecure() ? 443 : 80;
		} else {
			return port;
		}
	}

	@Override
	public StringBuffer getRequestURL() {
		// replace context part of request URL by public path
		String requestContext = Uris.getContext(request).toString(); // "http://localhost:8090/oslc-broker"
		String brokerContext = Broker.getInstance().getContextLocation().toString(); // "https://oslc.example/oslc-broker"
		String requestUrl = request.getRequestURL().toString(); // "http://localhost:8090/oslc-broker/services/catalog"
		// String.replace substitutes each occurrence of the request context; if the URL does not
		// contain it, the URL comes back unchanged.
		String brokerUrl = requestUrl.replace(requestContext, brokerContext); // "https://oslc.example/oslc-broker/services/catalog"
		return new StringBuffer(brokerUrl);
	}
	
	@Override
	public boolean isSecure() {
		// The comparison ignores case, so a scheme of HTTPS also counts as secure; getServerPort
		// relies on this result to choose 443.
		return "https".equalsIgnoreCase(Broker.getInstance().getContextLocation().getScheme());
	}
	
}
