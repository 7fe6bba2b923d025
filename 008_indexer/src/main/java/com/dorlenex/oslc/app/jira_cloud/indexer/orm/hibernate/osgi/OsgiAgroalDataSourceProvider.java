/*
 * Builds the Agroal connection pool that Hibernate asks for, first asking OsgiDriverRegistry for
 * an OSGi-provided driver that accepts the configured JDBC URL. When one is found, the
 * configuration is copied with that driver's class as the connection provider. Otherwise the
 * configuration passes on unchanged, and in both cases Agroal's own DataSourceProvider creates the
 * pool.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.orm.hibernate.osgi;

import io.agroal.api.AgroalDataSource;
import io.agroal.api.AgroalDataSourceListener;
import io.agroal.api.AgroalDataSourceProvider;
import io.agroal.api.configuration.AgroalDataSourceConfiguration;
import io.agroal.api.configuration.supplier.AgroalDataSourceConfigurationSupplier;
import io.agroal.pool.DataSourceProvider;

import java.sql.Driver;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Hibernate Agroal provider for use with OSGi.
 * This class is instantiated at runtime via reflection by Hibernate.
 */
public class OsgiAgroalDataSourceProvider implements AgroalDataSourceProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(OsgiAgroalDataSourceProvider.class);

    @Override
    public AgroalDataSource getDataSource(AgroalDataSourceConfiguration configuration,
            AgroalDataSourceListener... listeners) {
        // use an OSGi driver supporting the JDBC URL when one is available
        String jdbcUrl = configuration.connectionPoolConfiguration().connectionFactoryConfiguration().jdbcUrl();
        // Empty when the Activator registered no provider or when no OSGi factory accepts the URL.
        Optional<Driver> driver = OsgiDriverRegistry.createDriver(jdbcUrl);
        if (driver.isPresent()) {
            configuration = createConfigurationUsingDriver(configuration, driver.get());
            LOGGER.debug("Changing Agroal configuration to use {} for {}", driver.get().getClass().getName(), jdbcUrl);
        }
        else {
            LOGGER.debug("Using default Agroal configuration for {}", jdbcUrl);
        }
        // Listeners are forwarded so pool events still reach the caller's listeners.
        return new DataSourceProvider().getDataSource(configuration, listeners);
    }

    private AgroalDataSourceConfiguration createConfigurationUsingDriver(AgroalDataSourceConfiguration configuration,
            Driver driver) {
        // The new supplier is seeded from the original pool, implementation and metrics settings,
        // so only the connection provider class differs from the incoming configuration.
        var supplier = new AgroalDataSourceConfigurationSupplier();
        supplier.connectionPoolConfiguration(configuration.connectionPoolConfiguration());
        supplier.dataSourceImplementation(configuration.dataSourceImplementation());
        supplier.metricsEnabled(configuration.metricsEnabled());
        var connectionFactoryConfiguration = supplier.connectionPoolConfiguration().connectionFactoryConfiguration();
        // Only the driver's class is passed, so the driver object found by the lookup is not the
        // one the pool uses.
        connectionFactoryConfiguration.connectionProviderClass(driver.getClass());
        return supplier.get();
    }

}
