package com.dorlenex.oslc.server.internal.nls.util;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.util.Locales;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the resource bundle of the current locale (see {@link Locales#getLocale()}) from
 * properties files located by subclasses. The bundle of locale "fr_CA" reads the file of suffix
 * "_fr_CA", falling back to "_fr" and then to the base file (suffix ""), key by key. The bundles are
 * cached per locale.
 */
public abstract class PropertyResourceBundleProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(PropertyResourceBundleProvider.class);

    private final Map<Locale, ResourceBundle> bundles = new ConcurrentHashMap<>();

    /**
     * Locates the properties file for the given locale suffix.
     *
     * @param localeSuffix "" for the base file, otherwise "_" followed by the locale, e.g. "_fr" or
     *        "_fr_CA"
     * @return the location of the file, or null when there is none
     */
    protected abstract URL getResourceLocation(String localeSuffix);

    /**
     * @return the resource bundle of the current locale, empty when no file exists
     */
    public ResourceBundle getResourceBundle() {
        return bundles.computeIfAbsent(Locales.getLocale(), this::loadResourceBundle);
    }

    private ResourceBundle loadResourceBundle(Locale locale) {
        ChainedResourceBundle bundle = load("");
        if (!locale.getLanguage().isEmpty()) {
            bundle = load("_" + locale.getLanguage()).withParent(bundle);
            if (!locale.getCountry().isEmpty()) {
                bundle = load("_" + locale.getLanguage() + "_" + locale.getCountry()).withParent(bundle);
            }
        }
        return bundle;
    }

    private ChainedResourceBundle load(String localeSuffix) {
        URL location = getResourceLocation(localeSuffix);
        if (location == null) {
            return new ChainedResourceBundle(null);
        }
        try (InputStream in = location.openStream()) {
            return new ChainedResourceBundle(new PropertyResourceBundle(in));
        } catch (IOException e) {
            String message = "Cannot load the resource bundle " + location;
            OslcError error = OslcErrors.serverError(Errors.AbstractResourceBundleProvider_LOAD_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * A bundle reading its own file first, then its parent's.
     */
    private static class ChainedResourceBundle extends ResourceBundle {

        private final PropertyResourceBundle content;

        private ChainedResourceBundle(PropertyResourceBundle content) {
            this.content = content;
        }

        private ChainedResourceBundle withParent(ResourceBundle parentBundle) {
            setParent(parentBundle);
            return this;
        }

        @Override
        protected Object handleGetObject(String key) {
            return content == null ? null : content.handleGetObject(key);
        }

        @Override
        public java.util.Enumeration<String> getKeys() {
            java.util.Set<String> keys = new java.util.TreeSet<>();
            if (content != null) {
                keys.addAll(content.keySet());
            }
            if (parent != null) {
                keys.addAll(parent.keySet());
            }
            return java.util.Collections.enumeration(keys);
        }
    }
}
