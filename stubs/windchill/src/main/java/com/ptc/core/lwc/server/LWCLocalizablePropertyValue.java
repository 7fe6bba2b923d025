// Stand-in for the Windchill host class com.ptc.core.lwc.server.LWCLocalizablePropertyValue.
package com.ptc.core.lwc.server;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.util.WTException;

/** A localizable property (display name, description) of a type or attribute definition. */
public class LWCLocalizablePropertyValue extends WTObject {

    private static final long serialVersionUID = 1L;

    ObjectReference holderReference;
    String name;
    String value;

    public LWCLocalizablePropertyValue() {
    }

    public static LWCLocalizablePropertyValue newLWCLocalizablePropertyValue(Persistable holder, String name, String value)
            throws WTException {
        LWCLocalizablePropertyValue property = new LWCLocalizablePropertyValue();
        property.initialize();
        property.holderReference = ObjectReference.newObjectReference(holder);
        property.name = name;
        property.value = value;
        return property;
    }

    public ObjectReference getHolderReference() {
        return holderReference;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
