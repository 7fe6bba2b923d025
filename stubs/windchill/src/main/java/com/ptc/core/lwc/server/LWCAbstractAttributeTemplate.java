// Stand-in for the Windchill host class com.ptc.core.lwc.server.LWCAbstractAttributeTemplate.
package com.ptc.core.lwc.server;

import wt.fc.WTObject;

/** A named holder of attribute definitions (a type definition). */
public abstract class LWCAbstractAttributeTemplate extends WTObject {

    private static final long serialVersionUID = 1L;

    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
