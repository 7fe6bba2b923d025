// Stand-in for the Windchill host class com.ptc.core.businessfield.server.businessObject.BusinessObject.
package com.ptc.core.businessfield.server.businessObject;

import java.util.HashMap;
import java.util.Map;

import com.ptc.core.businessfield.common.BusinessField;
import com.ptc.core.lwc.server.TypedAttributes;

import wt.fc.Persistable;
import wt.type.SoftTypes;
import wt.util.WTException;

/** An object whose fields are loaded by a {@link BusinessObjectHelper} and then read. */
public class BusinessObject {

    private final Persistable object;
    private final Map<BusinessField, Object> values = new HashMap<>();

    BusinessObject(Persistable object) {
        this.object = object;
    }

    public Persistable getWTReference() {
        return object;
    }

    void load(BusinessField field) throws WTException {
        String typeName = SoftTypes.identifierOf(object).getTypeInternalName();
        String name = field.getIdentifier().getAttributeName();
        values.put(field, TypedAttributes.has(object.getClass(), typeName, name) ? TypedAttributes.get(object, typeName, name) : null);
    }

    /** The loaded value of the field (null when the object's type does not have it). */
    public Object get(BusinessField field) throws WTException {
        if (!values.containsKey(field)) {
            throw new WTException("Field " + field.getName() + " is not loaded");
        }
        return values.get(field);
    }
}
