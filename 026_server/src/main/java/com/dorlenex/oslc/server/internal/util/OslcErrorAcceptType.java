package com.dorlenex.oslc.server.internal.util;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.MediaType;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

/**
 * Enumerates possible Accept Types for error pages.<p>
 * 
 * This enum also computes a value from the <code>Accept</code> HTTP header present in the request.
 * Use {@link #of(HttpServletRequest)} to retrieve an instance of this enumerated type from the current HTTP request. 
 */
public enum OslcErrorAcceptType {

	/**
	 * Indicates that the <code>Accept</code> HTTP Header was not set in the request.<p>
	 * 
	 * This usually happens when clients issue non-browser generated HTTP query.
	 */
	UNDEFINED(MediaType.WILDCARD_TYPE),

	/**
	 * Corresponds to the <code>text/html</code> Accept type.
	 */
	TEXT_HTML(MediaType.TEXT_HTML_TYPE),

	/**
	 * Corresponds to the <code>application/json</code> Accept type.
	 */
	APPLICATION_JSON(OslcMediaType.APPLICATION_JSON_TYPE),
	
	/**
	 * Corresponds to the <code>application/ld+json</code> Accept type.
	 */
	APPLICATION_JSON_LD(OslcMediaType.APPLICATION_JSON_LD_TYPE),
	
	/**
	 * Corresponds to the <code>text/xml</code> Accept type.
	 */
	TEXT_XML(OslcMediaType.TEXT_XML_TYPE),

	/**
	 * Corresponds to the <code>application/xml</code> Accept type.
	 */
	APPLICATION_XML(OslcMediaType.APPLICATION_XML_TYPE),
	
	/**
	 * Corresponds to the <code>application/rdf+xml</code> Accept type.
	 */
	APPLICATION_RDF_XML(OslcMediaType.APPLICATION_RDF_XML_TYPE),
	
	/**
	 * Corresponds to the <code>text/turtle</code> Accept type.
	 */
	TEXT_TURTLE(OslcMediaType.TEXT_TURTLE_TYPE),
	
	/**
	 * Corresponds to the <code>application/x-oslc-compact+json</code> Accept type.
	 */
	APPLICATION_X_OSLC_COMPACT_JSON(OslcMediaType.APPLICATION_X_OSLC_COMPACT_JSON_TYPE),
	
	/**
	 * Corresponds to the <code>application/x-oslc-compact+xml</code> Accept type.
	 */
	APPLICATION_X_OSLC_COMPACT_XML(OslcMediaType.APPLICATION_X_OSLC_COMPACT_XML_TYPE),

	/**
	 * The generic <code>Other</code> enum value. All non recognized <code>Accept</code> headers values fall
	 * into this category.
	 */
	OTHER(MediaType.WILDCARD_TYPE);

	/**
	 * UNDEFINED and OTHER both carry the wildcard type.
	 */
	private final MediaType mediaType;

	private OslcErrorAcceptType(final MediaType mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * @return A {@link MediaType} matching this instance
	 */
	public MediaType getMediaType() {
		return this.mediaType;
	}
	
	/**
	 * Computes the value of this instance robustly from the <code>Accept</code> header of the specified HTTP request.
	 * 
	 * @param request The current HTTP Request
	 * @return The value of this instance robustly from the <code>Accept</code> header of the specified HTTP request.
	 */
	public static OslcErrorAcceptType of(final HttpServletRequest request) {
		// The header is matched by case-sensitive substring, not parsed. Order and q-values are
		// ignored and the first check below wins. For example, "application/json;q=0.1, text/html"
		// gives TEXT_HTML, and "Text/HTML" gives OTHER.
		final String accept = request.getHeader("Accept");

		if (accept == null) {
			return UNDEFINED;
		}
		// HTML is checked first, so an Accept header listing both text/html and application/xml
		// gets TEXT_HTML.
		if (accept.contains("text/html")) {
			return TEXT_HTML;
		}
		// "application/ld+json" and "application/x-oslc-compact+json" do not contain this
		// substring, so they are not caught here.
		if (accept.contains("application/json")) {
			return APPLICATION_JSON;
		}
		if (accept.contains("application/ld+json")) {
			return APPLICATION_JSON_LD;
		}
		if (accept.contains("text/xml")) {
			return TEXT_XML;
		}
		if (accept.contains("application/xml")) {
			return APPLICATION_XML;
		}
		if (accept.contains("application/rdf+xml")) {
			return APPLICATION_RDF_XML;
		}
		if (accept.contains("text/turtle")) {
			return TEXT_TURTLE;
		}
		if (accept.contains("application/x-oslc-compact+json")) {
			return APPLICATION_X_OSLC_COMPACT_JSON;
		}
		if (accept.contains("application/x-oslc-compact+xml")) {
			return APPLICATION_X_OSLC_COMPACT_XML;
		}

		return OTHER;
	}

}
