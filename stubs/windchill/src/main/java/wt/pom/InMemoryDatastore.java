// Not a host class: the in-memory data behind the stand-in (the host keeps it in its database).
package wt.pom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.EnumeratedType;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistInfo;
import wt.fc.Persistable;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.query.AttributePath;
import wt.query.QueryEngine;
import wt.util.WTException;

/**
 * The stored objects, one row per object: the columns each object writes through
 * {@link Persistable#writeExternal(PersistentStoreIfc)} and its persistence info. Reading a row makes a new object
 * and lets it read its columns back, so every read gives a fresh copy, as a database does. Ids come from one
 * sequence. Changes made inside a {@link Transaction} are undone by its rollback. Unique keys declared by the
 * classes' annotations ({@code compositeUniqueN} table properties, unique property columns) are enforced.
 */
public final class InMemoryDatastore {

    private static final InMemoryDatastore INSTANCE = new InMemoryDatastore();

    /**
     * Stored rows live only in this map for the running JVM, unlike the host's database tables, so
     * nothing stored survives a restart.
     */
    private final Map<Long, Row> rows = new LinkedHashMap<>();
    private long sequence;

    private InMemoryDatastore() {
    }

    public static InMemoryDatastore getInstance() {
        return INSTANCE;
    }

    /** One stored object. */
    private static final class Row implements PersistentStoreIfc, PersistentRetrieveIfc {
        final Class<? extends Persistable> type;
        final long id;
        PersistInfo info;
        final Map<String, Object> columns = new HashMap<>();
        final Map<String, List<Object>> uniqueKeys = new HashMap<>();

        Row(Class<? extends Persistable> type, long id, PersistInfo info) {
            this.type = type;
            this.id = id;
            this.info = info;
        }

        @Override
        public void setString(String name, String value) {
            columns.put(name, value);
        }

        @Override
        public void setIntObject(String name, Integer value) {
            columns.put(name, value);
        }

        @Override
        public void setLongObject(String name, Long value) {
            columns.put(name, value);
        }

        @Override
        public void setBooleanObject(String name, Boolean value) {
            columns.put(name, value);
        }

        @Override
        public void setTimestamp(String name, Timestamp value) {
            columns.put(name, copy(value));
        }

        @Override
        public void setObject(String name, Serializable value) {
            columns.put(name, copy(value));
        }

        @Override
        public Object getObject(String name) {
            return copy(columns.get(name));
        }

        @Override
        public void writeObject(String name, Object value, Class<?> type, boolean nullable) {
            columns.put(name, copy(value));
        }

        @Override
        public String getString(String name) {
            Object value = columns.get(name);
            return value == null ? null : value.toString();
        }

        @Override
        public Integer getIntObject(String name) {
            Object value = columns.get(name);
            return value == null ? null : ((Number) value).intValue();
        }

        @Override
        public Long getLongObject(String name) {
            Object value = columns.get(name);
            return value == null ? null : ((Number) value).longValue();
        }

        @Override
        public Boolean getBooleanObject(String name) {
            return (Boolean) columns.get(name);
        }

        @Override
        public Timestamp getTimestamp(String name) {
            return (Timestamp) copy(columns.get(name));
        }

        @Override
        public Object readObject(String name, Object current, Class<?> type, boolean nullable) {
            return copy(columns.get(name));
        }
    }

    // ---- writes

    public synchronized void insert(Persistable object, Timestamp createStamp, Timestamp modifyStamp) throws WTException {
        PersistInfo previous = object.getPersistInfo() == null ? null : object.getPersistInfo().clone();
        if (previous != null && previous.isPersisted()) {
            throw new ObjectIsPersistentException("Already stored: " + previous.getObjectIdentifier());
        }
        long id = ++sequence;
        Timestamp now = new Timestamp(System.currentTimeMillis());
        PersistInfo info = previous == null ? new PersistInfo() : previous.clone();
        info.setObjectIdentifier(ObjectIdentifier.newObjectIdentifier(object.getClass().getName(), id));
        info.setPersisted(true);
        info.setCreateStamp(createStamp != null ? createStamp : now);
        info.setModifyStamp(modifyStamp != null ? modifyStamp : now);
        info.setUpdateStamp(now);
        info.setUpdateCount(0);
        object.setPersistInfo(info);
        Row row;
        try {
            row = snapshot(object, id, info);
            checkUnique(row);
        } catch (WTException | RuntimeException e) {
            object.setPersistInfo(previous);
            throw e;
        }
        rows.put(id, row);
        Transaction.recordUndo(() -> {
            synchronized (this) {
                rows.remove(id);
            }
            object.setPersistInfo(previous);
        });
    }

    public synchronized void update(Persistable object, boolean checkStale) throws WTException {
        Row old = stored(object);
        PersistInfo mine = object.getPersistInfo();
        if (checkStale && mine.getUpdateCount() != old.info.getUpdateCount()) {
            throw new ObjectIsStaleException("Object changed since it was read: " + mine.getObjectIdentifier());
        }
        PersistInfo previous = mine.clone();
        PersistInfo info = old.info.clone();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        info.setModifyStamp(now);
        info.setUpdateStamp(now);
        info.setUpdateCount(old.info.getUpdateCount() + 1);
        object.setPersistInfo(info);
        Row row;
        try {
            row = snapshot(object, old.id, info);
            checkUnique(row);
        } catch (WTException | RuntimeException e) {
            object.setPersistInfo(previous);
            throw e;
        }
        rows.put(old.id, row);
        Transaction.recordUndo(() -> {
            synchronized (this) {
                rows.put(old.id, old);
            }
            object.setPersistInfo(previous);
        });
    }

    /** Rewrites the columns of a stored object without touching its stamps (a batch update). */
    public synchronized void rewrite(Persistable object) throws WTException {
        Row old = stored(object);
        Row row = snapshot(object, old.id, old.info.clone());
        checkUnique(row);
        rows.put(old.id, row);
        Transaction.recordUndo(() -> {
            synchronized (this) {
                rows.put(old.id, old);
            }
        });
    }

    public synchronized void delete(Persistable object) throws WTException {
        Row old = stored(object);
        rows.remove(old.id);
        PersistInfo previous = object.getPersistInfo().clone();
        object.getPersistInfo().setPersisted(false);
        Transaction.recordUndo(() -> {
            synchronized (this) {
                rows.put(old.id, old);
            }
            object.setPersistInfo(previous);
        });
    }

    private Row stored(Persistable object) throws ObjectNotPersistentException {
        PersistInfo info = object.getPersistInfo();
        Row row = info == null || info.getObjectIdentifier() == null ? null : rows.get(info.getObjectIdentifier().getId());
        if (row == null || !info.isPersisted()) {
            throw new ObjectNotPersistentException("Not stored: " + object);
        }
        return row;
    }

    /** Forgets every stored object (a fresh database). */
    public synchronized void clear() {
        rows.clear();
    }

    // ---- reads

    /** The object with this identifier (of the class it names, or a subclass), read afresh, or null when none is stored. */
    public synchronized Persistable read(ObjectIdentifier oid) throws WTException {
        Row row = oid == null ? null : rows.get(oid.getId());
        if (row == null || !isA(row.type, oid.getClassname())) {
            return null;
        }
        return materialize(row);
    }

    private static boolean isA(Class<?> type, String classname) {
        if (classname == null) {
            return true;
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (c.getName().equals(classname)) {
                return true;
            }
            for (Class<?> i : c.getInterfaces()) {
                if (i.getName().equals(classname) || isA(i, classname)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Every stored object of the class (and of its subclasses unless told otherwise), in id order. */
    public synchronized List<Persistable> extent(Class<?> type, boolean descendants) throws WTException {
        List<Persistable> result = new ArrayList<>();
        for (Row row : rows.values()) {
            if (descendants ? type.isAssignableFrom(row.type) : type == row.type) {
                result.add(materialize(row));
            }
        }
        return result;
    }

    /** A new, not yet stored object with the same columns as the given one. */
    public Persistable copyOf(Persistable object) throws WTException {
        Row row = snapshot(object, 0, new PersistInfo());
        Persistable copy = materialize(row);
        copy.setPersistInfo(new PersistInfo());
        return copy;
    }

    private static Persistable materialize(Row row) throws WTException {
        try {
            Constructor<? extends Persistable> constructor = row.type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Persistable object = constructor.newInstance();
            object.readExternal(row);
            object.setPersistInfo(row.info.clone());
            return object;
        } catch (ReflectiveOperationException | SQLException e) {
            throw new DatastoreException(e, "Cannot read " + row.type.getName() + ":" + row.id);
        }
    }

    private static Row snapshot(Persistable object, long id, PersistInfo info) throws WTException {
        Row row = new Row(object.getClass(), id, info.clone());
        try {
            object.writeExternal(row);
        } catch (SQLException e) {
            throw new DatastoreException(e, "Cannot write " + object);
        }
        for (Map.Entry<String, List<String>> key : uniqueKeys(object.getClass()).entrySet()) {
            List<Object> values = new ArrayList<>();
            for (String path : key.getValue()) {
                values.add(QueryEngine.columnValue(AttributePath.get(object, path)));
            }
            row.uniqueKeys.put(key.getKey(), values);
        }
        return row;
    }

    // ---- unique keys

    private void checkUnique(Row row) throws UniquenessException {
        for (Map.Entry<String, List<Object>> key : row.uniqueKeys.entrySet()) {
            if (key.getValue().stream().allMatch(v -> v == null)) {
                continue;
            }
            for (Row other : rows.values()) {
                if (other.id != row.id && key.getValue().equals(other.uniqueKeys.get(key.getKey()))) {
                    throw new UniquenessException("Unique key " + key.getKey() + " " + key.getValue() + " already used by "
                            + other.type.getName() + ":" + other.id);
                }
            }
        }
    }

    /** The unique keys of a class: name (declaring class and key) to attribute paths. */
    private static Map<String, List<String>> uniqueKeys(Class<?> type) {
        Map<String, List<String>> keys = new LinkedHashMap<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            GenAsPersistable persistable = c.getAnnotation(GenAsPersistable.class);
            if (persistable == null) {
                continue;
            }
            TableProperties table = persistable.tableProperties();
            String[] composites = { table.compositeUnique1(), table.compositeUnique2(), table.compositeUnique3(),
                    table.compositeUnique4() };
            for (int i = 0; i < composites.length; i++) {
                List<String> paths = Arrays.stream(composites[i].split("\\+")).map(String::trim).filter(s -> !s.isEmpty()).toList();
                if (!paths.isEmpty()) {
                    keys.put(c.getName() + "#compositeUnique" + (i + 1), paths);
                }
            }
            for (GeneratedProperty property : persistable.properties()) {
                if (property.columnProperties().unique()) {
                    keys.put(c.getName() + "#" + property.name(), List.of(property.name()));
                }
            }
        }
        return keys;
    }

    // ---- column values are copied in and out, so stored rows never share mutable state with objects

    static Object copy(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum<?> || value instanceof EnumeratedType
                || value instanceof Class<?>) {
            return value;
        }
        if (value instanceof Timestamp timestamp) {
            Timestamp copy = new Timestamp(timestamp.getTime());
            copy.setNanos(timestamp.getNanos());
            return copy;
        }
        if (value instanceof Date date) {
            return date.clone();
        }
        if (value instanceof ObjectReference reference) {
            return reference.detached();
        }
        if (value instanceof byte[] bytes) {
            return bytes.clone();
        }
        if (value instanceof Serializable) {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(buffer)) {
                    out.writeObject(value);
                }
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buffer.toByteArray())) {
                    @Override
                    protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        for (ClassLoader loader : new ClassLoader[] { Thread.currentThread().getContextClassLoader(),
                                value.getClass().getClassLoader(), InMemoryDatastore.class.getClassLoader() }) {
                            try {
                                if (loader != null) {
                                    return Class.forName(desc.getName(), false, loader);
                                }
                            } catch (ClassNotFoundException e) {
                                // next loader
                            }
                        }
                        return super.resolveClass(desc);
                    }
                }) {
                    return in.readObject();
                }
            } catch (IOException | ClassNotFoundException e) {
                return value;
            }
        }
        return value;
    }

}
