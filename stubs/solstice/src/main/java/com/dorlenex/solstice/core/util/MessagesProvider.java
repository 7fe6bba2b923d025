/*
 * Stand-in for the maker's Solstice core library (not served by any registry): Messages instances per locale list.
 */
package com.dorlenex.solstice.core.util;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides instances of a Messages class (a subclass of {@link NLS} with public String instance fields) for a list of
 * preferred locales. The instance takes its texts from the first locale of the list for which a bundle ships beside the
 * class (language-only match included), falling back to the base bundle. Instances are cached per locale list.
 *
 * @param <M> the Messages class
 */
public class MessagesProvider<M> {

    private final Class<M> messagesClass;

    private final Map<List<Locale>, M> instances = new ConcurrentHashMap<>();

    public MessagesProvider(Class<M> messagesClass) {
        this.messagesClass = messagesClass;
    }

    /**
     * @param locales the preferred locales, first preferred first; {@code null} or empty means the base bundle
     * @return the messages in the best matching locale
     */
    public M getInstance(List<Locale> locales) {
        List<Locale> key = locales == null ? List.of() : List.copyOf(locales);
        return instances.computeIfAbsent(key, this::create);
    }

    private M create(List<Locale> locales) {
        M messages;
        try {
            messages = messagesClass.getDeclaredConstructor().newInstance();
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException e) {
            throw new IllegalStateException("Cannot create messages " + messagesClass.getName(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Cannot create messages " + messagesClass.getName(), e.getTargetException());
        }
        NLS.fill(messagesClass, messages, findBundle(locales));
        return messages;
    }

    private ResourceBundle findBundle(List<Locale> locales) {
        List<Locale> candidates = new ArrayList<>(locales);
        candidates.add(Locale.ROOT);
        for (Locale locale : candidates) {
            ResourceBundle bundle = NLS.loadBundle(messagesClass, locale);
            // without a fallback to the default locale, a bundle of the ROOT locale means no match for this locale
            if (bundle != null && (locale.equals(Locale.ROOT) || !bundle.getLocale().equals(Locale.ROOT))) {
                return bundle;
            }
        }
        return null;
    }
}
