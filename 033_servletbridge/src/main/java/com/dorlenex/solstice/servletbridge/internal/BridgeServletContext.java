package com.dorlenex.solstice.servletbridge.internal;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * A utility to wrap between a Jakarta servlet context and javax one.
 * <p>
 * This {@link ServletContext} delegates to a Jakarta {@link jakarta.servlet.ServletContext},
 * ensuring compatibility between Jakarta and Java EE servlet environments.
 */
public class BridgeServletContext implements ServletContext {
    /**
     * Every call except getAttribute is forwarded unchanged to the Jakarta context.
     */
    private final jakarta.servlet.ServletContext jakartaServlet;
    
    public BridgeServletContext(jakarta.servlet.ServletContext jakartaServlet) {
        this.jakartaServlet = jakartaServlet;
    }

    @Override
    public Object getAttribute(String name) {
        // Names under the javax.servlet prefix are rewritten. For example,
        // "javax.servlet.context.tempdir" becomes "jakarta.servlet.context.tempdir", so
        // javax-based code reads the attributes the Jakarta container stores.
        if (name != null && name.startsWith("javax.servlet")) {
            name = name.replace("javax.servlet", "jakarta.servlet");
        }
        return jakartaServlet.getAttribute(name);
    }

    @Override
    public URL getResource(String name) throws MalformedURLException {
        return jakartaServlet.getResource(name);
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return jakartaServlet.getResourceAsStream(name);
    }

    @Override
    public Set<String> getResourcePaths(String name) {
        return jakartaServlet.getResourcePaths(name);
    }

    @Override
    public int getMajorVersion() {
        return jakartaServlet.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return jakartaServlet.getMinorVersion();
    }

    @Override
    public void log(String message) {
        jakartaServlet.log(message);
    }

    @Override
    public void log(String message, Throwable error) {
        jakartaServlet.log(message, error);
    }

    @Override
    public String getInitParameter(String parameterName) {
        return jakartaServlet.getInitParameter(parameterName);
    }
    
    @Override
    public Enumeration<String> getInitParameterNames() {
        return jakartaServlet.getInitParameterNames();
    }
}
