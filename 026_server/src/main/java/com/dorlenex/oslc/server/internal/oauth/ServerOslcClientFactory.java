/*
 * Wraps an OSLC client factory so that clients it creates copy the current servlet request's
 * credentials onto requests aimed at the local server. Every configuration method (attribute,
 * header, locale, proxy, proxyCredentials) delegates to the wrapped factory and wraps the result
 * again with the same servlet request, so credential forwarding survives chained configuration.
 * create wraps the wrapped factory's client in ServerOslcClient. Its resource methods use
 * Uris.isLocalResource to decide whether the target is local. For a local target they copy either
 * the Authorization header or the request's cookies onto the resource.
 */
package com.dorlenex.oslc.server.internal.oauth;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClientFactory;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.internal.InternalOslcClientFactory;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;

import java.net.URI;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.auth.Credentials;

/**
 * A {@link OslcClientFactory} that inspect all HTTP requests executed to inject credentials obtained at the server side.
 */
public class ServerOslcClientFactory implements InternalOslcClientFactory {

	/**
	 * The incoming request whose Authorization header and cookies are forwarded; every factory and
	 * client derived from this one shares it.
	 */
	private final HttpServletRequest request;
	private final OslcClientFactory delegate;

	public ServerOslcClientFactory(HttpServletRequest request, OslcClientFactory delegate) {
		this.request = request;
		this.delegate = delegate;
	}

	@Override
	public OslcClient create() {
		return new ServerOslcClient(request, delegate.create());
	}

	@Override
	public OslcClientFactory attribute(String name, Object value) {
		// Wrapping the delegate's result again is what keeps forwarding active; returning the
		// delegate's factory directly would create clients that forward nothing.
		return new ServerOslcClientFactory(request, delegate.attribute(name, value));
	}

	@Override
	public OslcClientFactory header(String name, String value) {
		return new ServerOslcClientFactory(request, delegate.header(name, value));
	}

	@Override
	public OslcClientFactory locale(Locale... locales) {
		return new ServerOslcClientFactory(request, delegate.locale(locales));
	}

	@Override
	public OslcClientFactory locale(Enumeration<Locale> locales) {
		return new ServerOslcClientFactory(request, delegate.locale(locales));
	}

	@Override
	public List<Locale> getLocales() {
		// Assumes the wrapped factory is an InternalOslcClientFactory; any other implementation
		// makes this cast throw ClassCastException.
		return ((InternalOslcClientFactory) delegate).getLocales();
	}

	private static class ServerOslcClient implements OslcClient {

		private final HttpServletRequest request;
		private final OslcClient delegate;

		private ServerOslcClient(HttpServletRequest request, OslcClient delegate) {
			this.request = request;
			this.delegate = delegate;
		}

		@Override
		public OslcClientFactory getFactory() {
			// Returns the wrapped client's factory rather than this wrapper.
			return delegate.getFactory();
		}

		@Override
		public OslcResource resource(URI uri) {
			return authorize(uri, delegate.resource(uri));
		}

		@Override
		public OslcResource resource(String uri) {
			// URI.create throws IllegalArgumentException on a malformed string; the local check
			// uses the parsed URI while the delegate receives the raw string.
			return authorize(URI.create(uri), delegate.resource(uri));
		}

		private OslcResource authorize(URI uri, OslcResource resource) {
			// transfer user credentials only to local server
			if (Uris.isLocalResource(request, uri)) {
				authorizeLocalResource(resource);
			}
			return resource;
		}

		private void authorizeLocalResource(OslcResource resource) {
			// The Authorization header wins: a request carrying both an Authorization header and a
			// session cookie forwards only the header. Cookies are copied only when the header is
			// absent or empty.
			String authorization = request.getHeader(HttpHeaders.AUTHORIZATION);
			if (Strings.nonEmpty(authorization)) {
				resource.header(HttpHeaders.AUTHORIZATION, authorization);
			} else {
				Cookie[] cookies = request.getCookies();
				// HttpServletRequest.getCookies returns null rather than an empty array when the
				// request has no cookies.
				if(cookies != null) {
					for(Cookie cookie : cookies) {
						resource.cookie(createCookie(cookie));
					}
				}
			}
		}

		/**
		 * Carries over only name, value, path and domain; other servlet cookie attributes are not
		 * transferred to the JAX-RS cookie.
		 */
		private jakarta.ws.rs.core.Cookie createCookie(Cookie cookie) {
			return new jakarta.ws.rs.core.Cookie.Builder(cookie.getName())
					.value(cookie.getValue())
					.path(cookie.getPath())
					.domain(cookie.getDomain())
					.build();
		}
	}

	@Override
	public OslcClientFactory proxy(HttpHost proxy) {
		return new ServerOslcClientFactory(request, delegate.proxy(proxy));
	}
	
	@Override
	public OslcClientFactory proxyCredentials(Credentials credentials) {
		return new ServerOslcClientFactory(request, delegate.proxyCredentials(credentials));
	}

}
