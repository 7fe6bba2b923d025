package com.dorlenex.oslc.core.util;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;

/**
 * Utility URI methods.
 */
public class Uris {

	private static final Pattern FQDN_REGEX = Pattern.compile("^([a-zA-Z0-9-]+\\.)+[a-zA-Z0-9-]+$");

	/**
	 * Returns the host of the input request. This method builds a new URI, that contains only the scheme, the hostname and the port. The default port (80 for
	 * HTTP, 443 for HTTPS) is set to <code>-1</code> (the default port in the URI notion).
	 * 
	 * @param request
	 *            the servlet request
	 * @return the host of the request
	 */
	public static URI getHost(HttpServletRequest request) {
		return getHost(request.getScheme(), request.getServerName(), request.getServerPort());
	}

	/**
	 * Returns the host of the input URI. This method builds a new URI, that contains only the scheme, the hostname and the port. The default port (80 for
	 * HTTP, 443 for HTTPS) is set to <code>-1</code> (the default port in the URI notion).
	 * 
	 * @param uri
	 *            URI to use
	 * @return a new URI with only the scheme, hostname and port
	 */
	public static URI getHost(URI uri) {
		return getHost(uri.getScheme(), uri.getHost(), uri.getPort());
	}

	/**
	 * Shared by both getHost overloads so request-based and URI-based hosts normalize the port the
	 * same way.
	 */
	private static URI getHost(String scheme, String host, int port) {
		try {
			port = formatPort(port);
			// Path, query and fragment are passed as null, so only scheme, host and port survive.
			return new URI(scheme, null, host, port, null, null, null);
		} catch (URISyntaxException e) {
			// The checked exception is rethrown unchecked so the public getters declare no throws
			// clause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the context root of the input request URI. This method builds an URI that contains only the scheme, the hostname, the port and the context root.
	 * 
	 * @param request
	 *            the servlet request
	 * @return an URI with scheme, hostname, port and context root.
	 */
	public static URI getContext(HttpServletRequest request) {
		return getContext(request.getScheme(), request.getServerName(), request.getServerPort(), request.getContextPath());
	}

	/**
	 * Returns the context root of the input URI. This method builds a URI that contains only the scheme, the hostname, the port and the context root.
	 * 
	 * @param uri
	 *            URI to use
	 * @return a new URI with scheme, hostname, port and context root
	 */
	public static URI getContext(URI uri) {
		return getContext(uri.getScheme(), uri.getHost(), uri.getPort(), getContextPath(uri));
	}

	/**
	 * Tells if the input URI is local to the input request.
	 * 
	 * @param request
	 *            a servlet request
	 * @param resourceUri
	 *            a URI
	 * @return true if the URI is in the request's context, false otherwise
	 */
	public static boolean isLocalResource(HttpServletRequest request, URI resourceUri) {
		// With an empty request context path, the resource path is ignored and only scheme, host
		// and port are compared.
		String uriContextPath = "";
		if (com.dorlenex.solstice.core.util.Strings.nonEmpty(request.getContextPath())) {
			uriContextPath = getContextPath(resourceUri);
		}
		return getContext(request).equals(getContext(resourceUri.getScheme(), resourceUri.getHost(), resourceUri.getPort(), uriContextPath));
	}

	/**
	 * Keeps the first path segment only. "/app/res/1" gives "/app", "/app" stays "/app", "/" stays
	 * "/", and a null path (opaque URI) stays null.
	 */
	private static String getContextPath(URI uri) {
		// the returned context should contain only the root context
		String path = uri.getPath();
		if (path != null && path.length() > 1) {
			int index = path.indexOf('/', 1);
			if (index > 0) {
				path = path.substring(0, index);
			}
		}
		return path;
	}

	private static URI getContext(String scheme, String host, int port, String contextPath) {
		try {
			port = formatPort(port);
			// A context of "/" becomes null so a root-deployed context equals the bare host URI,
			// with no trailing slash.
			contextPath = formatContextPath(contextPath);
			return new URI(scheme, null, host, port, contextPath, null, null);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	private static int formatPort(int port) {
		return (port < 0 || port == 80 || port == 443) ? -1 : port;
	}

	private static String formatContextPath(String contextPath) {
		return "/".equals(contextPath) ? null : contextPath;
	}

	/**
	 * Creates an URI builder from the input URI.
	 * 
	 * @param uri
	 *            the URI to build from
	 * @return the URI builder
	 */
	public static UriBuilder builder(URI uri) {
		UriBuilder uriBuilder = UriBuilder.fromUri(uri);
		int port = formatPort(uri.getPort());
		if (port != uri.getPort()) {
			uriBuilder.port(port);
		}
		return uriBuilder;
	}

	/**
	 * Create an URI from the provided string. Special handling for spaces, replaced by <code>"+"</code>.
	 * 
	 * @param string
	 * @return a new URI
	 * @throws URISyntaxException
	 */
	public static URI create(String string) throws URISyntaxException {
		try {
			return new URI(string);
		} catch (URISyntaxException e) {
			// Only a string containing a space is retried, with every space turned into '+'. Any
			// other syntax error is rethrown unchanged.
			if (string.contains(" ")) {
				return new URI(string.replace(' ', '+'));
			} else {
				throw e;
			}
		}
	}

	/**
	 * Encodes the provided URI.
	 * 
	 * @param uri
	 *            the URI to encode
	 * @return the encoded URI
	 */
	public static String encode(URI uri) {
		return URLEncoder.encode(uri.toString(), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the map of query parameters.
	 * 
	 * @param uri
	 *            the URI to check, must not be null
	 * @return the map of query parameters
	 */
	public static MultivaluedMap<String, String> getQueryParams(URI uri) {
		MultivaluedMap<String, String> queryParams = MultivaluedMaps.create();
		// A URI without a query yields an empty map. Repeated names keep every value in query
		// order.
		if (com.dorlenex.solstice.core.util.Strings.nonEmpty(uri.getQuery())) {
			new URIBuilder(uri).getQueryParams().forEach(param -> queryParams.add(param.getName(), param.getValue()));
		}
		return queryParams;
	}

	private static boolean hasQueryParam(URI uri, String name) {
		// Substring test over the query, used only as a quick pre-filter: "id" also hits "uuid=1",
		// so callers still compare names exactly.
		return com.dorlenex.solstice.core.util.Strings.nonEmpty(uri.getQuery()) && uri.getQuery().contains(name);
	}

	/**
	 * Returns the first query parameter matching the input name, if any.
	 * 
	 * @param uri
	 *            the URI to check, must not be null
	 * @param name
	 *            the name of the query parameter to return
	 * @return the first query parameter name, if any
	 */
	public static Optional<String> getQueryParam(URI uri, String name) {
		if (hasQueryParam(uri, name)) {
			for (NameValuePair queryParam : new URIBuilder(uri).getQueryParams()) {
				if (queryParam.getName().equals(name)) {
					// A parameter without a value yields an empty Optional.
					return Optional.ofNullable(queryParam.getValue());
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Replaces the first query parameter with the name matching the input name, or set it if no query parameter matches the input name.
	 * 
	 * @param uri
	 *            the URI to update, must not be null
	 * @param name
	 *            the name of the query parameter to replace
	 * @param value
	 *            the new value of the query parameter
	 * @return the updated URI
	 */
	public static URI replaceQueryParam(URI uri, String name, String value) {
		try {
			URIBuilder uriBuilder = new URIBuilder(uri);
			uriBuilder.setParameter(name, value);
			return uriBuilder.build();
		} catch (URISyntaxException e) {
			// Rebuild failures surface as IllegalArgumentException, blaming the input URI.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Removes all query parameters matching the input name, if any.
	 * 
	 * @param uri
	 *            the URI to update, must not be null
	 * @param name
	 *            the name of the query parameter(s) to remove
	 * @return the updated URI
	 */
	public static URI removeQueryParam(URI uri, String name) {
		try {
			// When the name is absent, the same instance is returned without rebuilding.
			if (hasQueryParam(uri, name)) {
				URIBuilder uriBuilder = new URIBuilder(uri);
				List<NameValuePair> queryParams = uriBuilder.getQueryParams();
				boolean removed = false;
				for (Iterator<NameValuePair> i = queryParams.iterator(); i.hasNext();) {
					NameValuePair queryParam = i.next();
					if (queryParam.getName().equals(name)) {
						i.remove();
						removed = true;
					}
				}
				// The pre-filter can pass without an exact name match; the builder's parameters
				// are then left as parsed.
				if (removed) {
					if (queryParams.isEmpty()) {
						uriBuilder.clearParameters();
					} else {
						uriBuilder.setParameters(queryParams);
					}
				}
				return uriBuilder.build();
			} else {
				return uri;
			}
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Tells whether the hostname in a URI is advertised as a FQDN as opposed to a simple hostname. Only returns a statement on the form of the hostname, not
	 * whether it can really be resolved via DNS.
	 * 
	 * @param uri
	 *            URI that may have a fully qualified domain name in the hostname
	 * @return true if the hostname in the URI looks like an FQDN (one or more words separated by dots)
	 */
	public static boolean isFQDN(URI uri) {
		// Requires a URI with a server-based host. For an opaque URI such as "mailto:x" getHost()
		// is null and matcher throws NullPointerException.
		return FQDN_REGEX.matcher(uri.getHost()).matches();
	}

	/**
	 * Tells whether the hostname in a HttpServletRequest is advertised as a FQDN as opposed to a simple hostname. Only returns a statement on the form of the
	 * hostname, not whether it can really be resolved via DNS.
	 * 
	 * @param request
	 *            Http Servlet Request whose hostname is to be examined
	 * @return true if the hostname of the request looks like an FQDN (one or more words separated by dots)
	 */
	public static boolean isFQDN(HttpServletRequest request) {
		return FQDN_REGEX.matcher(request.getServerName()).matches();
	}

	/**
	 * Static-only utility; the private constructor blocks instantiation.
	 */
	private Uris() {
	}

}
