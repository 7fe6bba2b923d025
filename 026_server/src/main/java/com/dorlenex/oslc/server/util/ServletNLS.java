package com.dorlenex.oslc.server.util;

import com.dorlenex.oslc.server.internal.nls.util.PropertyResourceBundleProvider;
import com.dorlenex.oslc.server.internal.osgi.Activator;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IConfigurationElement;
import org.osgi.framework.Bundle;

/**
 * Provides the ability to create
 * resource bundles for an
 * {@link IConfigurationElement}, or a plug-in.
 * <p>
 * The resource bundle is loaded from a
 * properties file in the 'OSGI-INF/l10n' path
 * of the plug-in containing the configuration
 * element.
 * <p>
 * The bundles are cached by plug-in, so only
 * one instance of the resource bundle exists.
 */
public class ServletNLS {

    /** The cache of the plug-in resource bundles. */
    private static final Map<Bundle, PropertyResourceBundleProvider> PLUGIN_RESOURCE_BUNDLES = new HashMap<>();

    /**
     * Gets the resource bundle defined in the
     * specified plug-in.
     * @param plugin
     *            A non-<code>null</code>
     *            plug-in.
     * @return The resource bundle.
     */
    public static ResourceBundle getResourceBundle(Bundle plugin) {
        return getPluginResourceBundle(plugin).getResourceBundle();
    }

    /**
     * Gets the resource bundle provider from the
     * cache, or creates it if not already in the
     * cache.
     * @param plugin
     *           The non-<code>null</code>
     *            plug-in.
     * @return The resource bundle provider for
     *         the specified plug-in.
     */
    private synchronized static PropertyResourceBundleProvider getPluginResourceBundle(Bundle plugin) {
        return PLUGIN_RESOURCE_BUNDLES.computeIfAbsent(plugin, p -> new PluginResourceBundleProvider(plugin));
    }

    /**
     * Gets the resource bundle of the plug-in
     * containing the specified
     * {@link IConfigurationElement}, if it
     * exists.
     * @param element
     *            A non-<code>null</code>
     *            configuration element.
     * @return The resource bundle.
     */
    public static ResourceBundle getResourceBundle(IConfigurationElement element) {
        Bundle plugin = getBundle(element.getNamespaceIdentifier());
        if (plugin == null) {
            throw new IllegalArgumentException("No such bundle: " + element.getNamespaceIdentifier());
        }

        return getResourceBundle(plugin);
    }

    /**
     * Gets the bundle with the specified symbolic name.
     * @param symbolicName
     *            A non-<code>null</code>
     *            symbolic name.
     * @return The bundle with the specified
     *         name, or <code>null</code> if it
     *         does not exist.
     */
    private static Bundle getBundle(String symbolicName) {
    	for (Bundle bundle : Activator.getContext().getBundles()) {
            if (bundle.getSymbolicName()
                    .equals(symbolicName)) {
                return bundle;
            }
        }
        return null;
    }
    
    /**
     * Creates a messages provider according to the request locale.
     * @param <M> The class used as message bundle
     * @param messagesClass The class used as message bundle
     * @return The messages provider
     */
    public static <M> MessagesProvider<M> createMessagesProvider(Class<M> messagesClass) {
        return new MessagesProviderImpl<>(messagesClass);
    }

    /**
     * Constructs an instance. Prevent
     * subclassing and instantiation.
     */
    private ServletNLS() {
    }
    
    private static class MessagesProviderImpl<M> implements MessagesProvider<M> {
        
        private final com.dorlenex.solstice.core.util.MessagesProvider<M> delegate;

        public MessagesProviderImpl(Class<M> messagesClass) {
            this.delegate = new com.dorlenex.solstice.core.util.MessagesProvider<>(messagesClass);
        }
        
        @Override
        public M getInstance() {
            return this.delegate.getInstance(Locales.getLocales());         
        }
    }

    /**
     * Manages the resource bundle for a plug-in.
     * The plug-in must contain the properties
     * file 'OSGI-INF/l10n/bundle.properties'.
     */
    private static class PluginResourceBundleProvider extends PropertyResourceBundleProvider {

        /** The plug-in to access the properties file. */
        private final Bundle plugin;

        /**
         * Constructs the provider.
         * @param plugin
         *            A non-<code>null</code>
         *            plug-in.
         */
        private PluginResourceBundleProvider(Bundle plugin) {
            this.plugin = plugin;
        }

        /** {@inheritDoc } */
        @Override
        protected URL getResourceLocation(final String localeSuffix) {
            final String entryPath = "/OSGI-INF/l10n/bundle" + localeSuffix + ".properties";
            return plugin.getEntry(entryPath);
        }
    }
}
