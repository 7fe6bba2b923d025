// Stand-in for the Windchill host class wt.pds.ObjectReferenceOidHolder.
package wt.pds;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.pom.PersistenceException;

/** An object reference made from a class name and an id read from a query row. */
public class ObjectReferenceOidHolder extends ObjectReference {

    private static final long serialVersionUID = 1L;

    public ObjectReferenceOidHolder() {
    }

    public static ObjectReferenceOidHolder newObjectReferenceOidHolder(String className, long id) throws PersistenceException {
        if (className == null) {
            throw new PersistenceException("No class name for object " + id);
        }
        ObjectReferenceOidHolder reference = new ObjectReferenceOidHolder();
        reference.setKey(ObjectIdentifier.newObjectIdentifier(className, id));
        return reference;
    }
}
