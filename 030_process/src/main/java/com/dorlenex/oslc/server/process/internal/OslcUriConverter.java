/*
 * Rewrites an absolute http or https URI through the first of a fixed list of converters that
 * accepts it, or returns it unchanged. Converters get the servlet request too, and only the static
 * convert method is exposed. Relative URIs and non-http schemes are refused with
 * URISyntaxException before any converter is tried.
 */
package com.dorlenex.oslc.server.process.internal;

import com.dorlenex.oslc.server.process.internal.uriconverters.DOORSFamilyDWAUriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.DOORSNextComponentUriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.DOORSNextWebUriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.EWMOslcUriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.EWMWebUriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.JiraIssueUriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.JiraProjectIssueUriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.PolarionCrossLinkUriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.PolarionRedirectUriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.PolarionWebUriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.PolarionWikiUriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.PublicationForCapellaUriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.RMMWebUriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.SECollabUriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.UriConverter;
import com.dorlenex.oslc.server.process.internal.uriconverters.WindchillUriConverter;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

/**
 * Converts OSLC resources URI to REST API URI (if possible and required) so that resources are considered equal in the source application
 * (which use REST API URI rather than OSLC URI).
 */
public class OslcUriConverter {

	/**
	 * Order matters: convert stops at the first converter whose isConvertible returns true, so a
	 * converter placed earlier takes precedence over any later one that would also accept the same
	 * URI.
	 */
	static private final UriConverter[] CONVERTERS = {
			new DOORSNextWebUriConverter(),
			new DOORSNextComponentUriConverter(),
			new EWMWebUriConverter(),
			new EWMOslcUriConverter(),
			new RMMWebUriConverter(),
			new PolarionWebUriConverter(),
			new PolarionWikiUriConverter(),
			new PolarionCrossLinkUriConverter(),
			new PolarionRedirectUriConverter(),
			new JiraIssueUriConverter(),
			new JiraProjectIssueUriConverter(),
			new DOORSFamilyDWAUriConverter(),
			new WindchillUriConverter(),
			new PublicationForCapellaUriConverter(),			
			new SECollabUriConverter()
	};

	/**
	 * Null throws NullPointerException; a URI without a scheme, or one whose scheme doesn't start
	 * with http, throws URISyntaxException at index 0.
	 */
	public static URI convert(URI uri, HttpServletRequest request) throws URISyntaxException {
		Objects.requireNonNull(uri, "uri cannot be null");
		if (uri.getScheme() == null) {
			throw new URISyntaxException(uri.toString(), "relative URIs are not valid", 0);
		}
		// The scheme is lowercased so "HTTP" and "Https" pass the prefix test like "http" and
		// "https".
		String scheme = uri.getScheme().toLowerCase();
		if (!scheme.startsWith("http")) {
			throw new URISyntaxException(uri.toString(), "uri is not a URL", 0);
		}
		// At most one converter runs for a URI, and its result is returned as is.
		for (UriConverter converter : CONVERTERS) {
			if (converter.isConvertible(uri)) {
				return converter.convert(uri, request);
			}
		}
		// With no matching converter the same URI object is returned.
		return uri;
	}

	private OslcUriConverter() {
		// no construction, only static methods
	}

}
