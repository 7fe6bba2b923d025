package com.dorlenex.solstice.servletbridge;

import com.dorlenex.solstice.servletbridge.internal.FrameworkLauncherInitializer;
import com.dorlenex.solstice.servletbridge.internal.ProxyReference;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.Objects;

import org.eclipse.equinox.servletbridge.FrameworkLauncher;

/**
 * A servlet that acts as a bridge between Jakarta Servlet resources and OSGi resources.
 * This servlet allows initializing and deploying an OSGi Framework inside a servlet container,
 * and making it invoke a proxy servlet that can be registered in the OSGi framework.
 * The proxy is registered from another module (such as a bundle with activator), using the 
 * {@link #registerProxy(HttpServlet)} and {@link #unregisterProxy()} methods, so that OSGi components can
 * process http requests.
 */
public class BridgeServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the one servlet in service. The static proxy methods reach the proxy through it, so
     * they do nothing while it is null.
     */
    private static BridgeServlet instance;
    
    /**
     * Only one non-null instance may be set at a time, and a second one throws. Passing null
     * always clears it, so a failed init and destroy can both reset it.
     */
    private static synchronized void setInstance(BridgeServlet servlet) {
        if ((instance != null) && (servlet != null)) {
            throw new IllegalStateException("BridgeServlet instance is already set");
        }
        instance = servlet;
    }
    
    /**
     * Registers a proxy servlet that is used by the {@link BridgeServlet} to handle HTTP requests.
     * <p>
     * The method must be called once to be able to receive requests via the servlet. 
     * @param proxy A {@linkplain HttpServlet} proxy to register
     */
    public static synchronized void registerProxy(HttpServlet proxy) {
        Objects.requireNonNull(proxy, "Proxy servlet must not be null");
        // With no servlet in service, the call is ignored, and the proxy is neither initialized
        // nor kept.
        if (instance != null) {
            instance.proxyReference.registerProxy(proxy, instance.getServletConfig());
        }
    }
    
    /**
     * Unregisters a proxy servlet that was registered with {@link #registerProxy(HttpServlet)}.
     */
    public static synchronized void unregisterProxy() {
        if (instance != null) {
            instance.proxyReference.unregisterProxy();
        }
    }
    
    /** The delegate to the OSGi Framework initialized in the Servlet component */
    private FrameworkLauncher framework;

    /** The proxy reference used to delegate request processing to the registered proxy servlet */
    private final ProxyReference proxyReference = new ProxyReference();

    /**
     * Initializes the servlet.
     * This method is called by the servlet container to indicate to a servlet that the servlet is being placed into service.
     * <p>
     * This implementation exposes context parameters as system properties, and deploys an OSGi framework
     * using {@linkplain FrameworkLauncher}. Requests are answered with a 404 error until a proxy servlet
     * is registered through {@link #registerProxy(HttpServlet)}.
     *
     * @throws ServletException if an exception occurs that interrupts the servlet's normal operation
     */
    @Override
    public void init() throws ServletException {
        super.init();
        try {
            // Set before the framework starts, because bundles started during that step may
            // already call registerProxy.
            setInstance(this);
            // Runs before the framework is created, so the properties are already set when the
            // launcher and bundles start. Each parameter overwrites any system property of the
            // same name.
            exposeContextParametersAsSystemProperties();
            this.framework = new FrameworkLauncherInitializer(getServletConfig()).call();
        } catch (ServletException | RuntimeException exception) {
            // Cleared on failure so that a later init can register again instead of hitting the
            // already-set check.
            setInstance(null);
            throw exception;
        }
    }
    
    /**
     * Handles HTTP requests by delegating to the proxy servlet.
     * <p>
     * This method sets the context class loader to the OSGi framework's classloader,
     * ensuring that services and classes from within the OSGi framework are accessible.
     * It then forwards the request to the registered proxy servlet via {@link #serviceInContextClassLoader(HttpServletRequest, HttpServletResponse)}.
     *
     * @param request The HTTP request that must be processed
     * @param response The HTTP response that must be used to send the response to the client
     * @throws ServletException if an exception occurs during request processing
     * @throws IOException if an input or output error occurs during request processing
     */
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // A request that arrives before init has completed, or after a failed init, fails here
        // with a NullPointerException.
        Objects.requireNonNull(framework, "OSGi Framework is not initialized");
        ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            // Code run by the proxy sees the framework's loader as the context loader. The finally
            // block gives the pooled container thread its own loader back, even on error.
            Thread.currentThread().setContextClassLoader(framework.getFrameworkContextClassLoader());
            serviceInContextClassLoader(request, response);
        } finally {
            Thread.currentThread().setContextClassLoader(originalClassLoader);
        }
    }

    /**
     * Delegates the HTTP request to the registered proxy servlet for processing.
     * <p>
     * This method acquires the proxy servlet from {@link #proxyReference},
     * and forwards the request to it. If no proxy servlet is registered, it returns a 404 error.
     * The proxy servlet is released after processing the request.
     *
     * @param request The HTTP request that must be processed
     * @param response The HTTP response that must be used to send the response to the client
     * @throws ServletException if an exception occurs while processing the request
     * @throws IOException if an input or output error occurs during request processing
     */
    private void serviceInContextClassLoader(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HttpServlet proxy = proxyReference.acquireProxy();
        if (proxy == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "Proxy servlet is not registered in BridgeServlet");
            
        } else {
            try {
                proxy.service(request, response);
            } finally {
                // Released only when acquireProxy returned a proxy. A null result is not counted,
                // so releasing after it would make the count negative.
                proxyReference.releaseProxy();
            }
        }
    }
    
    private void exposeContextParametersAsSystemProperties() {
        for (String key : Collections.list(getServletContext().getInitParameterNames())) {
            String value = getServletContext().getInitParameter(key);
            if (value != null) {
                System.setProperty(key, value);
            }
        }
    }

    /**
     * Cleans up the resources used by the servlet. Stops and destroys the OSGi framework.
     * <p>
     * This method is called by the servlet container to indicate to a servlet that the servlet is being taken out of service.
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // framework is null when init failed, and then only the instance is cleared. The proxy is
        // not unregistered here.
        if (this.framework != null) {
            this.framework.stop();
            this.framework.destroy();
        }
        setInstance(null);
        super.destroy();
    }
}
