// Stand-in for the Windchill host class com.ptc.core.meta.common.TypeIdentifier.
package com.ptc.core.meta.common;

/**
 * A type: its full name is the path from the modeled class down to it ("WCTYPE|wt.part.WTPart|com.acme.Bolt"); its
 * internal name is the last element.
 */
public interface TypeIdentifier extends Identifier {

    String getTypename();

    String getTypeInternalName();
}
