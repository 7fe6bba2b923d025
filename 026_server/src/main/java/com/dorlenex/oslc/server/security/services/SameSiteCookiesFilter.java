/*
 * Copies shared cookies onto each configured shared path as extra Set-Cookie headers with
 * SameSite=None; Secure; HttpOnly, for requests that pass isSameSiteRequired. For such a request,
 * doFilter wraps both the request and the response around one SameSiteFunction. That function
 * holds the per-request record of name=value pairs already copied. The request wrapper triggers it
 * when a session is obtained for the first time or under a new id. The response wrapper triggers
 * it whenever a Set-Cookie header or a cookie is added, and once before the body is opened or an
 * error or redirect is sent. The function reads the Set-Cookie headers already on the response, so
 * it only has an effect before the response is committed.
 */
package com.dorlenex.oslc.server.security.services;

import com.dorlenex.oslc.server.internal.security.SecurityFilterConfiguration;
import com.dorlenex.oslc.server.services.HttpFilter;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A filter to mark shared cookies as SameSite policy to avoid some browser cookie issue. 
 * A shared cookie has a path which is shared between an OSLC server and an external resource application.
 */
public class SameSiteCookiesFilter extends HttpFilter {
	
	/**
	 * One instance is shared by the request and response wrappers of a single request. It may run
	 * many times, but each shared cookie name and value pair is copied at most once per request.
	 */
	private static class SameSiteFunction implements Function<HttpServletResponse, Void> {
		
		/**
		 * Cookie names from the security configuration; only Set-Cookie entries with one of these
		 * names are copied.
		 */
		private final Set<String> sharedCookieNames;
		/**
		 * Holds name=value strings, not names, so a cookie whose value changes within the request,
		 * such as a new session id, is copied again.
		 */
		private final Set<String> markedCookieNames;
		
		private SameSiteFunction(SecurityFilterConfiguration configuration) {
			this.sharedCookieNames = configuration.getSharedCookies();
			this.markedCookieNames = new HashSet<>();
		}

		@Override
		public Void apply(HttpServletResponse response) {
			// Headers cannot be added once the response is committed, which is why the response
			// wrapper calls this just before the writer, stream, error or redirect is used.
			if (response.isCommitted()) {
				LOGGER.warn("Response is committed, Set-Cookie headers can no longer be added");
				return null;
			}
			
			// Each newly found shared cookie gets one header per shared path: 2 cookies and 3
			// paths add 6 Set-Cookie headers.
			for (HttpCookie cookie : getSharedCookies(response)) {
				for (String path : SameSiteCookies.getPaths()) {
					String sameSiteHeader = getSameSiteCookieHeader(cookie, path);
					// The response given here is the unwrapped one, so this does not re-enter the
					// wrapper's addHeader. Headers added here are seen on later calls, but their
					// names and values are already marked.
					response.addHeader("Set-Cookie", sameSiteHeader);
					LOGGER.debug("Added Set-Cookie for cookie {} on path {}", cookie.getName(), path);
				}
			}
			return null;
		}
		
		/**
		 * Parses every Set-Cookie header with HttpCookie.parse; a malformed header is logged and
		 * skipped without stopping the others. A pair is recorded in markedCookieNames at the
		 * moment it is returned, so later calls skip it.
		 */
		private Collection<HttpCookie> getSharedCookies(HttpServletResponse response) {
			Collection<String> cookies = response.getHeaders("Set-Cookie");
			if (cookies.isEmpty()) {
				LOGGER.trace("No Set-Cookie header found in HTTP response");
				return Collections.emptyList();
			}
			Collection<HttpCookie> result = new ArrayList<>();
			for (String cookieHeader : cookies) {
				try {
					// cookies from header
					List<HttpCookie> headerCookies = HttpCookie.parse(cookieHeader);
					for (HttpCookie cookie : headerCookies) {
						// skip unshared cookies
						if (!sharedCookieNames.contains(cookie.getName())) {
							LOGGER.trace("Ignoring non shared cookie: {}", cookie.getName());
						} else if (!markedCookieNames.add(cookie.getName() + '=' + cookie.getValue())) {
							// skip cookie already marked with SameSite
							LOGGER.trace("Ignoring already handled Set-Cookie header: {}", cookie.getName());
						} else {
							LOGGER.trace("Found a shared Set-Cookie header: {}", cookie.getName());
							result.add(cookie);
						}
					}
				} catch (IllegalArgumentException e) {
					LOGGER.error("Set-Cookie header is malformed", e);
				}
			}
			return result;
		}

		/**
		 * Only name, value, domain and max-age are carried over, and SameSite=None, Secure and
		 * HttpOnly are always set, whatever the source cookie had. For example, JSESSIONID=abc
		 * with no max-age on path /app gives "JSESSIONID=abc; Path=/app; SameSite=None; Secure;
		 * HttpOnly".
		 */
		private String getSameSiteCookieHeader(HttpCookie cookie, String path) {
			// <cookieName>=<cookieValue>; Path=<path>[; Domain=<domain>][; Max-Age=<maxAge>]; SameSite=None; Secure; HttpOnly

			StringBuilder buffer = new StringBuilder();
			buffer.append(cookie.getName()).append('=').append(cookie.getValue());
			buffer.append("; Path=").append(path);
			if (Strings.nonEmpty(cookie.getDomain())) {
				buffer.append("; Domain=").append(cookie.getDomain());
			}
			// HttpCookie reports -1 when the header had no expiry; zero or negative values are
			// left out, so those copies carry no Max-Age.
			if (cookie.getMaxAge() > 0) {
				buffer.append("; Max-Age=").append(cookie.getMaxAge());
			}
			buffer.append("; SameSite=None");

			buffer.append("; Secure; HttpOnly");

			return buffer.toString();
		}
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(SameSiteCookiesFilter.class);

	private static final String HEADER_REFERER = "Referer";

	/**
	 * Path prefixes, relative to the context path, read from the comma-separated "loginPaths" init
	 * parameter; an empty set makes every path qualify.
	 */
	private final Set<String> loginPaths;

	public SameSiteCookiesFilter() {
		super();
		loginPaths = new HashSet<>();
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		super.init(filterConfig);

		String parameter = filterConfig.getInitParameter("loginPaths");
		if (Strings.nonEmpty(parameter)) {
			// Entries are trimmed, so "a, b" gives "a" and "b"; an empty entry, as in "a,,b",
			// becomes "", which every path starts with.
			for (String path: parameter.split(",")) {
				loginPaths.add(path.trim());
			}
		}

		if (loginPaths.isEmpty()) {
			LOGGER.warn("SameSiteCookiesFilter is used but no 'loginPaths' init-param is defined. The filter will be applied on all paths.");
		} else {
			LOGGER.debug("SameSiteCookiesFilter is configured to be applied on those login paths: {}", loginPaths);
		}
	}

	@Override
	protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		// The configuration is looked up per request; when any check fails, the original request
		// and response pass through unwrapped.
		SecurityFilterConfiguration configuration = SecurityFilterConfiguration.getInstance(request);
		if (isSameSiteRequired(request, configuration)) {
			// A single function instance is shared by both wrappers, so calls from either side use
			// the same record of copied pairs.
			SameSiteFunction function = new SameSiteFunction(configuration);
			request = new SameSiteCookieRequestWrapper(request, response, function);
			response = new SameSiteCookieResponseWrapper(response, function);
		}
		chain.doFilter(request, response);
	}

	/**
	 * Checks run in this order: SameSite enabled, login path, at least one shared path, at least
	 * one shared cookie name, then the Referer. A missing Referer still yields true; a present one
	 * must parse as a URI and pass the configured whitelist.
	 */
	private boolean isSameSiteRequired(HttpServletRequest request, SecurityFilterConfiguration configuration) {
		if (!configuration.isSameSite()) {
			LOGGER.debug("SameSiteCookiesFilter is inactive as SameSite setting is disabled");
			return false;
		}
		
		if (!isLoginPath(request, configuration)) {
			return false;
		}

		if (SameSiteCookies.getPaths().isEmpty()) {
			LOGGER.warn("SameSiteCookiesFilter is used but no shared cookie path is defined");
			return false;
		}

		if (configuration.getSharedCookies().isEmpty()) {
			LOGGER.warn("SameSiteCookiesFilter is used but no shared cookie name is defined");
			return false;
		}

		String referer = request.getHeader(HEADER_REFERER);
		if (referer == null) {
			LOGGER.debug("Request has no Referer header");

		} else {
			{
				URI refererURI;
				try {
					refererURI = new URI(referer);
				} catch (URISyntaxException e) {
					LOGGER.error("Referer header format is incorrect: {}", referer, e);
					return false;
				}
				if (!configuration.isSameSiteWhitelist(refererURI)) {
					LOGGER.debug("Referer header is not in whitelist: {}", referer);
					return false;
				}
			}
		}

		LOGGER.debug("SameSiteCookiesFilter is active with Referer header: {}", referer);
		return true;
	}
	
	/**
	 * With advanced login on, or with no loginPaths configured, every request qualifies. Otherwise
	 * the context path is stripped and the rest is prefix-matched. For example, context "/oslc"
	 * and URI "/oslc/login/form" give "/login/form", which matches the login path "/login".
	 */
	private boolean isLoginPath(HttpServletRequest request, SecurityFilterConfiguration configuration) {
		if (configuration.isAdvancedLogin()) {
			return true;
		}
		if (loginPaths.isEmpty()) {
			return true;
		}

		// find if the URI is in one of the login paths
		String path = request.getRequestURI();
		String contextPath = request.getContextPath();
		// An empty or "/" context path is left in place, and the URI is only cut when it actually
		// starts with the context path.
		if (Strings.nonEmpty(contextPath) && !"/".equals(contextPath)) {
			if (path.startsWith(contextPath)) {
				path = path.substring(contextPath.length());
			}
		}
		for (String loginPath : loginPaths) {
			if (path.startsWith(loginPath)) {
				return true;
			}
		}
		return false;
	}

	private static class SameSiteCookieRequestWrapper extends HttpServletRequestWrapper {
		
		private final HttpServletResponse response;
		private final SameSiteFunction sameSiteFunction;
		/**
		 * Id of the last session seen; it stays empty until a getSession call first returns a
		 * session.
		 */
		private Optional<String> currentSessionId;

		private SameSiteCookieRequestWrapper(HttpServletRequest request, HttpServletResponse response, SameSiteFunction sameSiteFunction) {
			super(request);
			this.response = response;
			this.sameSiteFunction = sameSiteFunction;
			this.currentSessionId = Optional.empty();
		}

		@Override
		public HttpSession getSession() {
			return sessionPossiblyCreated(super.getSession());
		}

		@Override
		public HttpSession getSession(boolean create) {
			return sessionPossiblyCreated(super.getSession(create));
		}

		private HttpSession sessionPossiblyCreated(HttpSession session) {
			if (session != null) {
				applySameSite(session);
			}
			return session;
		}

		/**
		 * Runs the function for the first session seen and again whenever the id differs from the
		 * last one, but not on repeated calls with the same id.
		 */
		private void applySameSite(HttpSession session) {
			if (currentSessionId.isPresent()) {
				if (currentSessionId.get().equals(session.getId())) {
					// already handled by filter
					return;
				} else {
					LOGGER.trace("HTTP session has been changed from {} to {}", currentSessionId.get(), session.getId());
				}
			}
			
			currentSessionId = Optional.of(session.getId());
			
			// SameSite header should be set
			LOGGER.trace("Applying SameSite policy for an HTTP session being used: {}", session.getId());
			sameSiteFunction.apply(response);
		}
	}

	private static class SameSiteCookieResponseWrapper extends HttpServletResponseWrapper {
		
		private final SameSiteFunction sameSiteFunction;
		/**
		 * Set by the first getWriter, getOutputStream, sendError or sendRedirect call, so the
		 * pre-commit application runs at most once per response.
		 */
		private boolean responseCommitted;

		private SameSiteCookieResponseWrapper(HttpServletResponse response, SameSiteFunction sameSiteFunction) {
			super(response);
			this.sameSiteFunction = sameSiteFunction;
		}

		@Override
		public PrintWriter getWriter() throws IOException {
			reponseAboutToBeCommitted();
			return super.getWriter();
		}

		@Override
		public ServletOutputStream getOutputStream() throws IOException {
			reponseAboutToBeCommitted();
			return super.getOutputStream();
		}

		@Override
		public void sendError(int sc) throws IOException {
			reponseAboutToBeCommitted();
			super.sendError(sc);
		}

		@Override
		public void sendError(int sc, String msg) throws IOException {
			reponseAboutToBeCommitted();
			super.sendError(sc, msg);
		}

		@Override
		public void sendRedirect(String location) throws IOException {
			reponseAboutToBeCommitted();
			super.sendRedirect(location);
		}

		private void reponseAboutToBeCommitted() {
			if (responseCommitted) {
				// already handled by filter
				return;
			}

			responseCommitted = true;
			LOGGER.trace("Applying SameSite policy when an HTTP response is about to be committed");
			sameSiteFunction.apply((HttpServletResponse) getResponse());
		}

		@Override
		public void setHeader(String name, String value) {
			// The header is set before the function runs, so the function finds the new value
			// among the response's Set-Cookie headers.
			super.setHeader(name, value);
			if ("Set-Cookie".equals(name)) {
				// SameSite header should be set
				LOGGER.trace("Applying SameSite policy when setting a cookie header");
				sameSiteFunction.apply((HttpServletResponse) getResponse());
			}
		}

		@Override
		public void addHeader(String name, String value) {
			super.addHeader(name, value);
			if ("Set-Cookie".equals(name)) {
				// SameSite header should be added
				LOGGER.trace("Applying SameSite policy when adding a cookie header");
				sameSiteFunction.apply((HttpServletResponse) getResponse());
			}
		}

		@Override
		public void addCookie(Cookie cookie) {
			// The cookie is added first so that, if the wrapped response lists it among its
			// Set-Cookie headers, the function can copy it like any other.
			super.addCookie(cookie);
			LOGGER.trace("Applying SameSite policy when adding a cookie: {}", cookie.getName());
			sameSiteFunction.apply((HttpServletResponse) getResponse());
		}
	}
}
