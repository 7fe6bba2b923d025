package com.dorlenex.oslc.server.internal.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

/**
 * This class allows the controlled override of HTTP headers before they get processed by other filters
 * 
 */
public class OverriddenHttpServletRequest extends HttpServletRequestWrapper {
	
	/**
	 * An empty Optional keeps the wrapped request's value.
	 */
	private final Optional<String> method;
	private final Optional<String> authType;
	private final Map<String, String[]> overriddenHeaders;
	
	public OverriddenHttpServletRequest(
			HttpServletRequest request, 
			Optional<String> method, 
			Optional<String> authType, 
			Map<String, String[]> overriddenHeaders) {

		super(request);
		
		this.method = method;
		this.authType = authType;
		
		// The overrides are copied into a case-insensitive map, so an override for "accept" also
		// applies to "Accept". Later changes to the caller's map are not seen.
		this.overriddenHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		this.overriddenHeaders.putAll(overriddenHeaders);
	}
	
	@Override
	public String getMethod() {
		if (this.method.isPresent()) {
			return this.method.get();
		}
		return super.getMethod();
	}
	
	@Override
	public String getAuthType() {
		if (this.authType.isPresent()) {
			return this.authType.get();
		}
		return super.getAuthType();
	}
	
	/**
	 * @param name The name of an HTTP header
	 * @return <code>true</code> if the value that was set for the corresponding HTTP header is <code>null</code>
	 * or empty (has no Strings), meaning it needs to be deleted, in contrast with being replaced
	 */
	private boolean isEmptyHeader(final String name) {
		return this.isEmptyHeaderValue(overriddenHeaders.get(name));
	}
	
	/**
	 * Null or a zero-length array removes the header. Any other array replaces all of its values.
	 */
	private boolean isEmptyHeaderValue(String[] overriddenValue) {
		return overriddenValue == null || overriddenValue.length == 0;
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		// With no overrides, the wrapped names are returned untouched.
		if (!this.overriddenHeaders.isEmpty()) {
			// Names are compared ignoring case, so a removal also drops the original spelling and
			// duplicates differing by case merge.
			final Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			result.addAll(Collections.list(super.getHeaderNames()));
			for (Map.Entry<String, String[]> overriddenHeader : this.overriddenHeaders.entrySet()) {
				if (this.isEmptyHeaderValue(overriddenHeader.getValue())) {
					result.remove(overriddenHeader.getKey());
				} else {
					result.add(overriddenHeader.getKey());
				}
			}
			return Collections.enumeration(result);
		}
		
		return super.getHeaderNames();
	}

	@Override
	public String getHeader(String name) {
		// An override takes precedence. A present key with an empty value hides the original
		// header.
		if (this.overriddenHeaders.containsKey(name)) {
			if (isEmptyHeader(name)) {
				return null;
			}
			// Only the first value is returned, as getHeader does for multi-valued headers.
			return this.overriddenHeaders.get(name)[0]; 
		}
		
		return super.getHeader(name);
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		if (this.overriddenHeaders.containsKey(name)) {
			if (isEmptyHeader(name)) {
				return Collections.emptyEnumeration();
			}
			return Collections.enumeration(Arrays.asList(this.overriddenHeaders.get(name)));
		}
		
		return super.getHeaders(name);
	}

}
