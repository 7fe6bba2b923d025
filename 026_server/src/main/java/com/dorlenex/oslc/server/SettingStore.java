package com.dorlenex.oslc.server;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.internal.nls.Errors;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to a configuration settings management, allowing to store configuration settings from your service
 * providers at server or scoped levels, and retrieve them.
 * <p>
 * A Setting Store must be installed with {@link #setInstance(SettingStore)} before being used.
 */
public abstract class SettingStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(SettingStore.class);

    /**
     * Every access goes through a static synchronized method, so reads and writes share the class
     * lock.
     */
    private static SettingStore instance;

    /**
     * Retrieves the current installed {@link SettingStore}
     * <p>
     * If no {@link SettingStore} is installed, it will throw an exception.
     *
     * @return a not null {@link SettingStore}.
     */
    public synchronized static SettingStore getInstance() {
        // With no store installed, callers get a 500 OSLC error instead of a NullPointerException.
        if (instance == null) {
            String message = "OSLC application is not properly initialized. Please contact your administrator.";
            OslcError error = OslcErrors.serverError(Errors.SettingStore_NO_INSTANCE_AVAILABLE, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        return instance;
    }

    /**
     * Installs a custom {@link SettingStore}, updating client settings.
     *
     * @param store custom {@link SettingStore}
     */
    public synchronized static void setInstance(SettingStore store) {
        // The store is assigned first, because checkTrustManagerSetting reads it back through
        // getInstance().
        instance = Objects.requireNonNull(store, "A store must be provided");
        // Any failure in this step is only logged, so the store stays installed even when the
        // setting cannot be read.
        checkTrustManagerSetting();
    }

    private static synchronized void checkTrustManagerSetting() {
        try {
            // update system property if not already set, for the OSLC client trust manager
            if (!System.getProperties().containsKey("com.dorlenex.oslc.client.http.trust-manager")) {
                Optional<String> result = getInstance().getValue("com.dorlenex.oslc.client.http.trust-manager", Optional.empty());
                // A stored "true", in any case, sets the property to "default". Any other value
                // leaves the property unset.
                if (result.isPresent() && Boolean.parseBoolean(result.get())) {
                    System.setProperty("com.dorlenex.oslc.client.http.trust-manager", "default");
                }
            }
        } catch (SettingStoreException | RuntimeException e) {
            LOGGER.error("Unable to get {} from SettingStore.", "com.dorlenex.oslc.client.http.trust-manager", e);
        }
    }

    /**
     * Retrieves a String configuration setting according to the specific scope; if
     * the setting does not exist then an empty Optional is returned.
     *
     * @param key Unique key associated to a setting
     * @param scope The setting's scope if not empty.
     * @return The setting'value, if the setting exists, otherwise an empty Optional.
     * @throws SettingStoreException If any error occured while retrieving the configuration setting.
     */
    protected abstract Optional<String> getValue(String key, Optional<String> scope) throws SettingStoreException;

    /**
     * Stores a configuration setting according to the given scope at server or scoped level.
     *
     * @param key Unique key associated to the setting
     * @param value string value of the setting
     * @param scope The setting's scope if not empty.
     * @throws SettingStoreException If any error occured while setting the configuration setting.
     */
    protected abstract void setValue(String key, String value, Optional<String> scope) throws SettingStoreException;

    /**
     * Removes a configuration setting according to the specific scope.
     *
     * @param key Unique key associated to a setting
     * @param scope The setting's scope if not empty.
     * @throws SettingStoreException If any error occured while deleting it.
     */
    protected abstract void delete(String key, Optional<String> scope) throws SettingStoreException;
}
