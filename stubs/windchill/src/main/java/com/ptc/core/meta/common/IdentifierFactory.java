// Stand-in for the Windchill host class com.ptc.core.meta.common.IdentifierFactory.
package com.ptc.core.meta.common;

import wt.util.WTException;

/** Makes identifiers from names. */
public interface IdentifierFactory {

    /** The type identifier of a type given by internal name ("wt.part.WTPart", "com.acme.Bolt") or full name. */
    Identifier get(String name) throws WTException;
}
