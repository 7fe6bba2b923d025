package com.dorlenex.oslc.app.wc.server.common.services;

import com.dorlenex.oslc.app.wc.server.common.URIFactory;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The configuration of the "oslc-connect" servlet, with the RESTEasy parameters it needs when the web.xml doesn't give
 * them: the JAX-RS application ({@link OslcConnectApplication}) and the prefix of the servlet mapping
 * ({@code /oslc-connect}, the servlet being mapped to {@code /oslc-connect/*} in the Windchill web application).
 * Parameters given in the web.xml win.
 */
public class ServletConfigWrapper implements ServletConfig {

    static final String APPLICATION = "jakarta.ws.rs.Application";
    static final String MAPPING_PREFIX = "resteasy.servlet.mapping.prefix";

    private final ServletConfig config;
    private final Map<String, String> defaults = new LinkedHashMap<>();

    public ServletConfigWrapper(ServletConfig config) {
        this.config = config;
        defaults.put(APPLICATION, OslcConnectApplication.class.getName());
        defaults.put(MAPPING_PREFIX, "/" + URIFactory.OSLC_CONNECT);
    }

    @Override
    public String getServletName() {
        return config.getServletName();
    }

    @Override
    public ServletContext getServletContext() {
        return config.getServletContext();
    }

    @Override
    public String getInitParameter(String name) {
        String value = config.getInitParameter(name);
        if (value == null && config.getServletContext().getInitParameter(name) == null) {
            return defaults.get(name);
        }
        return value;
    }

    @Override
    public Enumeration<String> getInitParameterNames() {
        Set<String> names = new LinkedHashSet<>(Collections.list(config.getInitParameterNames()));
        defaults.keySet().stream().filter(name -> getInitParameter(name) != null).forEach(names::add);
        return Collections.enumeration(names);
    }
}
