// Stand-in for the Windchill host class com.ptc.core.lwc.server.LWCIBAAttDefinition.
package com.ptc.core.lwc.server;

import wt.util.WTException;

/** The definition of a global soft attribute of a type. */
public class LWCIBAAttDefinition extends LWCCalculatableAttDefinition {

    private static final long serialVersionUID = 1L;

    public LWCIBAAttDefinition() {
    }

    public static LWCIBAAttDefinition newLWCIBAAttDefinition(String name, LWCTypeDefinition context, LWCDatatypeDefinition datatype) throws WTException {
        return define(new LWCIBAAttDefinition(), name, context, datatype);
    }
}
