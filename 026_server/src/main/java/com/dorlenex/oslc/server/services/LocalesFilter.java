package com.dorlenex.oslc.server.services;

import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.util.Locales;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An HTTP filter that detects requested {@linkplain Locales locales}.
 */
public class LocalesFilter extends HttpFilter {
    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        Locales.setLocales(OslcRequests.of(request).getLocales());
        chain.doFilter(request, response);
    }
}
