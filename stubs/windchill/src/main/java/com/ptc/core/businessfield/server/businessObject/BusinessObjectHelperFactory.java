// Stand-in for the Windchill host class com.ptc.core.businessfield.server.businessObject.BusinessObjectHelperFactory.
package com.ptc.core.businessfield.server.businessObject;

/** Gives the business object helper. */
public final class BusinessObjectHelperFactory {

    private static final BusinessObjectHelper HELPER = new BusinessObjectHelper();

    private BusinessObjectHelperFactory() {
    }

    public static BusinessObjectHelper getBusinessObjectHelper() {
        return HELPER;
    }
}
