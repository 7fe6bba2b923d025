// Stand-in for the Windchill host class com.ptc.core.lwc.common.LWCEnumerationEntryIdentifier.
package com.ptc.core.lwc.common;

import java.util.Objects;

import com.ptc.core.meta.common.EnumerationEntryIdentifier;

/** An entry of a soft (type manager) enumeration, by key. */
public class LWCEnumerationEntryIdentifier implements EnumerationEntryIdentifier {

    private static final long serialVersionUID = 1L;

    private final String key;

    public LWCEnumerationEntryIdentifier(String key) {
        this.key = key;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LWCEnumerationEntryIdentifier that && Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return key;
    }
}
