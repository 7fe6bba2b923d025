// Stand-in for the Windchill host class com.ptc.core.meta.descriptor.server.impl.EnumerationEntryValuesFactory.
package com.ptc.core.meta.descriptor.server.impl;

import java.util.Locale;

import com.ptc.core.meta.common.EnumerationEntryIdentifier;
import com.ptc.core.meta.common.impl.ModeledEnumerationEntryIdentifier;

import wt.fc.EnumeratedType;
import wt.meta.LocalizedValues;

/** The texts of modeled enumeration entries: the display text of the enumerated value. */
public class EnumerationEntryValuesFactory {

    public LocalizedValues get(EnumerationEntryIdentifier entry, Locale locale) {
        String key = String.valueOf(entry.getKey());
        if (entry instanceof ModeledEnumerationEntryIdentifier modeled) {
            try {
                Class<?> type = Class.forName(modeled.getEnumerationClass());
                Object value = type.getMethod("to" + type.getSimpleName(), String.class).invoke(null, key);
                if (value instanceof EnumeratedType enumerated) {
                    return new LocalizedValues(enumerated.getDisplay(locale), enumerated.getDisplay(locale));
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // an unknown value shows its key
            }
        }
        return new LocalizedValues(key, key);
    }
}
