// Stand-in for the Windchill host class com.ptc.core.meta.type.common.TypeInstance.
package com.ptc.core.meta.type.common;

import com.ptc.core.meta.common.TypeInstanceIdentifier;

/** An object seen through the type system. */
public interface TypeInstance {

    TypeInstanceIdentifier getIdentifier();
}
