// Stand-in for the Windchill host class wt.fc.ObjectIdentifier.
package wt.fc;

import java.io.Serializable;
import java.util.Objects;

import wt.util.WTException;

/** The key of a stored object: its class name and its numeric id, written "classname:id". */
public final class ObjectIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private String classname;
    private long id;

    public ObjectIdentifier() {
    }

    private ObjectIdentifier(String classname, long id) {
        this.classname = classname;
        this.id = id;
    }

    public static ObjectIdentifier newObjectIdentifier(String classname, long id) {
        return new ObjectIdentifier(classname, id);
    }

    public static ObjectIdentifier newObjectIdentifier(Class<?> type, long id) {
        return new ObjectIdentifier(type.getName(), id);
    }

    /** Parses the "classname:id" form. */
    public static ObjectIdentifier newObjectIdentifier(String stringValue) throws WTException {
        int colon = stringValue == null ? -1 : stringValue.lastIndexOf(':');
        if (colon <= 0) {
            throw new WTException("Invalid object identifier: " + stringValue);
        }
        try {
            return new ObjectIdentifier(stringValue.substring(0, colon), Long.parseLong(stringValue.substring(colon + 1)));
        } catch (NumberFormatException e) {
            throw new WTException(e, "Invalid object identifier: " + stringValue);
        }
    }

    public String getClassname() {
        return classname;
    }

    public long getId() {
        return id;
    }

    public String getStringValue() {
        return classname + ":" + id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ObjectIdentifier that && id == that.id && Objects.equals(classname, that.classname);
    }

    @Override
    public int hashCode() {
        return Objects.hash(classname, id);
    }

    @Override
    public String toString() {
        return getStringValue();
    }
}
