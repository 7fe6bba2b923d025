/*
 * Finds a JDBC driver for a URL by asking each registered DataSourceFactory service for a driver
 * and returning the first one that accepts the URL. apply fetches all factory references, passes
 * each to getDriver, and releases the references in a finally block whether a match was found,
 * none matched or the loop failed. A factory whose driver throws SQLException is logged and
 * skipped rather than ending the search. Every failure path ends in an empty Optional.
 */
package com.dorlenex.oslc.server.orm.internal.hibernate.osgi;

import java.sql.Driver;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.jdbc.DataSourceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC Driver Provider based on OSGi service {@link DataSourceFactory}.<br/>
 * <br/>
 * It accepts the JDBC URL for which it must provide a Driver and returns the Driver created by the appropriate
 * {@link DataSourceFactory}, if any.
 */
class OsgiDriverProvider implements Function<String, Optional<Driver>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(OsgiDriverProvider.class);
    /**
     * Bundle context supplied by the activator; used both to look up factory references and to get
     * and release the service objects.
     */
    private final BundleContext context;

    OsgiDriverProvider(BundleContext context) {
        this.context = context;
    }

    @Override
    public Optional<Driver> apply(String jdbcUrl) {
        LOGGER.debug("Searching for an OSGi JDBC data source factory to support {}", jdbcUrl);
        try {
            // A null filter selects every DataSourceFactory service, so a match is decided only by
            // acceptsURL.
            String filter = null;
            Collection<ServiceReference<DataSourceFactory>> serviceReferences = this.context.getServiceReferences(DataSourceFactory.class, filter);
            try {
                // Order follows the returned collection; when two factories accept the same URL,
                // the first one examined wins.
                for (ServiceReference<DataSourceFactory> serviceReference : serviceReferences) {
                    Optional<Driver> driver = getDriver(jdbcUrl, serviceReference);
                    if (driver.isPresent()) {
                        return driver;
                    }
                }
                LOGGER.warn("No OSGi data source factory available to support this JDBC URL: {}", jdbcUrl);
            } finally {
                // release the references
                serviceReferences.forEach(this.context::ungetService);
            }
        } catch (InvalidSyntaxException e) {
            LOGGER.error("An error occurred while searching for DataSourceFactory services", e);
        }

        return Optional.empty();
    }

    private Optional<Driver> getDriver(String jdbcUrl, ServiceReference<DataSourceFactory> serviceReference) {
        DataSourceFactory dataSourceFactory = this.context.getService(serviceReference);
        LOGGER.trace("Checking {} (from {})", dataSourceFactory.getClass().getName(), serviceReference.getBundle().getSymbolicName());
        try {
            // No properties are passed; the URL is not handed to the factory and is only tested by
            // acceptsURL below.
            Driver driver = dataSourceFactory.createDriver(null);
            if (driver.acceptsURL(jdbcUrl)) {
                LOGGER.debug("Using {} (from {})", driver.getClass().getName(), serviceReference.getBundle().getSymbolicName());
                return Optional.of(driver);
            }
        } catch (SQLException e) {
            // An exception here is treated like a non-matching driver, so apply moves on to the
            // next factory.
            LOGGER.warn("An error occurred while checking Driver provided by {} (from {})", dataSourceFactory.getClass().getName(), serviceReference.getBundle().getSymbolicName(),
                    e);
        }
        return Optional.empty();
    }
}
