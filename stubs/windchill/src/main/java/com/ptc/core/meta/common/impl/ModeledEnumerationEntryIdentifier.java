// Stand-in for the Windchill host class com.ptc.core.meta.common.impl.ModeledEnumerationEntryIdentifier.
package com.ptc.core.meta.common.impl;

import java.util.Objects;

import com.ptc.core.meta.common.EnumerationEntryIdentifier;

/** An entry of a modeled enumeration (an enumerated type class), by its internal value. */
public class ModeledEnumerationEntryIdentifier implements EnumerationEntryIdentifier {

    private static final long serialVersionUID = 1L;

    private final String enumerationClass;
    private final String key;

    public ModeledEnumerationEntryIdentifier(String enumerationClass, String key) {
        this.enumerationClass = enumerationClass;
        this.key = key;
    }

    public String getEnumerationClass() {
        return enumerationClass;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ModeledEnumerationEntryIdentifier that && Objects.equals(enumerationClass, that.enumerationClass)
                && Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enumerationClass, key);
    }

    @Override
    public String toString() {
        return key;
    }
}
