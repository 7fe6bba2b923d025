// Stand-in for the Windchill host class wt.fc.ReferenceFactory.
package wt.fc;

import wt.util.WTException;

/** Turns reference strings ("OR:wt.part.WTPart:1234") into references and back. */
public class ReferenceFactory {

    public WTReference getReference(String referenceString) throws WTException {
        return ObjectReference.newObjectReference(parse(referenceString));
    }

    public WTReference getReference(Persistable object) throws WTException {
        return ObjectReference.newObjectReference(object);
    }

    public String getReferenceString(Persistable object) throws WTException {
        return toReferenceString(PersistenceHelper.getObjectIdentifier(object));
    }

    public String getReferenceString(WTReference reference) throws WTException {
        return toReferenceString((ObjectIdentifier) reference.getKey());
    }

    static String toReferenceString(ObjectIdentifier oid) throws WTException {
        if (oid == null) {
            throw new WTException("The object is not stored");
        }
        return "OR:" + oid.getStringValue();
    }

    /** Parses "OR:classname:id" (also accepted without the "OR:" prefix or with a trailing ":repository" part). */
    static ObjectIdentifier parse(String referenceString) throws WTException {
        if (referenceString == null || referenceString.isBlank()) {
            throw new WTException("No reference string");
        }
        String text = referenceString.trim();
        // Here a "VR:" string is read the same way as an "OR:" string. Its number is taken as an
        // object id, and a plain object reference is made from it. Windchill instead makes a
        // version reference from a "VR:" string, and there the number names a version branch, not
        // one stored object.
        if (text.startsWith("OR:") || text.startsWith("VR:")) {
            text = text.substring(3);
        }
        String[] parts = text.split(":");
        if (parts.length < 2) {
            throw new WTException("Invalid reference string: " + referenceString);
        }
        try {
            return ObjectIdentifier.newObjectIdentifier(parts[0], Long.parseLong(parts[1]));
        } catch (NumberFormatException e) {
            throw new WTException(e, "Invalid reference string: " + referenceString);
        }
    }
}
