// Stand-in for the Windchill host class com.ptc.core.lwc.server.LWCTypeDefinition.
package com.ptc.core.lwc.server;

import wt.fc.ObjectReference;
import wt.util.WTException;

/**
 * A type known to the type manager, by internal name: a modeled class ("wt.part.WTPart") or a soft type
 * ("com.acme.Bolt") below its parent type definition.
 */
public class LWCTypeDefinition extends LWCAbstractAttributeTemplate {

    private static final long serialVersionUID = 1L;

    ObjectReference parentReference;

    public LWCTypeDefinition() {
    }

    public static LWCTypeDefinition newLWCTypeDefinition(String name, LWCTypeDefinition parent) throws WTException {
        LWCTypeDefinition definition = new LWCTypeDefinition();
        definition.initialize();
        definition.name = name;
        definition.parentReference = parent == null ? null : ObjectReference.newObjectReference(parent);
        return definition;
    }

    public LWCTypeDefinition getParent() {
        return parentReference == null ? null : (LWCTypeDefinition) parentReference.getObject();
    }

    public ObjectReference getParentReference() {
        return parentReference;
    }
}
