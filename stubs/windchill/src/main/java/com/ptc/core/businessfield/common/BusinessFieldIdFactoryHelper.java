// Stand-in for the Windchill host class com.ptc.core.businessfield.common.BusinessFieldIdFactoryHelper.
package com.ptc.core.businessfield.common;

import com.ptc.core.businessfield.server.BusinessFieldIdentifier;

/** Entry point of the business field identifier factory. */
public final class BusinessFieldIdFactoryHelper {

    public static final BusinessFieldIdFactory FACTORY = BusinessFieldIdentifier::new;

    private BusinessFieldIdFactoryHelper() {
    }
}
