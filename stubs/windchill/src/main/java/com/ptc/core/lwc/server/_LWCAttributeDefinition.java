// Stand-in for the Windchill host class com.ptc.core.lwc.server._LWCAttributeDefinition.
package com.ptc.core.lwc.server;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.units.display.QuantityOfMeasure;
import wt.util.WTException;

/** Generated base of attribute definitions: name, owning type, data type, quantity of measure. */
public abstract class _LWCAttributeDefinition extends WTObject {

    private static final long serialVersionUID = 1L;

    String name;
    ObjectReference contextReference;
    ObjectReference datatypeReference;
    ObjectReference qomReference;

    protected static <T extends _LWCAttributeDefinition> T define(T definition, String name, LWCTypeDefinition context,
            LWCDatatypeDefinition datatype) throws WTException {
        definition.initialize();
        definition.name = name;
        definition.contextReference = reference(context);
        definition.datatypeReference = reference(datatype);
        return definition;
    }

    private static ObjectReference reference(Persistable object) throws WTException {
        return object == null ? null : ObjectReference.newObjectReference(object);
    }

    public String getName() {
        return name;
    }

    public LWCAbstractAttributeTemplate getContext() {
        return contextReference == null ? null : (LWCAbstractAttributeTemplate) contextReference.getObject();
    }

    public LWCDatatypeDefinition getDatatype() {
        return datatypeReference == null ? null : (LWCDatatypeDefinition) datatypeReference.getObject();
    }

    public QuantityOfMeasure getQuantityOfMeasure() {
        return qomReference == null ? null : (QuantityOfMeasure) qomReference.getObject();
    }

    public void setQuantityOfMeasure(QuantityOfMeasure quantity) throws WTException {
        qomReference = reference(quantity);
    }
}
