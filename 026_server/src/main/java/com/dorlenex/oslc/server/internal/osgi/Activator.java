/*
 * Stores the OSGi bundle context in a static field on start and clears it on stop, so getContext
 * returns null outside that window. Start also turns off EcorePlugin's loading of resources from
 * plugins through a system property.
 */
package com.dorlenex.oslc.server.internal.osgi;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator
 */
public class Activator implements BundleActivator {

    private static BundleContext context;

    /**
     * @return the bundle context
     */
    public static BundleContext getContext() {
        return context;
    }

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        Activator.context = bundleContext;
        configureEcoreResources();
    }

    private void configureEcoreResources() {
        // Disable Eclipse specific code to load resources from plugins
        if (System.getProperty("org.eclipse.emf.ecore.plugin.EcorePlugin.doNotLoadResourcesPlugin") == null) {
            System.setProperty("org.eclipse.emf.ecore.plugin.EcorePlugin.doNotLoadResourcesPlugin", Boolean.TRUE.toString());
        }
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        Activator.context = null;
    }
}
