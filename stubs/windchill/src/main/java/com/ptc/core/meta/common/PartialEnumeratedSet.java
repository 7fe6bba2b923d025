// Stand-in for the Windchill host class com.ptc.core.meta.common.PartialEnumeratedSet.
package com.ptc.core.meta.common;

/** Suggested entries of an enumeration that also accepts other values; the suggestions are the "other elements". */
public class PartialEnumeratedSet extends EnumeratedSet {

    private static final long serialVersionUID = 1L;

    public PartialEnumeratedSet(EnumerationEntryIdentifier[] elements) {
        super(elements);
    }

    public Object[] getOtherElements() {
        return getElements();
    }
}
