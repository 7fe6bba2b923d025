// Stand-in for the Windchill host class com.ptc.core.lwc.server.LWCEnumerationEntryValuesFactory.
package com.ptc.core.lwc.server;

import java.util.Locale;

import com.ptc.core.meta.common.EnumerationEntryIdentifier;

import wt.meta.LocalizedValues;

/** The texts of soft enumeration entries; the stand-in shows their key. */
public class LWCEnumerationEntryValuesFactory {

    public LocalizedValues get(EnumerationEntryIdentifier entry, Locale locale) {
        String key = String.valueOf(entry.getKey());
        return new LocalizedValues(key, key);
    }
}
