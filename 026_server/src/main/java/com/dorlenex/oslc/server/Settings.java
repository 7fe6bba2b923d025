package com.dorlenex.oslc.server;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Provides access to settings stored in the installed {@link SettingStore}, either at server level or for a given
 * scope.
 */
public class Settings {

    /**
     * An empty scope means server level. It is passed unchanged to every store call.
     */
    private final Optional<String> scope;

    /**
     * When true, a lookup missing in the scope is retried at server level. This applies to reads
     * only.
     */
    private final boolean scopeOrServerSettingResolution;

    // instances are created through the static factory methods
    private Settings(Optional<String> scope, boolean scopeOrServerSettingResolution) {
        this.scope = scope;
        this.scopeOrServerSettingResolution = scopeOrServerSettingResolution;
    }

    /**
     * Prepares settings access for global application
     *
     * @return the {@link Settings} instance for global application context.
     */
    public static Settings server() {
        return new Settings(Optional.empty(), false);
    }

    /**
     * Prepares settings access for a specific scope.
     *
     * @param scope The scope of the settings.
     * @return the {@link Settings} instance for the specific given scope.
     */
    public static Settings scope(String scope) {
        Objects.requireNonNull(scope, "the scope must not be null.");
        return new Settings(Optional.of(scope), false);
    }

    /**
     * Prepares settings access for a specific scope, falling back to the server level when a setting is not defined
     * in that scope.
     *
     * @param scope The scope of the settings.
     * @return the {@link Settings} instance for the specific given scope.
     */
    public static Settings scopeOrServer(String scope) {
        Objects.requireNonNull(scope, "the scope must not be null.");
        return new Settings(Optional.of(scope), true);
    }

    /**
     * Gets a configuration setting, whatever its type.
     *
     * @param key The unique key associated to a setting
     * @return An optional String value containing the configured setting, if available; otherwise, returns
     *         {@link Optional#empty()}.
     * @throws SettingStoreException If any error occured while retrieving the value.
     */
    public Optional<String> getString(String key) throws SettingStoreException {
        requireNonNullKey(key);
        Optional<String> value = SettingStore.getInstance().getValue(key, scope);
        // The fallback happens only when the value is absent. A scoped value always wins, even an
        // empty string.
        if (scopeOrServerSettingResolution && !value.isPresent()) {
            value = SettingStore.getInstance().getValue(key, Optional.empty());
        }
        return value;
    }

    private void requireNonNullKey(String key) {
        Objects.requireNonNull(key, "The setting's key must not be null.");
    }

    /**
     * Gets a String setting. If the setting is not defined, the provided default value is used.
     *
     * @param key The unique key associated to a setting
     * @param defaultValue default value in case of an empty setting value
     * @return The string value of the setting if present, otherwise the specified default value.
     * @throws SettingStoreException If any error occured while retrieving the value.
     */
    public String getString(String key, String defaultValue) throws SettingStoreException {
        requireNonNullKey(key);
        // A null default is rejected. Callers wanting "no default" use getString(key), which
        // returns an Optional.
        Objects.requireNonNull(defaultValue, "the setting's defaultValue must not be null. Please use getString(key) method.");
        return getString(key).orElse(defaultValue);
    }

    /**
     * Sets a String value.
     *
     * @param key The unique key associated to a setting
     * @param value string value of the setting to set.
     * @throws SettingStoreException If any error occured while setting the configuration setting string value.
     */
    public void setString(String key, String value) throws SettingStoreException {
        requireNonNullKey(key);
        Objects.requireNonNull(value, "the setting's value must not be null.");
        // Writes always go to this instance's own scope. For scopeOrServer they never reach the
        // server level.
        SettingStore.getInstance().setValue(key, value, scope);
    }

    /**
     * Gets a boolean value. If the setting is not already defined in the configuration, then the value defaults to
     * {@code false}.
     *
     * @param key The unique key associated to a setting
     * @return The boolean representation of the setting if present, otherwise {@code false}.
     * @throws SettingStoreException If any error occured while retrieving the value.
     */
    public boolean getBoolean(String key) throws SettingStoreException {
        requireNonNullKey(key);
        return getBoolean(key, false);
    }

    /**
     * Gets a boolean of the configuration setting. If the setting is not defined, the provided default value is used.
     *
     * @param key The unique key associated to a setting
     * @param defaultValue default value in case of an empty setting value
     * @return The boolean representation of the setting if present, otherwise the specified default value.
     * @throws SettingStoreException If any error occured while retrieving the value.
     */
    public boolean getBoolean(String key, boolean defaultValue) throws SettingStoreException {
        requireNonNullKey(key);
        Optional<String> result = getString(key);
        if (result.isPresent()) {
            // A present value other than "true", in any case, gives false, not defaultValue. For
            // example, a stored "yes" with default true returns false.
            return Boolean.parseBoolean(result.get());
        } else {
            return defaultValue;
        }
    }

    /**
     * Sets a boolean value.
     *
     * @param key The unique key associated to a setting
     * @param value boolean value of the setting to set.
     * @throws SettingStoreException If any error occured while setting the configuration setting as String value.
     */
    public void setBoolean(String key, boolean value) throws SettingStoreException {
        requireNonNullKey(key);
        SettingStore.getInstance().setValue(key, String.valueOf(value), scope);
    }

    /**
     * Gets a collection of Strings. If the setting does not exist, then the return value is an empty list.
     *
     * @param key The unique key associated to a setting
     * @param separator separator char used to split the values.
     * @return The list of Strings representation of the setting if present, otherwise an empty list.
     * @throws SettingStoreException If any error occured while retrieving the value.
     */
    public List<String> getStrings(String key, char separator) throws SettingStoreException {
        requireNonNullKey(key);
        // An absent setting and an empty stored value both give an empty list.
        String value = getString(key, "");
        if (value.isEmpty()) {
            return Collections.emptyList();
        }
        // The separator is quoted so that regex characters such as '|' or '.' split literally.
        // Trailing empty items are dropped: "a,b,," gives [a, b].
        String separatorRegex = Pattern.quote(String.valueOf(separator));
        // Arrays.asList returns a fixed-size list, so callers cannot add to or remove from it.
        return Arrays.asList(value.split(separatorRegex));
    }

    /**
     * Sets a collection of Strings.
     *
     * @param key The unique key associated to a setting
     * @param values string values of the setting to set.
     * @param separator separator char used to join the values.
     * @throws SettingStoreException If any error occured while setting the configuration values.
     */
    public void setStrings(String key, List<String> values, char separator) throws SettingStoreException {
        requireNonNullKey(key);
        Objects.requireNonNull(values, "the setting's values must not be null.");
        // Values are joined without escaping. With ',' as separator, ["a,b", "c"] is stored as
        // "a,b,c" and read back as three items. An empty list is stored as "".
        String value = values.stream().collect(Collectors.joining(String.valueOf(separator)));
        SettingStore.getInstance().setValue(key, value, scope);
    }

    /**
     * Removes the configuration setting.
     *
     * @param key The unique key associated to a setting
     * @throws SettingStoreException If any error occured while deleting the value.
     */
    public void delete(String key) throws SettingStoreException {
        requireNonNullKey(key);
        // Only this scope's entry is removed. For scopeOrServer, a later read may then find the
        // server value.
        SettingStore.getInstance().delete(key, scope);
    }
}
