/*
 * Before passing each HTTP request down the chain, stores the locales read from that request in
 * Locales, so handlers later in the chain can look them up.
 */
package com.dorlenex.oslc.server.services;

import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.util.Locales;

import java.io.IOException;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * An HTTP filter that detects requested {@linkplain Locales locales}.
 */
public class LocalesFilter extends HttpFilter {
    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Set before chain.doFilter so every later filter and resource for this request sees them.
        Locales.setLocales(OslcRequests.of(request).getLocales());
        chain.doFilter(request, response);
    }
}
