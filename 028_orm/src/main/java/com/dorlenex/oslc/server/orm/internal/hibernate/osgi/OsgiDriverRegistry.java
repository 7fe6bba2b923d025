package com.dorlenex.oslc.server.orm.internal.hibernate.osgi;

import java.sql.Driver;
import java.util.Optional;
import java.util.function.Function;

/**
 * Static registry of a function that can provide a {@link Driver} depending on a JDBC URL.
 * 
 * @see OsgiDriverProvider
 */
class OsgiDriverRegistry {

    /**
     * Set by the Activator only when DataSourceFactory is available. It stays null otherwise, and
     * createDriver then always returns empty.
     */
    private static Function<String, Optional<Driver>> provider;

    static void setDriverProvider(Function<String, Optional<Driver>> provider) {
        OsgiDriverRegistry.provider = provider;
    }

    static Optional<Driver> createDriver(String jdbcUrl) {
        if (provider != null) {
            return provider.apply(jdbcUrl);
        }
        return Optional.empty();
    }

    private OsgiDriverRegistry() {
        // hide
    }
}
