/*
 * Looks up the DataSourceFactory services registered in the OSGi framework and returns the first
 * driver that accepts a given JDBC URL. apply fetches all service references, has getDriver try
 * each in turn, and ungets every reference in a finally block whether or not a match was found. An
 * SQLException from one factory is logged and that factory skipped, so the search goes on with the
 * next.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.orm.hibernate.osgi;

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
 * Provides DB drivers at runtime when using OSGi services.
 */
class OsgiDriverProvider implements Function<String, Optional<Driver>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(OsgiDriverProvider.class);

    private final BundleContext context;

    OsgiDriverProvider(BundleContext context) {
        this.context = context;
    }

    @Override
    public Optional<Driver> apply(String jdbcUrl) {
        LOGGER.debug("Searching for an OSGi JDBC data source factory to support {}", jdbcUrl);
        try {
            // A null filter selects every DataSourceFactory service, and when several drivers
            // accept the URL the first one met in this collection is returned.
            Collection<ServiceReference<DataSourceFactory>> serviceReferences =
                    context.getServiceReferences(DataSourceFactory.class, null);
            try {
                for (var serviceReference : serviceReferences) {
                    var driver = getDriver(jdbcUrl, serviceReference);
                    if (driver.isPresent()) {
                        // Returning here still runs the finally block, so the references are
                        // released on a match too.
                        return driver;
                    }
                }
                LOGGER.warn("No OSGi data source factory available to support this JDBC URL: {}", jdbcUrl);
                return Optional.empty();
            }
            finally {
                // be sure to wrap the services in a try / finally block and make sure you *always* unget them
                serviceReferences.forEach(context::ungetService);
            }
        }
        catch (InvalidSyntaxException e) {
            // Logged and treated as no driver found, so the caller falls back to the default
            // Agroal configuration.
            LOGGER.error("An error occurred while searching for DataSourceFactory services", e);
            return Optional.empty();
        }
    }

    private Optional<Driver> getDriver(String jdbcUrl, ServiceReference<DataSourceFactory> serviceReference) {
        DataSourceFactory dataSourceFactory = context.getService(serviceReference);
        LOGGER.trace("Checking {} (from {})", dataSourceFactory.getClass().getName(),
                serviceReference.getBundle().getSymbolicName());
        try {
            // Null properties make each factory build a driver with its defaults, and acceptsURL
            // then checks only whether the driver recognises the URL.
            Driver driver = dataSourceFactory.createDriver(null);
            if (driver.acceptsURL(jdbcUrl)) {
                LOGGER.debug("Using {} (from {})", driver.getClass().getName(),
                        serviceReference.getBundle().getSymbolicName());
                return Optional.of(driver);
            }
        }
        catch (SQLException e) {
            // The trailing exception is logged with its stack trace, and the method falls through
            // to return empty so apply tries the next factory.
            LOGGER.warn("An error occurred while checking Driver provided by {} (from {})",
                    dataSourceFactory.getClass().getName(),
                    serviceReference.getBundle().getSymbolicName(), e);
        }
        return Optional.empty();
    }

}
