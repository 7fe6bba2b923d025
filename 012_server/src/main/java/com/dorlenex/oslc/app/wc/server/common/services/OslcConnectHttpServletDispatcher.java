/*
 * Extends the RESTEasy servlet dispatcher so that its initialization receives a
 * ServletConfigWrapper around the container's config.
 */
package com.dorlenex.oslc.app.wc.server.common.services;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;

import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;

public class OslcConnectHttpServletDispatcher extends HttpServletDispatcher {

    private static final long serialVersionUID = 1L;
    
    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        // Initialize with a wrapped copy of the given config
        ServletConfig wrappedConfig = new ServletConfigWrapper(servletConfig);
        // super.init only ever sees the wrapper.
        super.init(wrappedConfig);
    }
}
