// Stand-in for the Windchill host class com.ptc.core.meta.common.impl.WCTypeIdentifier.
package com.ptc.core.meta.common.impl;

import java.util.Objects;

import com.ptc.core.meta.common.TypeIdentifier;

/** A type identifier by full name ("WCTYPE|wt.part.WTPart|com.acme.Bolt"). */
public class WCTypeIdentifier implements TypeIdentifier {

    private static final long serialVersionUID = 1L;

    public static final String PREFIX = "WCTYPE|";

    private final String typename;

    public WCTypeIdentifier(String typename) {
        this.typename = typename.startsWith(PREFIX) ? typename : PREFIX + typename;
    }

    @Override
    public String getTypename() {
        return typename;
    }

    @Override
    public String getTypeInternalName() {
        return typename.substring(typename.lastIndexOf('|') + 1);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WCTypeIdentifier that && Objects.equals(typename, that.typename);
    }

    @Override
    public int hashCode() {
        return typename.hashCode();
    }

    @Override
    public String toString() {
        return typename;
    }
}
