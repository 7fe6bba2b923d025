// Stand-in for the Windchill host class com.ptc.core.businessfield.common.BusinessFieldServiceHelper.
package com.ptc.core.businessfield.common;

/** Entry point of the business field service. */
public final class BusinessFieldServiceHelper {

    public static final BusinessFieldService SERVICE = identifier -> () -> identifier;

    private BusinessFieldServiceHelper() {
    }
}
