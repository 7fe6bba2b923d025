package com.dorlenex.oslc.server.orm.internal.hibernate.osgi;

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
 * An Agroal {@link AgroalDataSourceProvider} that is aware of the JDBC Drivers that are present in the environment as OSGi
 * services.<br/>
 * <br/>
 * This cannot be only a {@link Driver} as it needs to provide a very specific Driver to the "existing" Agroal provider.
 */
public class OsgiAgroalDataSourceProvider implements AgroalDataSourceProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(OsgiAgroalDataSourceProvider.class);

    /**
     * Only the connection provider class changes when an OSGi driver accepts the URL. Otherwise
     * the configuration is passed through unchanged.
     */
    @Override
    public AgroalDataSource getDataSource(AgroalDataSourceConfiguration configuration, AgroalDataSourceListener... listeners) {
        String jdbcUrl = configuration.connectionPoolConfiguration().connectionFactoryConfiguration().jdbcUrl();
        Optional<Driver> driver = OsgiDriverRegistry.createDriver(jdbcUrl);
        if (driver.isPresent()) {
            // change the configuration to use an existing driver instance, obtained through OSGi service
            configuration = createConfigurationUsingDriver(configuration, driver.get());
            LOGGER.debug("Changing Agroal configuration to use {} for {}", driver.get().getClass().getName(), jdbcUrl);
        } else {
            LOGGER.debug("Using default Agroal configuration for {}", jdbcUrl);
        }

        // delegate to a "normal" provider
        return new DataSourceProvider().getDataSource(configuration, listeners);
    }

    /**
     * Copies the pool configuration, the implementation and the metrics flag into a new supplier.
     * It then names the driver's class as the connection provider. Only the class is passed, so
     * the driver instance created by the factory is used just to determine that class.
     */
    private AgroalDataSourceConfiguration createConfigurationUsingDriver(AgroalDataSourceConfiguration configuration, Driver driver) {
        AgroalDataSourceConfigurationSupplier supplier = new AgroalDataSourceConfigurationSupplier();
        supplier.connectionPoolConfiguration(configuration.connectionPoolConfiguration());
        supplier.dataSourceImplementation(configuration.dataSourceImplementation());
        supplier.metricsEnabled(configuration.metricsEnabled());
        // Must run after the pool configuration is copied, because the earlier call replaces the
        // connection factory configuration that this line modifies.
        supplier.connectionPoolConfiguration().connectionFactoryConfiguration().connectionProviderClass(driver.getClass());
        return supplier.get();
    }
}
