// Stand-in for the Windchill host class com.ptc.core.meta.common.impl.WCTypeInstanceIdentifier.
package com.ptc.core.meta.common.impl;

import java.util.Objects;

import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.common.TypeInstanceIdentifier;

import wt.fc.ObjectIdentifier;

/** A stored object of a type. */
public class WCTypeInstanceIdentifier implements TypeInstanceIdentifier {

    private static final long serialVersionUID = 1L;

    private final TypeIdentifier type;
    private final ObjectIdentifier objectIdentifier;

    public WCTypeInstanceIdentifier(TypeIdentifier type, ObjectIdentifier objectIdentifier) {
        this.type = type;
        this.objectIdentifier = objectIdentifier;
    }

    @Override
    public TypeIdentifier getDefinitionIdentifier() {
        return type;
    }

    public ObjectIdentifier getObjectIdentifier() {
        return objectIdentifier;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WCTypeInstanceIdentifier that && Objects.equals(objectIdentifier, that.objectIdentifier);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(objectIdentifier);
    }

    @Override
    public String toString() {
        return type + "~" + objectIdentifier;
    }
}
