// Stand-in for the Windchill host class com.ptc.core.meta.common.DiscreteSet.
package com.ptc.core.meta.common;

/** A finite set of plain values. */
public class DiscreteSet implements DataSet {

    private static final long serialVersionUID = 1L;

    private final Object[] elements;

    public DiscreteSet(Object[] elements) {
        this.elements = elements.clone();
    }

    public Object[] getElements() {
        return elements.clone();
    }
}
