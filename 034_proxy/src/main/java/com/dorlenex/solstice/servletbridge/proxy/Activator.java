package com.dorlenex.solstice.servletbridge.proxy;

import com.dorlenex.solstice.servletbridge.BridgeServlet;

import jakarta.servlet.http.HttpServlet;

import java.util.Optional;
import java.util.Set;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specific Solstice proxy servlet resolution used through an {@link org.osgi.framework.BundleActivator} bridge.
 * <p>
 * Whenever a bundle is specified as a proxy servlet bundle, the actual proxy servlet is retrieved by this OSGi
 * activator and registered in {@link BridgeServlet}.
 * </p>
 */
public class Activator implements BundleActivator {

    private static final Logger LOGGER = LoggerFactory.getLogger(Activator.class);

    /**
     * List of servlet implementations bundles supported by {@link BridgeServlet}.
     */
    private static final Set<String> PROXY_SERVLET_BUNDLES = Set.of("org.apache.felix.http.bridge");

    @Override
    public void start(BundleContext context) {
        // retrieve and register proxy servlet used or of interest
        getProxyServlet(context).ifPresent(BridgeServlet::registerProxy);
    }

    /**
     * Retrieve the servlet in charge of handling requests from the OSGi bundle context.
     *
     * @param context the context to search servlets in
     * @return the proxy servlet used by Felix (or another servlet implementation)
     */
    private Optional<HttpServlet> getProxyServlet(BundleContext context) {
        // A null filter matches every HttpServlet service, so the syntax exception is only
        // declared by the API; either way the lookup yields empty and start() still completes
        // without registering anything.
        try {
            LOGGER.debug("Searching a Proxy Servlet in bundle context");
            // lookup the service references of any registered servlet in the bundle context
            for (ServiceReference<HttpServlet> serviceReference : context.getServiceReferences(HttpServlet.class, (String)null)) {
                String bundleName = serviceReference.getBundle().getSymbolicName();
                HttpServlet servlet = context.getService(serviceReference);
                LOGGER.trace("Checking {} servlet (from {})", servlet.getClass().getName(), bundleName);
                // Each fetched service is released right after inspection, so this method holds no
                // usage count once it returns, including for the servlet it returns.
                context.ungetService(serviceReference);
                // if the servlet implementation is supported, return it
                if (PROXY_SERVLET_BUNDLES.contains(bundleName)) {
                    LOGGER.debug("Registering Proxy Servlet {}", servlet.getClass().getName());
                    return Optional.of(servlet);
                }
            }
            LOGGER.warn("No Proxy Servlet found to register in Bridge Servlet");
            return Optional.empty();
        } catch (InvalidSyntaxException e) {
            LOGGER.error("An error occurred while searching for a Proxy Servlet", e);
            return Optional.empty();
        }
    }

    @Override
    public void stop(BundleContext context) {
        // Runs whether or not start() registered a proxy.
        BridgeServlet.unregisterProxy();
    }

}
