// Stand-in for the Windchill host class wt.fc.WTObject.
package wt.fc;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.LocalizableMessage;
import wt.util.WTException;
import wt.util.WTStringUtilities;

/**
 * Base of the persistable classes. The columns of the host's own classes (the fields declared in {@code wt.*} and
 * {@code com.ptc.*} classes) are written and read here; generated subclasses add their own columns.
 */
public abstract class WTObject implements Persistable, Externalizable {

    private static final long serialVersionUID = 1L;

    PersistInfo thePersistInfo = new PersistInfo();

    protected WTObject() {
    }

    /** Called by the {@code newX} factories before the object is handed out. */
    protected void initialize() throws WTException {
    }

    @Override
    public PersistInfo getPersistInfo() {
        return thePersistInfo;
    }

    @Override
    public void setPersistInfo(PersistInfo persistInfo) {
        this.thePersistInfo = persistInfo;
    }

    @Override
    public String getConceptualClassname() {
        return getClass().getName();
    }

    @Override
    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    @Override
    public String getType() {
        try {
            return getClassInfo().getDisplayName();
        } catch (WTIntrospectionException e) {
            return WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }

    /** The type and the identifying text, e.g. "Part - 0001, Bolt". */
    @Override
    public String getIdentity() {
        return getType() + " - " + getDisplayIdentifier().getLocalizedMessage(Locale.getDefault());
    }

    public java.sql.Timestamp getCreateTimestamp() {
        return thePersistInfo == null ? null : thePersistInfo.getCreateStamp();
    }

    public java.sql.Timestamp getModifyTimestamp() {
        return thePersistInfo == null ? null : thePersistInfo.getModifyStamp();
    }

    public LocalizableMessage getDisplayType() {
        String type = getType();
        // The locale handed to the message is ignored. The text is the display name read when
        // getDisplayType was called, so every locale gets the same string. Windchill resolves the
        // display type in the locale that is asked for.
        return locale -> type;
    }

    public LocalizableMessage getDisplayIdentifier() {
        ObjectIdentifier oid = thePersistInfo == null ? null : thePersistInfo.getObjectIdentifier();
        String text = oid == null ? "" : String.valueOf(oid.getId());
        return locale -> text;
    }

    public LocalizableMessage getDisplayIdentity() {
        return locale -> getDisplayType().getLocalizedMessage(locale) + " - "
                + getDisplayIdentifier().getLocalizedMessage(locale);
    }

    // ---- columns of the host classes

    private static boolean isHostClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("wt.") || name.startsWith("com.ptc.");
    }

    private List<Field> hostFields() {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type = getClass(); type != null && type != WTObject.class; type = type.getSuperclass()) {
            if (!isHostClass(type)) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String columnName(Field field) {
        return field.getDeclaringClass().getName() + "#" + field.getName();
    }

    private Map<String, Object> hostColumns() {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Field field : hostFields()) {
            try {
                values.put(columnName(field), field.get(this));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    private void setHostColumn(Field field, Object value) {
        try {
            if (value == null && field.getType().isPrimitive()) {
                return;
            }
            field.set(this, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
        for (Map.Entry<String, Object> column : hostColumns().entrySet()) {
            output.writeObject(column.getKey(), column.getValue(), Object.class, true);
        }
    }

    @Override
    public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
        for (Field field : hostFields()) {
            setHostColumn(field, input.readObject(columnName(field), null, Object.class, true));
        }
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeObject(thePersistInfo);
        output.writeObject(new LinkedHashMap<>(hostColumns()));
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        readOwnExternal(input);
    }

    private void readOwnExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        thePersistInfo = (PersistInfo) input.readObject();
        @SuppressWarnings("unchecked")
        Map<String, Object> values = (Map<String, Object>) input.readObject();
        for (Field field : hostFields()) {
            if (values.containsKey(columnName(field))) {
                setHostColumn(field, values.get(columnName(field)));
            }
        }
    }

    /** Reads the stream written by {@link #writeExternal(ObjectOutput)}; there is one stream layout only. */
    protected boolean readVersion(WTObject thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough,
            boolean superDone) throws IOException, ClassNotFoundException {
        // thisObject, readSerialVersionUID and passThrough are ignored, and true is always
        // returned. Windchill's generated readVersion uses the id read from the stream to choose
        // which field layout to read.
        if (!superDone) {
            readOwnExternal(input);
        }
        return true;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        ObjectIdentifier mine = PersistenceHelper.getObjectIdentifier(this);
        return mine != null && mine.equals(PersistenceHelper.getObjectIdentifier((Persistable) other));
    }

    @Override
    public int hashCode() {
        ObjectIdentifier mine = PersistenceHelper.getObjectIdentifier(this);
        return mine == null ? System.identityHashCode(this) : mine.hashCode();
    }

    @Override
    public String toString() {
        ObjectIdentifier mine = PersistenceHelper.getObjectIdentifier(this);
        return mine == null ? getClass().getName() + ":new" : mine.getStringValue();
    }
}
