// Stand-in for the Windchill host class com.ptc.core.meta.common.EnumeratedSet.
package com.ptc.core.meta.common;

/** The entries of an enumeration. */
public class EnumeratedSet implements DataSet {

    private static final long serialVersionUID = 1L;

    private final EnumerationEntryIdentifier[] elements;

    public EnumeratedSet(EnumerationEntryIdentifier[] elements) {
        this.elements = elements.clone();
    }

    public Object[] getElements() {
        return elements.clone();
    }

    public EnumerationEntryIdentifier getElementByKey(String key) {
        for (EnumerationEntryIdentifier element : elements) {
            if (String.valueOf(element.getKey()).equals(key)) {
                return element;
            }
        }
        return null;
    }
}
