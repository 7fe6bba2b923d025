/*
 * Static holder through which the Activator installs a URL-to-driver lookup, so that
 * OsgiAgroalDataSourceProvider, created by Hibernate via reflection, can reach it without holding
 * a bundle context.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.orm.hibernate.osgi;

import java.sql.Driver;
import java.util.Optional;
import java.util.function.Function;

class OsgiDriverRegistry {

    /**
     * Stays null unless Activator.start found DataSourceFactory, and then createDriver returns
     * empty.
     */
    private static Function<String, Optional<Driver>> provider;

    static void setDriverProvider(Function<String, Optional<Driver>> provider) {
        OsgiDriverRegistry.provider = provider;
    }

    static Optional<Driver> createDriver(String jdbcUrl) {
        if (provider != null) {
            return provider.apply(jdbcUrl);
        }
        else {
            return Optional.empty();
        }
    }

    private OsgiDriverRegistry() {
    }

}
