// Stand-in for the Windchill host class com.ptc.core.meta.common.TypeInstanceIdentifier.
package com.ptc.core.meta.common;

/** A stored object seen by the type system: its type and its object id. */
public interface TypeInstanceIdentifier extends Identifier {

    TypeIdentifier getDefinitionIdentifier();
}
