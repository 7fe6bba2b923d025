// Stand-in for the Windchill host class com.ptc.core.meta.common.Identifier.
package com.ptc.core.meta.common;

import java.io.Serializable;

/** Something the type system identifies (a type, an object, an enumeration entry). */
public interface Identifier extends Serializable {
}
