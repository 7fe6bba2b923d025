// Stand-in for the Windchill host class com.ptc.netmarkets.model.NmOid.
package com.ptc.netmarkets.model;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.ReferenceFactory;
import wt.util.WTException;

/** The object id used by the host's pages ("OR:classname:id"). */
public class NmOid {

    private final ObjectIdentifier oid;

    private NmOid(ObjectIdentifier oid) {
        this.oid = oid;
    }

    public static NmOid newNmOid(String oid) throws WTException {
        ObjectReference reference = (ObjectReference) new ReferenceFactory().getReference(oid);
        return new NmOid(reference.getKey());
    }

    public static NmOid newNmOid(ObjectIdentifier oid) {
        return new NmOid(oid);
    }

    public ObjectIdentifier getOidObject() {
        return oid;
    }

    /** The object itself, read from the store (null when it is no longer stored). */
    public Persistable getRefObject() throws WTException {
        return ObjectReference.newObjectReference(oid).getObject();
    }

    @Override
    public String toString() {
        return "OR:" + oid.getStringValue();
    }
}
