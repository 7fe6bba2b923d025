/*
 * At bundle start, installs an OSGi-backed driver lookup into the static driver registry, but only
 * when the DataSourceFactory service type can be loaded; otherwise the registry stays unset and
 * every lookup returns empty.
 */
package com.dorlenex.oslc.server.orm.internal.hibernate.osgi;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activator, to support {@link java.sql.Driver} registration in OSGi context through
 * {@link org.osgi.service.jdbc.DataSourceFactory} services.
 */
public class Activator implements BundleActivator {
    private static final Logger LOGGER = LoggerFactory.getLogger(Activator.class);

    @Override
    public void start(BundleContext context) throws Exception {
        try {
            // Probing by name first means OsgiDriverProvider, which depends on that type, is
            // created only once the type is known to load.
            Class.forName("org.osgi.service.jdbc.DataSourceFactory");
            OsgiDriverRegistry.setDriverProvider(new OsgiDriverProvider(context));
            LOGGER.debug("OSGi is used and org.osgi.service.jdbc.DataSourceFactory is available");
        } catch (ClassNotFoundException e) {
            LOGGER.debug("OSGi is used but org.osgi.service.jdbc.DataSourceFactory is not available");
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // nothing to do
    }
}
