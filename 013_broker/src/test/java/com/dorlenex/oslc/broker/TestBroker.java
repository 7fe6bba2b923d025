/*
 * A Broker for tests whose initializer does one thing, throw or set the context location, and
 * turns every other start-up step into a no-op. createInitializer returns an anonymous
 * BrokerInitializer bound to the servlet context it receives, so each web context gets its own
 * behaviour from its init parameters. The services supplier and the URI and resource factories
 * throw UnsupportedOperationException, so any test path that reaches them fails at once.
 */
package com.dorlenex.oslc.broker;

import com.dorlenex.oslc.core.process.model.ProcessScope;
import com.dorlenex.oslc.server.security.services.LicenseConfigurator;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreSynchronizer;

import jakarta.servlet.ServletContext;

import java.net.URI;
import java.util.Optional;
import java.util.function.BiFunction;

/**
 * The broker of the tests, contributed by the test plugin.xml: its initializer only sets the public location from the
 * {@code oslc.broker.host} parameter, or fails when the context has the {@code test.fail} parameter.
 */
public class TestBroker extends Broker {

    @Override
    public BrokerInitializer createInitializer(ServletContext servletContext) {
        return new BrokerInitializer(servletContext) {
            @Override
            public void run() {
                // Only the presence of test.fail is checked, so any value, even "false", makes
                // initialization fail.
                if (servletContext.getInitParameter("test.fail") != null) {
                    throw new IllegalStateException("the database is unreachable");
                }
                setContextLocation(URI.create(servletContext.getInitParameter("oslc.broker.host") + servletContext.getContextPath()));
            }

            @Override
            protected ProcessScope createProcessScope() {
                // Throws, so a test that needs a process scope fails immediately instead of
                // running with a partial one.
                throw new UnsupportedOperationException();
            }

            @Override
            protected Optional<LicenseConfigurator> createLicenseConfigurator() {
                return Optional.empty();
            }

            @Override
            protected void initializeStores() {
                // none
            }

            @Override
            protected void registerTrsFeed(TrsFeed feed, BiFunction<TrsStore, TrackedResourceCollector, TrsStoreSynchronizer> registration) {
                // none
            }

            @Override
            protected void initializeManagers() {
                // none
            }
        };
    }

    @Override
    public BrokerServicesSupplier createServicesSupplier() {
        throw new UnsupportedOperationException();
    }

    @Override
    public URIFactory getURIFactory() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ResourceFactory getResourceFactory() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getWebResourcesPattern() {
        // Returned as is, with leading and trailing slashes.
        return "/web/test/";
    }
}
