/*
 * Pairs a ResponseInfo with a description URI and a response-info URI for serializing results. One
 * factory derives all three from a servlet request, where a null request means client side. The
 * other takes explicit values and replaces malformed URIs with the request URL. empty() carries
 * nothing.
 */
package com.dorlenex.oslc.core.internal.provider;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfo;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfoArray;

public class ResponseInfoWrapper {

	private final ResponseInfo<?> responseInfo;
	private final String descriptionURI;
	private final String responseInfoURI;

	public static ResponseInfoWrapper create(boolean queryResult, HttpServletRequest request) {
		String descriptionURI = null;
		String responseInfoURI = null;
		boolean isClientSide = (request == null);

		// URIs are computed only for server-side GET query results; in every other case both stay
		// null.
		if (queryResult && !isClientSide) {
			// compute description and response info URIs for GET requests
			if ("GET".equals(request.getMethod())) {
				StringBuilder buffer = new StringBuilder(request.getRequestURL());
				// The description URI is the request URL without its query string.
				descriptionURI = buffer.toString();

				String queryString = request.getQueryString();

				// The query string is appended only if it contains "oslc." anywhere, ignoring
				// case. For example, "oslc.where=x" gives URL?oslc.where=x, while "page=2" gives
				// the bare URL.
				if (queryString != null && isOslcQuery(queryString)) {
					buffer.append('?');
					buffer.append(queryString);
				}

				responseInfoURI = buffer.toString();
			}
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> properties = isClientSide ? null : (Map<String, Object>) request.getAttribute("org.eclipse.lyo.oslc4j.selected.properties");
		String nextPageURI = isClientSide ? null : (String) request.getAttribute("org.eclipse.lyo.oslc4j.next.page");
		Integer totalCount = isClientSide ? null : (Integer) request.getAttribute("org.eclipse.lyo.oslc4j.total.count");
		ResponseInfo<?> responseInfo = new ResponseInfoArray<>(null, properties, totalCount, nextPageURI);

		return new ResponseInfoWrapper(responseInfo, descriptionURI, responseInfoURI);
	}

	private static boolean isOslcQuery(String parmString) {
		// With a split limit of 2, there are exactly two parts when the substring occurs and one
		// part when it does not.
		String[] uriParts = parmString.toLowerCase().split("oslc\\.", 2);
		if (uriParts.length > 1) {
			return true;
		}
		return false;
	}

	public static ResponseInfoWrapper create(String descriptionURI, String responseInfoURI, ResponseInfo<?> responseInfo, HttpServletRequest request) {
		// Repair happens only when both a ResponseInfo and a request are present; otherwise the
		// given URIs pass through unchanged.
		if ((responseInfo != null) && (request != null)) {
			if (isInvalidURI(descriptionURI)) {
				descriptionURI = fixURI(request);
			}
			if (isInvalidURI(responseInfoURI)) {
				responseInfoURI = fixURI(request);
			}
		}
		return new ResponseInfoWrapper(responseInfo, descriptionURI, responseInfoURI);
	}

	public static ResponseInfoWrapper empty() {
		return new ResponseInfoWrapper(null, null, null);
	}

	private static boolean isInvalidURI(String uri) {
		// accept http and https, reject remaining uri (e.g. https:/rqm vs. https://rqm)
		if ((uri == null) || isInvalidURI(uri, "http:") || isInvalidURI(uri, "https:") || uri.endsWith("null")) {
			return true;
		}
		return false;
	}

	private static boolean isInvalidURI(String uri, String scheme) {
		// accept http and https, reject remaining uri (e.g. https:/rqm vs. https://rqm)
		if (uri.startsWith(scheme) && (uri.charAt(scheme.length()) != '/')) {
			return true;
		}
		return false;
	}

	/**
	 * The replacement is the request URL, which leaves out the query string.
	 */
	private static String fixURI(HttpServletRequest request) {
		// uri is invalid, use the request URL without parameters
		return request.getRequestURL().toString();
	}

	private ResponseInfoWrapper(ResponseInfo<?> responseInfo, String descriptionURI, String responseInfoURI) {
		super();
		this.responseInfo = responseInfo;
		this.descriptionURI = descriptionURI;
		this.responseInfoURI = responseInfoURI;
	}

	public ResponseInfo<?> getResponseInfo() {
		return responseInfo;
	}

	public String getDescriptionURI() {
		return descriptionURI;
	}

	public String getResponseInfoURI() {
		return responseInfoURI;
	}

}
