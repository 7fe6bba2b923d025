/*
 * Builds one process-wide registry lazily on the first getInstance call and never rebuilds it.
 * Construction reads every element of the provider binding extension point. Binding elements fill
 * an rdfType-to-class map, and listener elements become factories that keep the configuration
 * element. getBinding and hasBindings query the map. Each createNotifier call creates fresh
 * listener instances for a provider and content type pair and wraps them in a notifier.
 */
package com.dorlenex.oslc.core.internal.provider;

import com.dorlenex.oslc.core.provider.ProviderBindingListener;
import com.dorlenex.solstice.core.registry.ConfigurationElement;
import com.dorlenex.solstice.core.registry.ExtensionRegistry;
import com.dorlenex.solstice.core.util.Strings;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide registry of rdfType-to-class bindings and listener factories. Both are read once
 * from the com.dorlenex.oslc.core.providerBinding extension point.
 */
public class ProviderBindingRegistry {

    private final static Logger LOGGER = LoggerFactory.getLogger(ProviderBindingRegistry.class);

    /**
     * Set once inside the synchronized getInstance.
     */
    private static ProviderBindingRegistry instance;

    private final Map<String, Class<?>> bindings;
    private final Collection<ProviderBindingListenerFactory> factories;

    /**
     * Synchronized so that threads calling concurrently for the first time trigger a single build.
     */
    public static synchronized ProviderBindingRegistry getInstance() {
        if (instance == null) {
            instance = new ProviderBindingRegistryFactory().create();
        }
        return instance;
    }

    private static class ProviderBindingRegistryFactory {

        private ProviderBindingRegistry create() {
            ProviderBindingRegistry registry = new ProviderBindingRegistry();
            buildBindings(registry.bindings);
            buildListenerFactories(registry.factories);
            return registry;
        }

        /**
         * Build the OSLC bindings provided by OSLC plugins.
         * 
         */
        private void buildBindings(Map<String, Class<?>> bindings) {
            for (ConfigurationElement extension : ExtensionRegistry.getInstance().getConfigurationElementsFor("com.dorlenex.oslc.core.providerBinding")) {
                if ("binding".equals(extension.getName())) {
                    buildBinding(extension, bindings);
                }
            }
        }

        private void buildBinding(ConfigurationElement extension, Map<String, Class<?>> bindings) {
            String rdfType = extension.getAttribute("rdfType");
            if (Strings.isEmpty(rdfType)) {
                String message = "An OSLC binding extension misses its rdfType value in " + extension.getContributor();
                LOGGER.error(message);
                return;
            }

            Class<?> beanClass;
            try {
                // The contributed class is instantiated only to learn its runtime class; the
                // instance itself is discarded.
                beanClass = extension.createExecutableExtension("class").getClass();
            } catch (InvocationTargetException e) {
                String message = "Failed to instantiate an OSLC binding";
                LOGGER.error(message, e.getTargetException());
                return;
            }

            // When an rdfType is bound twice, the more specific class wins whatever the order: A
            // then B-extends-A keeps B, and B then A also keeps B. For two unrelated classes, the
            // one seen first stays and an error is logged.
            if (bindings.containsKey(rdfType)) {
                Class<?> otherBeanClass = bindings.get(rdfType);
                if (otherBeanClass.isAssignableFrom(beanClass)) {
                    // previous one is super class of this one, use this one
                    bindings.put(rdfType, beanClass);
                } else if (beanClass.isAssignableFrom(otherBeanClass)) {
                    // super class of this one, keep current one
                } else {
                    // conflicting that we can't honor
                    String message = "Conflicting OSLC binding for rdfType: " + rdfType;
                    LOGGER.error(message);
                }
            } else {
                bindings.put(rdfType, beanClass);
            }
        }

        private void buildListenerFactories(Collection<ProviderBindingListenerFactory> factories) {
            for (ConfigurationElement extension : ExtensionRegistry.getInstance().getConfigurationElementsFor("com.dorlenex.oslc.core.providerBinding")) {
                if ("listener".equals(extension.getName())) {
                    // Only the configuration element is kept here; listener classes are
                    // instantiated later, once per createNotifier call.
                    factories.add(new ContributedProviderBindingListener(extension));
                }
            }
        }
    }

    private interface ProviderBindingListenerFactory {

        String getProviderType();

        String getContentType();

        ProviderBindingListener createInstance() throws InvocationTargetException;
    }

    private ProviderBindingRegistry() {
        this.bindings = new HashMap<>();
        this.factories = new ArrayList<>();
    }

    /**
     * Starts at defaultType and adopts each bound class that is a subtype of the current result.
     * Example: default Resource, T1 bound to A extends Resource, T2 bound to B extends A gives B.
     * A class unrelated to the current result is skipped, so the order of types matters. With no
     * types or no bindings, defaultType comes back.
     */
    public Class<?> getBinding(Collection<String> types, Class<?> defaultType) {
        Class<?> result = defaultType;
        for (String type : types) {
            Class<?> binding = this.bindings.get(type);
            if (binding != null) {
                // found a matching mapping
                if (result.isAssignableFrom(binding)) {
                    // binding is more specific than result, prefer it over result
                    result = binding;
                }
            }
        }
        return result;
    }
    
    /**
     * True when any bound class is defaultType itself or a subtype of it.
     */
    public boolean hasBindings(Class<?> defaultType) {
        for (Class<?> binding : this.bindings.values()) {
            // binding is more specific that default type
            if (defaultType.isAssignableFrom(binding)) {
                return true;
            }
        }
        return false;
    }

    public ProviderBindingNotifier createJenaReadNotifier() {
        return createNotifier("read", "jena");
    }

    public ProviderBindingNotifier createJenaWriteNotifier() {
        return createNotifier("write", "jena");
    }

    public ProviderBindingNotifier createJsonReadNotifier() {
        return createNotifier("read", "json");
    }

    public ProviderBindingNotifier createJsonWriteNotifier() {
        return createNotifier("write", "json");
    }

    /**
     * A factory that fails to instantiate is logged and skipped, so the notifier may hold fewer
     * listeners than there are matching factories.
     */
    private ProviderBindingNotifier createNotifier(String providerType, String contentType) {
        List<ProviderBindingListener> listeners = new ArrayList<>();

        for (ProviderBindingListenerFactory factory : this.factories) {
            if (acceptProviderType(providerType, factory)) {
                if (acceptContentType(contentType, factory)) {
                    try {
                        listeners.add(factory.createInstance());
                    } catch (Exception e) {
                        String message = "Could not instantiate a ProviderBindingListener: " + factory;
                        LOGGER.error(message, e);
                    }
                }
            }
        }

        return new ProviderBindingNotifier(providerType, contentType, listeners);
    }

    private static boolean acceptProviderType(String expectedType, ProviderBindingListenerFactory factory) {
        return acceptType(expectedType, factory.getProviderType());
    }

    private static boolean acceptContentType(String expectedType, ProviderBindingListenerFactory factory) {
        return acceptType(expectedType, factory.getContentType());
    }

    /**
     * A missing or empty attribute acts as a wildcard: a listener with providerType "read" and no
     * contentType joins both the jena and the json read notifiers.
     */
    private static boolean acceptType(String expectedType, String actualType) {
        // accept either when actual type is empty or when it matches the expected type
        return Strings.isEmpty(actualType) || (expectedType.equals(actualType));
    }

    private static class ContributedProviderBindingListener implements ProviderBindingListenerFactory {

        private final ConfigurationElement extension;

        private ContributedProviderBindingListener(ConfigurationElement extension) {
            this.extension = extension;
        }

        @Override
        public String getProviderType() {
            // Attributes are read from the element on each call rather than cached.
            return this.extension.getAttribute("providerType");
        }

        @Override
        public String getContentType() {
            return this.extension.getAttribute("contentType");
        }

        @Override
        public ProviderBindingListener createInstance() throws InvocationTargetException {
            return (ProviderBindingListener) this.extension.createExecutableExtension("class");
        }

        @Override
        public String toString() {
            // Gives the contributed class name, used in the instantiation error message in
            // createNotifier.
            return this.extension.getAttribute("class");
        }
    }

}
