// Stand-in for the Windchill host class com.ptc.core.businessfield.common.BusinessField.
package com.ptc.core.businessfield.common;

import com.ptc.core.businessfield.server.BusinessFieldIdentifier;

/** An attribute of a type, read from business objects. */
public interface BusinessField {

    BusinessFieldIdentifier getIdentifier();

    default String getName() {
        return getIdentifier().getAttributeName();
    }
}
