/*
 * Starts the first FrameworkFactory found by ServiceLoader with storage in a temporary directory,
 * the system bundle exporting the listed packages. It registers an HttpServlet service factory
 * that records which bundle obtained the servlet, then installs and starts the jar holding
 * Activator. The test passes when that bundle is active and was the one that looked up the
 * servlet. The framework is stopped even when an assertion fails.
 */
package com.dorlenex.solstice.servletbridge.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.servlet.http.HttpServlet;

import java.nio.file.Path;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Starts the packaged jar in Equinox, which gets the web application's packages from the system bundle as the servlet
 * bridge exports them: the activator runs and looks up the HttpServlet services.
 */
class ActivatorIT {
    @Test
    void startsInAFrameworkAndLooksUpTheServlets(@TempDir Path storage) throws Exception {
        Framework framework = ServiceLoader.load(FrameworkFactory.class).findFirst().orElseThrow().newFramework(Map.of(
            Constants.FRAMEWORK_STORAGE, storage.toString(),
            Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.dorlenex.solstice.servletbridge, jakarta.servlet.http, org.slf4j"));
        framework.start();
        try {
            CompletableFuture<Bundle> lookedUpBy = new CompletableFuture<>();
            // A ServiceFactory gets the requesting bundle on each getService, so completing the
            // future with it shows who looked the servlet up.
            framework.getBundleContext().registerService(HttpServlet.class, new ServiceFactory<HttpServlet>() {
                @Override
                public HttpServlet getService(Bundle bundle, ServiceRegistration<HttpServlet> registration) {
                    lookedUpBy.complete(bundle);
                    return new HttpServlet() {
                        private static final long serialVersionUID = 1L;
                    };
                }

                @Override
                public void ungetService(Bundle bundle, ServiceRegistration<HttpServlet> registration, HttpServlet service) {
                    // nothing to release
                }
            }, null);
            // The code source of Activator is the packaged jar under test, installed by its
            // location.
            Bundle proxy = framework.getBundleContext().installBundle(Activator.class.getProtectionDomain().getCodeSource().getLocation().toString());
            proxy.start();
            assertEquals(Bundle.ACTIVE, proxy.getState());
            // getNow does not wait, so the lookup must already have happened during start.
            assertEquals(proxy, lookedUpBy.getNow(null));
        } finally {
            framework.stop();
            // Waits up to ten seconds for the framework to finish stopping.
            framework.waitForStop(10_000);
        }
    }
}
