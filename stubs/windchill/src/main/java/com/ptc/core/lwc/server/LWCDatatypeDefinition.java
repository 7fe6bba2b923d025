// Stand-in for the Windchill host class com.ptc.core.lwc.server.LWCDatatypeDefinition.
package com.ptc.core.lwc.server;

import wt.fc.WTObject;
import wt.util.WTException;

/** A data type of attributes, named by its Java class ("java.lang.String", "wt.units.FloatingPointWithUnits", ...). */
public class LWCDatatypeDefinition extends WTObject {

    private static final long serialVersionUID = 1L;

    String name;

    public LWCDatatypeDefinition() {
    }

    public static LWCDatatypeDefinition newLWCDatatypeDefinition(String name) throws WTException {
        LWCDatatypeDefinition definition = new LWCDatatypeDefinition();
        definition.initialize();
        definition.name = name;
        return definition;
    }

    public String getName() {
        return name;
    }
}
