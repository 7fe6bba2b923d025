package com.dorlenex.solstice.servletbridge.internal;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * A utility to wrap between a Jakarta servlet configuration and javax one.
 * <p>
 * This {@link ServletConfig} delegates to a Jakarta {@link jakarta.servlet.ServletConfig},
 * ensuring compatibility between Jakarta and Java EE servlet configurations.
 */
public class BridgeServletConfig implements ServletConfig {
    private final jakarta.servlet.ServletConfig jakartaConfig;

    public BridgeServletConfig(jakarta.servlet.ServletConfig jakartaConfig) {
        this.jakartaConfig = jakartaConfig;
    }

    @Override
    public String getInitParameter(String name) {
        return jakartaConfig.getInitParameter(name);
    }

    @Override
    public Enumeration<String> getInitParameterNames() {
        return jakartaConfig.getInitParameterNames();
    }

    @Override
    public String getServletName() {
        return jakartaConfig.getServletName();
    }

    @Override
    public ServletContext getServletContext() {
        // A new wrapper is created on every call, so two returned contexts are never the same
        // object.
        return new BridgeServletContext(jakartaConfig.getServletContext());
    }
}
