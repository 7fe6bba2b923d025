// Stand-in for the Windchill host class com.ptc.core.meta.common.FloatingPoint.
package com.ptc.core.meta.common;

import java.io.Serializable;

/** A real number attribute value. */
public class FloatingPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double value;

    public FloatingPoint(double value) {
        this.value = value;
    }

    public static FloatingPoint valueOf(String text) {
        return new FloatingPoint(Double.parseDouble(text.trim()));
    }

    public float floatValue() {
        return (float) value;
    }

    public double doubleValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FloatingPoint that && value == that.value;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
