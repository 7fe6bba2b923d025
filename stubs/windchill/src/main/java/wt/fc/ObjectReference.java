// Stand-in for the Windchill host class wt.fc.ObjectReference.
package wt.fc;

import java.io.Serializable;
import java.util.Objects;

import wt.pom.InMemoryDatastore;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * A reference to a stored object by its {@link ObjectIdentifier}. The object is read from the store when first
 * asked for and kept; a reference made from an object in memory keeps that object.
 */
public class ObjectReference implements WTReference, Serializable {

    private static final long serialVersionUID = 1L;

    ObjectIdentifier key;
    private transient Persistable object;

    public ObjectReference() {
    }

    protected ObjectReference(ObjectIdentifier key, Persistable object) {
        this.key = key;
        this.object = object;
    }

    public static ObjectReference newObjectReference(Persistable object) throws WTException {
        return new ObjectReference(identifierOf(object), object);
    }

    public static ObjectReference newObjectReference(ObjectIdentifier key) throws WTException {
        return new ObjectReference(key, null);
    }

    static ObjectIdentifier identifierOf(Persistable object) {
        if (object == null || object.getPersistInfo() == null) {
            return null;
        }
        return object.getPersistInfo().getObjectIdentifier();
    }

    @Override
    public Persistable getObject() throws WTRuntimeException {
        // This stub loads the object from InMemoryDatastore, not through the Windchill persistence
        // service and its database, and keeps it in the transient field, so a deserialized
        // reference loads it again on first use.
        if (object == null && key != null) {
            try {
                object = InMemoryDatastore.getInstance().read(key);
            } catch (WTException e) {
                throw new WTRuntimeException(e, "Unable to read " + key);
            }
        }
        return object;
    }

    @Override
    public ObjectIdentifier getKey() {
        if (key == null && object != null) {
            key = identifierOf(object);
        }
        return key;
    }

    public void setKey(ObjectIdentifier key) {
        this.key = key;
        this.object = null;
    }

    public void setObject(Persistable object) {
        this.object = object;
        this.key = identifierOf(object);
    }

    @Override
    public Class<?> getReferencedClass() {
        if (object != null) {
            return object.getClass();
        }
        if (key == null || key.getClassname() == null) {
            return null;
        }
        try {
            return Class.forName(key.getClassname(), false, Thread.currentThread().getContextClassLoader() != null
                    ? Thread.currentThread().getContextClassLoader() : ObjectReference.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            try {
                return Class.forName(key.getClassname());
            } catch (ClassNotFoundException e2) {
                return null;
            }
        }
    }

    /** A copy holding the key only, as a stored column holds it. */
    public ObjectReference detached() {
        ObjectReference copy;
        try {
            java.lang.reflect.Constructor<? extends ObjectReference> constructor = getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            copy = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            copy = new ObjectReference();
        }
        copy.key = getKey();
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ObjectReference that)) {
            return false;
        }
        ObjectIdentifier mine = getKey();
        ObjectIdentifier theirs = that.getKey();
        if (mine == null || theirs == null) {
            return mine == null && theirs == null && object == that.object;
        }
        return mine.equals(theirs);
    }

    @Override
    public int hashCode() {
        ObjectIdentifier mine = getKey();
        return mine == null ? System.identityHashCode(object) : Objects.hashCode(mine);
    }

    @Override
    public String toString() {
        ObjectIdentifier mine = getKey();
        return mine == null ? String.valueOf(object) : mine.getStringValue();
    }
}
