// Not a host class: reads and writes the attributes named by query paths on the stand-in's objects.
package wt.query;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import wt.fc.EnumeratedType;
import wt.fc.WTReference;

/**
 * Query attribute paths as the host's queries write them: segments joined by '.' or '>' (e.g.
 * "masterReference.key.id", "master>number", "thePersistInfo.createStamp"). A segment is a field of the object (in
 * its class or a superclass), else a getter; a reference with no such member is followed to its object.
 */
public final class AttributePath {

    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    private AttributePath() {
    }

    public static Object get(Object target, String path) throws QueryException {
        Object current = target;
        for (String segment : path.split("[.>]")) {
            if (current == null) {
                return null;
            }
            current = member(current, segment, path);
        }
        return current;
    }

    /** Sets the last segment of the path (a field) on the object reached by the others. */
    public static void set(Object target, String path, Object value) throws QueryException {
        int cut = Math.max(path.lastIndexOf('.'), path.lastIndexOf('>'));
        Object owner = cut < 0 ? target : get(target, path.substring(0, cut));
        String name = path.substring(cut + 1);
        if (owner == null) {
            throw new QueryException("Cannot set " + path + ": no object holds it");
        }
        Field field = field(owner.getClass(), name);
        if (field == null) {
            field = fieldIgnoringCase(owner.getClass(), name);
        }
        if (field == null) {
            throw new QueryException("No attribute " + path + " on " + target.getClass().getName());
        }
        try {
            field.set(owner, convert(value, field.getType()));
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new QueryException(e, "Cannot set " + path + " on " + target.getClass().getName());
        }
    }

    /**
     * A column by its database name: "idA2A2" is the object id, "idA3xReference" the id held by reference x,
     * "classnamekeyA3xReference" its class name; any other name is an attribute, matched in any case.
     */
    public static Object column(Object target, String column) throws QueryException {
        if (target == null) {
            return null;
        }
        if ("idA2A2".equalsIgnoreCase(column)) {
            return get(target, "thePersistInfo.theObjectIdentifier.id");
        }
        if (column.startsWith("idA3")) {
            return get(target, column.substring(4) + ".key.id");
        }
        if (column.startsWith("classnamekeyA3")) {
            return get(target, column.substring("classnamekeyA3".length()) + ".key.classname");
        }
        Field field = field(target.getClass(), column);
        if (field == null) {
            field = fieldIgnoringCase(target.getClass(), column);
        }
        if (field == null) {
            return get(target, column);
        }
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new QueryException(e, "Cannot read " + column);
        }
    }

    private static Object member(Object current, String segment, String path) throws QueryException {
        Field field = field(current.getClass(), segment);
        try {
            if (field != null) {
                return field.get(current);
            }
            Method getter = getter(current.getClass(), segment);
            if (getter != null) {
                return getter.invoke(current);
            }
        } catch (ReflectiveOperationException e) {
            throw new QueryException(e, "Cannot read " + path + " on " + current.getClass().getName());
        }
        if (current instanceof WTReference reference) {
            return member(reference.getObject(), segment, path);
        }
        throw new QueryException("No attribute " + path + " on " + current.getClass().getName());
    }

    static Field field(Class<?> type, String name) {
        return FIELDS.computeIfAbsent(type, AttributePath::fieldsOf).get(name);
    }

    private static Field fieldIgnoringCase(Class<?> type, String name) {
        for (Map.Entry<String, Field> entry : FIELDS.computeIfAbsent(type, AttributePath::fieldsOf).entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static Map<String, Field> fieldsOf(Class<?> type) {
        Map<String, Field> fields = new ConcurrentHashMap<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    try {
                        field.setAccessible(true);
                    } catch (RuntimeException e) {
                        continue;
                    }
                    fields.putIfAbsent(field.getName(), field);
                }
            }
        }
        return fields;
    }

    private static Method getter(Class<?> type, String name) {
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[] { "get", "is" }) {
            try {
                Method method = type.getMethod(prefix + suffix);
                if (method.getReturnType() != void.class) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException | RuntimeException e) {
                // next form
            }
        }
        return null;
    }

    /** The value converted to the type of the field it goes into. */
    static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        Class<?> boxed = box(type);
        if (boxed.isInstance(value)) {
            return value;
        }
        if (value instanceof Number number) {
            if (boxed == Integer.class) {
                return number.intValue();
            } else if (boxed == Long.class) {
                return number.longValue();
            } else if (boxed == Short.class) {
                return number.shortValue();
            } else if (boxed == Double.class) {
                return number.doubleValue();
            } else if (boxed == Float.class) {
                return number.floatValue();
            } else if (boxed == BigDecimal.class) {
                return new BigDecimal(number.toString());
            } else if (boxed == Boolean.class) {
                return number.intValue() != 0;
            } else if (boxed == String.class) {
                return number.toString();
            }
        }
        if (value instanceof Date date && Timestamp.class.isAssignableFrom(boxed)) {
            return new Timestamp(date.getTime());
        }
        if (boxed == String.class) {
            return value.toString();
        }
        if (value instanceof String text) {
            if (boxed == Integer.class) {
                return Integer.valueOf(text.trim());
            } else if (boxed == Long.class) {
                return Long.valueOf(text.trim());
            } else if (boxed == Boolean.class) {
                return Boolean.valueOf(text.trim());
            } else if (EnumeratedType.class.isAssignableFrom(boxed)) {
                try {
                    Method factory = boxed.getMethod("to" + boxed.getSimpleName(), String.class);
                    return factory.invoke(null, text);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Not a value of " + boxed.getName() + ": " + text, e);
                }
            }
        }
        throw new IllegalArgumentException("Cannot put a " + value.getClass().getName() + " into a " + type.getName());
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        return switch (type.getName()) {
            case "int" -> Integer.class;
            case "long" -> Long.class;
            case "boolean" -> Boolean.class;
            case "short" -> Short.class;
            case "double" -> Double.class;
            case "float" -> Float.class;
            case "byte" -> Byte.class;
            default -> Character.class;
        };
    }

    static String lower(String text) {
        return text.toLowerCase(Locale.ROOT);
    }
}
