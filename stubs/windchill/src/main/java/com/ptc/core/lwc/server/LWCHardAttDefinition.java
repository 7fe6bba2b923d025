// Stand-in for the Windchill host class com.ptc.core.lwc.server.LWCHardAttDefinition.
package com.ptc.core.lwc.server;

import wt.util.WTException;

/** The definition of a modeled (hard) attribute of a type. */
public class LWCHardAttDefinition extends _LWCAttributeDefinition {

    private static final long serialVersionUID = 1L;

    public LWCHardAttDefinition() {
    }

    public static LWCHardAttDefinition newLWCHardAttDefinition(String name, LWCTypeDefinition context, LWCDatatypeDefinition datatype)
            throws WTException {
        return define(new LWCHardAttDefinition(), name, context, datatype);
    }
}
