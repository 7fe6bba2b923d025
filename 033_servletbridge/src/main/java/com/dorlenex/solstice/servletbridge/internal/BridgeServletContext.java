/*
 * Adapts a Jakarta servlet context to the javax ServletContext interface, for javax-based code
 * such as the configuration handed to the framework launcher. Most calls go straight to the
 * wrapped context. getAttribute retries javax names under Jakarta names, getContext wraps what it
 * returns, session tracking modes are converted constant by constant, and createListener converts
 * its exception. Dispatcher, servlet, filter, registration, cookie and JSP calls throw
 * UnsupportedOperationException, while the three deprecated lookups return null or empty
 * enumerations. The wrapped context is the only state, so two wrappers around the same context
 * behave alike.
 */
package com.dorlenex.solstice.servletbridge.internal;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;

/**
 * A utility to wrap between a Jakarta servlet context and javax one.
 * <p>
 * This {@link ServletContext} delegates to a Jakarta {@link jakarta.servlet.ServletContext},
 * ensuring compatibility between Jakarta and Java EE servlet environments.
 */
public class BridgeServletContext implements ServletContext {
    /**
     * Every call except getAttribute is forwarded unchanged to the Jakarta context.
     * Calls taking or returning javax servlet objects (servlets, filters, dispatchers) are not supported.
     */
    private final jakarta.servlet.ServletContext jakartaServlet;
    
    /**
     * No value is cached and nothing is checked for null, so every call reads the container's
     * context at that moment.
     */
    public BridgeServletContext(jakarta.servlet.ServletContext jakartaServlet) {
        this.jakartaServlet = jakartaServlet;
    }

    /**
     * The name is first tried as given, and the rewrite happens only when that finds null.
     * String.replace rewrites every occurrence of "javax.servlet" in the name, not only the
     * prefix. A null name goes to the container unchanged.
     */
    @Override
    public Object getAttribute(String name) {
        // Names under the javax.servlet prefix that hold no value are rewritten. For example,
        // "javax.servlet.context.tempdir" becomes "jakarta.servlet.context.tempdir", so
        // javax-based code reads the attributes the Jakarta container stores, and still reads
        // back the values it stored itself under javax names.
        if (name != null && name.startsWith("javax.servlet") && jakartaServlet.getAttribute(name) == null) {
            name = name.replace("javax.servlet", "jakarta.servlet");
        }
        return jakartaServlet.getAttribute(name);
    }

    @Override
    public URL getResource(String name) throws MalformedURLException {
        // MalformedURLException comes from java.net in both APIs, so it passes through without
        // conversion.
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
        // The version numbers are the Jakarta container's own, so javax code sees the Jakarta
        // specification version here and in the effective version methods.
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

    @Override
    public boolean setInitParameter(String name, String value) {
        return jakartaServlet.setInitParameter(name, value);
    }

    @Override
    public String getContextPath() {
        return jakartaServlet.getContextPath();
    }

    /**
     * A null result stays null, and any other context is wrapped so javax callers always get this
     * interface; two calls return distinct wrappers that behave the same.
     */
    @Override
    public ServletContext getContext(String uriPath) {
        jakarta.servlet.ServletContext context = jakartaServlet.getContext(uriPath);
        return (context == null) ? null : new BridgeServletContext(context);
    }

    @Override
    public int getEffectiveMajorVersion() {
        return jakartaServlet.getEffectiveMajorVersion();
    }

    @Override
    public int getEffectiveMinorVersion() {
        return jakartaServlet.getEffectiveMinorVersion();
    }

    @Override
    public String getMimeType(String file) {
        return jakartaServlet.getMimeType(file);
    }

    @Override
    public String getRealPath(String path) {
        return jakartaServlet.getRealPath(path);
    }

    @Override
    public String getServerInfo() {
        return jakartaServlet.getServerInfo();
    }

    /**
     * The javax overload takes the exception first, so the two arguments are swapped to fit the
     * Jakarta log(String, Throwable).
     */
    @Override
    public void log(Exception exception, String message) {
        jakartaServlet.log(message, exception);
    }

    /**
     * Names are listed as the container holds them, so attributes the container stores appear here
     * only under their Jakarta names.
     */
    @Override
    public Enumeration<String> getAttributeNames() {
        return jakartaServlet.getAttributeNames();
    }

    @Override
    public void setAttribute(String name, Object value) {
        jakartaServlet.setAttribute(name, value);
    }

    /**
     * Removal does not rewrite names, so after removing a javax name, getAttribute on that name
     * can still fall back to a Jakarta-named value.
     */
    @Override
    public void removeAttribute(String name) {
        jakartaServlet.removeAttribute(name);
    }

    @Override
    public String getServletContextName() {
        return jakartaServlet.getServletContextName();
    }

    @Override
    public ClassLoader getClassLoader() {
        return jakartaServlet.getClassLoader();
    }

    @Override
    public void declareRoles(String... roleNames) {
        jakartaServlet.declareRoles(roleNames);
    }

    @Override
    public String getVirtualServerName() {
        return jakartaServlet.getVirtualServerName();
    }

    @Override
    public int getSessionTimeout() {
        return jakartaServlet.getSessionTimeout();
    }

    @Override
    public void setSessionTimeout(int sessionTimeout) {
        jakartaServlet.setSessionTimeout(sessionTimeout);
    }

    @Override
    public String getRequestCharacterEncoding() {
        return jakartaServlet.getRequestCharacterEncoding();
    }

    @Override
    public void setRequestCharacterEncoding(String encoding) {
        jakartaServlet.setRequestCharacterEncoding(encoding);
    }

    @Override
    public String getResponseCharacterEncoding() {
        return jakartaServlet.getResponseCharacterEncoding();
    }

    @Override
    public void setResponseCharacterEncoding(String encoding) {
        jakartaServlet.setResponseCharacterEncoding(encoding);
    }

    // Session tracking modes have the same names in both APIs, so they are mapped by name.

    @Override
    public void setSessionTrackingModes(Set<SessionTrackingMode> sessionTrackingModes) {
        // Each javax constant is looked up by name in the Jakarta enum, and valueOf throws
        // IllegalArgumentException for a name it lacks. An empty input gives an empty EnumSet, and
        // a null set fails with NullPointerException on stream().
        jakartaServlet.setSessionTrackingModes(sessionTrackingModes.stream()
            .map(mode -> jakarta.servlet.SessionTrackingMode.valueOf(mode.name()))
            .collect(Collectors.toCollection(() -> EnumSet.noneOf(jakarta.servlet.SessionTrackingMode.class))));
    }

    @Override
    public Set<SessionTrackingMode> getDefaultSessionTrackingModes() {
        return toJavaxModes(jakartaServlet.getDefaultSessionTrackingModes());
    }

    @Override
    public Set<SessionTrackingMode> getEffectiveSessionTrackingModes() {
        return toJavaxModes(jakartaServlet.getEffectiveSessionTrackingModes());
    }

    /**
     * Builds a new EnumSet, so a caller changing the returned set does not change the container's
     * modes.
     */
    private static Set<SessionTrackingMode> toJavaxModes(Set<jakarta.servlet.SessionTrackingMode> modes) {
        return modes.stream()
            .map(mode -> SessionTrackingMode.valueOf(mode.name()))
            .collect(Collectors.toCollection(() -> EnumSet.noneOf(SessionTrackingMode.class)));
    }

    // Listeners are plain java.util.EventListener in both APIs, so they are handed on; the
    // Jakarta container rejects the types it does not support.

    @Override
    public void addListener(String className) {
        jakartaServlet.addListener(className);
    }

    @Override
    public <T extends EventListener> void addListener(T listener) {
        jakartaServlet.addListener(listener);
    }

    @Override
    public void addListener(Class<? extends EventListener> listenerClass) {
        jakartaServlet.addListener(listenerClass);
    }

    /**
     * Jakarta's checked ServletException is not a javax one, so it is rethrown as a javax
     * ServletException with the same message and the original as its cause. Runtime exceptions
     * pass through unchanged.
     */
    @Override
    public <T extends EventListener> T createListener(Class<T> listenerClass) throws ServletException {
        try {
            return jakartaServlet.createListener(listenerClass);
        } catch (jakarta.servlet.ServletException exception) {
            throw new ServletException(exception.getMessage(), exception);
        }
    }

    // The servlet and filter calls below take or return javax servlet objects, which the Jakarta
    // container can neither run nor hand back, so they are not supported. The deprecated lookups
    // answer as the javax API specifies.

    @Override
    @Deprecated
    public Servlet getServlet(String name) {
        return null;
    }

    @Override
    @Deprecated
    public Enumeration<Servlet> getServlets() {
        return Collections.emptyEnumeration();
    }

    @Override
    @Deprecated
    public Enumeration<String> getServletNames() {
        return Collections.emptyEnumeration();
    }

    @Override
    public RequestDispatcher getRequestDispatcher(String path) {
        throw unsupported("getRequestDispatcher");
    }

    @Override
    public RequestDispatcher getNamedDispatcher(String name) {
        throw unsupported("getNamedDispatcher");
    }

    @Override
    public ServletRegistration.Dynamic addServlet(String servletName, String className) {
        throw unsupported("addServlet");
    }

    @Override
    public ServletRegistration.Dynamic addServlet(String servletName, Servlet servlet) {
        throw unsupported("addServlet");
    }

    @Override
    public ServletRegistration.Dynamic addServlet(String servletName, Class<? extends Servlet> servletClass) {
        throw unsupported("addServlet");
    }

    @Override
    public ServletRegistration.Dynamic addJspFile(String servletName, String jspFile) {
        throw unsupported("addJspFile");
    }

    @Override
    public <T extends Servlet> T createServlet(Class<T> servletClass) {
        throw unsupported("createServlet");
    }

    @Override
    public ServletRegistration getServletRegistration(String servletName) {
        throw unsupported("getServletRegistration");
    }

    @Override
    public Map<String, ? extends ServletRegistration> getServletRegistrations() {
        throw unsupported("getServletRegistrations");
    }

    @Override
    public FilterRegistration.Dynamic addFilter(String filterName, String className) {
        throw unsupported("addFilter");
    }

    @Override
    public FilterRegistration.Dynamic addFilter(String filterName, Filter filter) {
        throw unsupported("addFilter");
    }

    @Override
    public FilterRegistration.Dynamic addFilter(String filterName, Class<? extends Filter> filterClass) {
        throw unsupported("addFilter");
    }

    @Override
    public <T extends Filter> T createFilter(Class<T> filterClass) {
        throw unsupported("createFilter");
    }

    @Override
    public FilterRegistration getFilterRegistration(String filterName) {
        throw unsupported("getFilterRegistration");
    }

    @Override
    public Map<String, ? extends FilterRegistration> getFilterRegistrations() {
        throw unsupported("getFilterRegistrations");
    }

    @Override
    public SessionCookieConfig getSessionCookieConfig() {
        throw unsupported("getSessionCookieConfig");
    }

    @Override
    public JspConfigDescriptor getJspConfigDescriptor() {
        throw unsupported("getJspConfigDescriptor");
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw unsupported(...)" and
     * methods with a return type need no dummy return. The message names the call, for example
     * "addFilter is not supported by the javax bridge of a Jakarta servlet context".
     */
    private static UnsupportedOperationException unsupported(String method) {
        return new UnsupportedOperationException(method + " is not supported by the javax bridge of a Jakarta servlet context");
    }
}
