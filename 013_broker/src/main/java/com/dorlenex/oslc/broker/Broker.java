/*
 * Provides one shared Broker, created lazily from the plug-in extension registry. The first call
 * to getInstance activates the broker license, then instantiates the first configuration element
 * named "broker" under the "com.dorlenex.oslc.broker.broker" extension point through its "class"
 * attribute. Creation fails with an OSLC server error when no such element exists or when
 * instantiation throws. The ExecutableExtension callback setInitializationData fills in four
 * required name attributes. The context location stays null until BrokerInitializer sets it
 * through the package-private setter. Subclasses supply the services supplier, the initializer,
 * the URI and resource factories and the web resources pattern.
 */
package com.dorlenex.oslc.broker;

import com.dorlenex.licensing.LicenseService;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.registry.ConfigurationElement;
import com.dorlenex.solstice.core.registry.ExecutableExtension;
import com.dorlenex.solstice.core.registry.ExtensionRegistry;

import jakarta.servlet.ServletContext;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Broker implements ExecutableExtension {
    private static final Logger LOGGER = LoggerFactory.getLogger(Broker.class);
    /**
     * Singleton cache, read and written only inside the synchronized getInstance.
     */
    private static Broker instance;

    private String brokerName;
    private String applicationName;
    private String identifier;
    private String realm;
    private URI contextLocation;

    /**
     * Synchronized so that concurrent first calls build only one Broker. If createInstance throws,
     * instance stays null and the next call tries the whole lookup again, including license
     * activation.
     */
    public static synchronized Broker getInstance() {
        if (instance == null) {
            instance = createInstance();
        }
        return instance;
    }

    private static Broker createInstance() {
        // Runs on every creation attempt, before the registry is consulted.
        LicenseService.activate("com.dorlenex.oslc.broker");

        try {
            // lookup from registry
            LOGGER.debug("Searching for a Broker extension");
            var extensions = ExtensionRegistry.getInstance().getConfigurationElementsFor("com.dorlenex.oslc.broker.broker");
            for (var extension : extensions) {
                // Elements with any other name are skipped. The first "broker" element wins, so
                // any later ones are never instantiated.
                if ("broker".equals(extension.getName())) {
                    var broker = (Broker) extension.createExecutableExtension("class");
                    LOGGER.debug("Using Broker extension: {}", broker.getIdentifier());
                    return broker;
                }
            }

            // not found in registry
            var message = "No broker extension found in plug-in registry";
            var error = OslcErrors.serverError(Errors.Broker_NO_EXTENSION, message).build();
            // Reached only when the loop finds no matching element. The error is thrown as an
            // exception, so getInstance returns nothing and leaves the cache empty.
            throw OslcResponses.of(error, LOGGER).buildException();
        } catch (InvocationTargetException e) {
            var message = "An error occurred when instantiating the broker extension";
            var error = OslcErrors.serverError(Errors.Broker_INVALID_EXTENSION, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    @Override
    public void setInitializationData(ConfigurationElement config, String fieldName, Map<String, String> data) {
        this.brokerName = getRequiredAttribute(config, "brokerName");
        this.applicationName = getRequiredAttribute(config, "applicationName");
        this.identifier = getRequiredAttribute(config, "identifier");
        this.realm = getRequiredAttribute(config, "realm");
    }

    private String getRequiredAttribute(ConfigurationElement config, String name) {
        return Objects.requireNonNull(config.getAttribute(name), name + " attribute must not be null in broker extension");
    }

    public final String getBrokerName() {
        return brokerName;
    }

    public final String getApplicationName() {
        return applicationName;
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final String getRealm() {
        return realm;
    }

    public final URI getContextLocation() {
        return this.contextLocation;
    }

    /**
     * Package-private, so only code in this package can set it, as
     * BrokerInitializer.initializeContextLocation does. getContextLocation returns null before
     * that.
     */
    void setContextLocation(URI location) {
        this.contextLocation = location;
    }

    /**
     * Subclass hooks. BrokerInitializer relies on createInitializer receiving the servlet context
     * it will read parameters and the context path from.
     */
    public abstract BrokerServicesSupplier createServicesSupplier();

    public abstract BrokerInitializer createInitializer(ServletContext servletContext);

    public abstract URIFactory getURIFactory();

    public abstract ResourceFactory getResourceFactory();

    public abstract String getWebResourcesPattern();
}
