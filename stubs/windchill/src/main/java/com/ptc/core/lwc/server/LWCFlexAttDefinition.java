// Stand-in for the Windchill host class com.ptc.core.lwc.server.LWCFlexAttDefinition.
package com.ptc.core.lwc.server;

import wt.util.WTException;

/** The definition of a local soft attribute of a type. */
public class LWCFlexAttDefinition extends LWCCalculatableAttDefinition {

    private static final long serialVersionUID = 1L;

    public LWCFlexAttDefinition() {
    }

    public static LWCFlexAttDefinition newLWCFlexAttDefinition(String name, LWCTypeDefinition context, LWCDatatypeDefinition datatype) throws WTException {
        return define(new LWCFlexAttDefinition(), name, context, datatype);
    }
}
