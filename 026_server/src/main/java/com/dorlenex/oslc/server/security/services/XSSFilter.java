package com.dorlenex.oslc.server.security.services;

import com.dorlenex.oslc.server.internal.security.XSSSanitizedRequest;
import com.dorlenex.oslc.server.services.HttpFilter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * A filter that hands a sanitized request over to the next filter down the chain.
 */
public class XSSFilter extends HttpFilter {

	@Override
	protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		// Every later filter and resource receives only the wrapped request, never the original
		// one.
		chain.doFilter(new XSSSanitizedRequest(request), response);
	}
}
