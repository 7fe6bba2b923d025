// Stand-in for the Windchill host class com.ptc.core.meta.common.EnumerationEntryIdentifier.
package com.ptc.core.meta.common;

/** An entry of an enumeration, by key. */
public interface EnumerationEntryIdentifier extends Identifier {

    Object getKey();
}
