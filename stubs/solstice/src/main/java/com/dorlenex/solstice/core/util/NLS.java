/*
 * Stand-in for the maker's Solstice core library (not served by any registry): base class of the Messages classes.
 */
package com.dorlenex.solstice.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class of the Messages classes. Each public String field of a subclass is a message key; its value comes from the
 * message bundle {@code messages.properties} that ships in the package of the subclass (locale variants
 * {@code messages_fr.properties}, {@code messages_fr_CA.properties}, ...).
 * <p>
 * Static fields are filled by {@link #initializeMessages(Class)}, instance fields by {@link MessagesProvider}.
 */
public abstract class NLS {

    private static final Logger LOGGER = LoggerFactory.getLogger(NLS.class);

    /** Simple name of the bundle that ships beside each Messages class. */
    static final String BUNDLE_NAME = "messages";

    /**
     * Formats a message: each {@code {n}} is replaced by {@code String.valueOf(arguments[n])}, {@code ''} stands for one
     * single quote; any other text is kept as is. A placeholder without argument is left in place.
     */
    public static String bind(String message, Object... arguments) {
        if (message == null) {
            return "null";
        }
        if (arguments == null) {
            arguments = new Object[0];
        }
        StringBuilder buffer = new StringBuilder(message.length() + 16 * arguments.length);
        int length = message.length();
        for (int i = 0; i < length; i++) {
            char c = message.charAt(i);
            if (c == '\'' && i + 1 < length && message.charAt(i + 1) == '\'') {
                buffer.append('\'');
                i++;
            } else if (c == '{') {
                int end = message.indexOf('}', i);
                int index = end < 0 ? -1 : parseIndex(message.substring(i + 1, end));
                if (index < 0 || index >= arguments.length) {
                    buffer.append(c);
                } else {
                    buffer.append(arguments[index]);
                    i = end;
                }
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    private static int parseIndex(String text) {
        if (text.isEmpty() || text.length() > 4 || !text.chars().allMatch(Character::isDigit)) {
            return -1;
        }
        return Integer.parseInt(text);
    }

    /**
     * Fills the public static String fields of the Messages class from the bundle of the default locale.
     */
    public static void initializeMessages(Class<?> messagesClass) {
        fill(messagesClass, null, loadBundle(messagesClass, Locale.getDefault()));
    }

    /** Loads the bundle that ships beside the class, for the locale (with the usual fallback to the base bundle). */
    static ResourceBundle loadBundle(Class<?> messagesClass, Locale locale) {
        String baseName = messagesClass.getPackageName() + '.' + BUNDLE_NAME;
        try {
            return ResourceBundle.getBundle(baseName, locale, messagesClass.getClassLoader(),
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
        } catch (MissingResourceException e) {
            LOGGER.debug("No message bundle {} for {}", baseName, messagesClass.getName());
            return null;
        }
    }

    /**
     * Assigns the public String fields (static ones when {@code target} is null, instance ones otherwise) from the
     * bundle. A key missing from the bundle gets a visible placeholder text and a warning.
     */
    static void fill(Class<?> messagesClass, Object target, ResourceBundle bundle) {
        boolean statics = target == null;
        for (Field field : messagesClass.getFields()) {
            int modifiers = field.getModifiers();
            if (field.getType() != String.class || Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers) != statics) {
                continue;
            }
            String key = field.getName();
            String value;
            if (bundle != null && bundle.containsKey(key)) {
                value = bundle.getString(key);
            } else {
                LOGGER.warn("Missing message {} in bundle of {}", key, messagesClass.getName());
                value = "NLS missing message: " + key + " in: " + messagesClass.getPackageName() + '.' + BUNDLE_NAME;
            }
            try {
                field.set(target, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot set message field " + key, e);
            }
        }
    }

    protected NLS() {
    }
}
