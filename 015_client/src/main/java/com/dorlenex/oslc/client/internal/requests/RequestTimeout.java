package com.dorlenex.oslc.client.internal.requests;

import com.dorlenex.solstice.core.util.Strings;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents timeout values used for requests to an OSLC server.
 */
public enum RequestTimeout {

    /**
     * The connection timeout in milliseconds.
     */
    CONNECTION("com.dorlenex.oslc.client.http.connection.timeout", (int) TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES)),

    /**
     * The socket timeout in milliseconds.
     */
    SOCKET("com.dorlenex.oslc.client.http.socket.timeout", (int) TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES)),

    /**
     * The connection manager timeout in milliseconds.
     */
    CONNECTION_MANAGER("com.dorlenex.oslc.client.http.conn-manager.timeout", (int) TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES)),

    /**
     * The timeout, in milliseconds, to be used when communicating with a Jazz Friend.
     */
    GC_FRIENDS("com.dorlenex.oslc.app.jazz.requests.gc-friends.timeout", (int) TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS)),

    /**
     * The timeout, in milliseconds, to be used when communicating with a Friend to get the icon bytes.
     */
    FRIEND_ICON("com.dorlenex.oslc.server.oauth.requests.friend-icon.timeout", (int) TimeUnit.MILLISECONDS.convert(100, TimeUnit.MILLISECONDS));

    /**
     * Defaults: the first three are one minute (60000 ms), GC_FRIENDS is 30000 ms and FRIEND_ICON
     * is 100 ms.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestTimeout.class);

    private final String propertyName;
    private final int defaultValue;

    RequestTimeout(String propertyName, int defaultValue) {
        this.propertyName = propertyName;
        this.defaultValue = defaultValue;
    }

    /**
     * Returns the timeout value, in milliseconds.
     * <p>
     * This value can be overridden through a system property.
     * 
     * @return the timeout value, in milliseconds
     */
    public int getValue() {
        // With an empty map, only the system property or the default can apply.
        return getValue(Collections.emptyMap());
    }
    
	/**
	 * Lookup order is the attributes entry, then the system property, then the default. An
	 * unusable value logs a warning and falls through to the next source instead of failing.
	 * attributes must not be null. Zero or negative values are returned as given.
	 */
	public int getValue(Map<String, Object> attributes) {
		Object value = attributes.get(propertyName);
		if (value != null) {
			if (value instanceof Number) {
				// intValue() truncates, so a Double of 1500.9 yields 1500.
				int intValue = ((Number) value).intValue();
				LOGGER.trace("Using locally overridden value for {}: {}", propertyName, intValue);
				return intValue;
			}
			if (value instanceof String) {
				try {
					int intValue = Integer.parseInt((String) value);
					LOGGER.trace("Using locally overridden value for {}: {}", propertyName, intValue);
					return intValue;
				} catch (NumberFormatException e) {
					LOGGER.warn("Invalid locally overridden value for {}: {}", propertyName, value);
				}
			} else {
				// A value that is neither a Number nor a String is ignored, and the system
				// property is tried next.
				LOGGER.warn("Invalid type of value for {}: {}", propertyName, value.getClass().getName());
			}
		}
		String stringValue = System.getProperty(this.propertyName);
		// An empty property counts as unset and falls back to the default without a warning.
		if (Strings.nonEmpty(stringValue)) {
			try {
				int intValue = Integer.parseInt(stringValue);
				LOGGER.trace("Using system overridden value for {}: {}", this.propertyName, intValue);
				return intValue;
			} catch (NumberFormatException e) {
				LOGGER.warn("Invalid system overridden value for {}: {}", this.propertyName, stringValue);
			}
		}
		LOGGER.trace("Using default value for {}: {}", this.propertyName, this.defaultValue);
		return this.defaultValue;
	}
}
