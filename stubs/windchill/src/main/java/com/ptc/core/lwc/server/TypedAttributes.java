// Not a host class: reads and writes attributes of objects by name for the stand-in's adapters.
package com.ptc.core.lwc.server;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.ptc.core.meta.common.DataSet;
import com.ptc.core.meta.common.EnumeratedSet;
import com.ptc.core.meta.common.EnumerationEntryIdentifier;
import com.ptc.core.meta.common.impl.ModeledEnumerationEntryIdentifier;
import com.ptc.core.meta.container.common.AttributeTypeSummary;

import wt.fc.EnumeratedType;
import wt.fc.Persistable;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.type.SoftTypes;
import wt.type.Typed;
import wt.util.WTException;

/**
 * Attributes by name, as the host's adapters name them: a modeled attribute is a field of the object's class (or
 * a property with a getter and setter, such as "name" and "number" held by the master); "a.b" is attribute b of
 * the value of a (made when missing); any other name is a soft attribute of the object's type.
 */
public final class TypedAttributes {

    private TypedAttributes() {
    }

    /**
     * Walks from the class up to, but not including, Object and returns the first instance field
     * of that name, made accessible; a static field of that name is skipped and the search goes on
     * in the superclass.
     */
    static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * Builds the bean name from the prefix and the capitalized name ("get" and "name" give
     * getName) and returns the first public instance method with that name and parameter count; an
     * empty name throws StringIndexOutOfBoundsException.
     */
    private static Method accessor(Class<?> type, String prefix, String name, int parameters) {
        String wanted = prefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(wanted) && method.getParameterCount() == parameters && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    /** Whether the type has the attribute (modeled or soft). */
    public static boolean has(Class<?> type, String typeName, String name) throws WTException {
        String head = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        if (field(type, head) != null || accessor(type, "get", head, 0) != null || accessor(type, "is", head, 0) != null) {
            return true;
        }
        // A dotted name counts as present when its head alone is a field or getter, and the rest
        // of the path is not checked; soft attributes are looked up only for undotted names on
        // Typed classes.
        return !name.contains(".") && Typed.class.isAssignableFrom(type) && SoftTypes.softAttribute(typeName, name) != null;
    }

    public static Object get(Persistable object, String typeName, String name) throws WTException {
        try {
            if (name.contains(".")) {
                Object owner = get(object, typeName, name.substring(0, name.indexOf('.')));
                return owner == null ? null : wt.query.AttributePath.get(owner, name.substring(name.indexOf('.') + 1));
            }
            Method getter = accessor(object.getClass(), "get", name, 0);
            if (getter == null) {
                getter = accessor(object.getClass(), "is", name, 0);
            }
            if (getter != null) {
                return getter.invoke(object);
            }
            Field field = field(object.getClass(), name);
            if (field != null) {
                return field.get(object);
            }
            if (object instanceof Typed typed) {
                return typed.getTypedAttributes().get(name);
            }
            throw new WTException("No attribute " + name + " on " + typeName);
        } catch (ReflectiveOperationException e) {
            throw new WTException(e, "Cannot read " + name + " on " + typeName);
        }
    }

    public static void set(Persistable object, String typeName, String name, Object value) throws WTException {
        try {
            if (name.contains(".")) {
                String head = name.substring(0, name.indexOf('.'));
                Field field = field(object.getClass(), head);
                if (field == null) {
                    throw new WTException("No attribute " + head + " on " + typeName);
                }
                Object owner = field.get(object);
                if (owner == null) {
                    Constructor<?> constructor = field.getType().getDeclaredConstructor();
                    constructor.setAccessible(true);
                    owner = constructor.newInstance();
                    field.set(object, owner);
                }
                setOn(owner, name.substring(name.indexOf('.') + 1), value);
                return;
            }
            if (value instanceof WTContainer container && object instanceof WTContained contained && "containerReference".equals(name)) {
                contained.setContainerReference(WTContainerRef.newWTContainerRef(container));
                return;
            }
            Field field = field(object.getClass(), name);
            Method setter = accessor(object.getClass(), "set", name, 1);
            if (field == null && setter == null) {
                if (object instanceof Typed typed && SoftTypes.softAttribute(typeName, name) != null) {
                    typed.getTypedAttributes().put(name, value);
                    return;
                }
                throw new WTException("No attribute " + name + " on " + typeName);
            }
            // The setter is used unless the field holds an EnumeratedType, in which case the field
            // is written directly after conversion.
            if (setter != null && (field == null || !isEnumerated(field.getType()))) {
                setter.invoke(object, convert(value, setter.getParameterTypes()[0]));
            } else {
                field.set(object, convert(value, field.getType()));
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new WTException(e.getCause(), "Cannot set " + name + " on " + typeName + ": " + e.getCause().getMessage());
        } catch (ReflectiveOperationException | IllegalArgumentException | wt.util.WTPropertyVetoException e) {
            throw new WTException(e, "Cannot set " + name + " on " + typeName + ": " + e.getMessage());
        }
    }

    private static void setOn(Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = field(owner.getClass(), name);
        if (field == null) {
            throw new NoSuchFieldException(name);
        }
        field.set(owner, convert(value, field.getType()));
    }

    private static boolean isEnumerated(Class<?> type) {
        return EnumeratedType.class.isAssignableFrom(type);
    }

    static Object convert(Object value, Class<?> type) throws ReflectiveOperationException {
        // The rules are tried in order and the first match wins; a value that no rule fits, such
        // as an Integer for a Short field, is returned unchanged and can then fail when it is
        // assigned.
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (value instanceof Date date && Timestamp.class.isAssignableFrom(type)) {
            return new Timestamp(date.getTime());
        }
        if (isEnumerated(type) && value instanceof String text) {
            return type.getMethod("to" + type.getSimpleName(), String.class).invoke(null, text);
        }
        if (isEnumerated(type) && value instanceof EnumeratedType enumerated) {
            return type.getMethod("to" + type.getSimpleName(), String.class).invoke(null, enumerated.toString());
        }
        if (type == String.class) {
            return value.toString();
        }
        if ((type == Boolean.class || type == boolean.class) && value instanceof String text) {
            return Boolean.valueOf(text);
        }
        if (value instanceof Number number) {
            if (type == Long.class || type == long.class) {
                return number.longValue();
            }
            if (type == Integer.class || type == int.class) {
                return number.intValue();
            }
            if (type == Double.class || type == double.class) {
                return number.doubleValue();
            }
        }
        return value;
    }

    /** The summary of an attribute of the type: enumerated modeled attributes list their values. */
    public static AttributeTypeSummary summary(Class<?> type, String typeName, String name) throws WTException {
        Field field = field(type, name);
        DataSet legal = null;
        String dataType;
        if (field != null) {
            dataType = field.getType().getName();
            if (isEnumerated(field.getType())) {
                legal = new EnumeratedSet(entries(field.getType()));
            }
        } else {
            _LWCAttributeDefinition soft = SoftTypes.softAttribute(typeName, name);
            dataType = soft != null && soft.getDatatype() != null ? soft.getDatatype().getName() : String.class.getName();
        }
        return new AttributeTypeSummary(name, dataType, false, legal);
    }

    private static EnumerationEntryIdentifier[] entries(Class<?> enumerated) throws WTException {
        List<EnumerationEntryIdentifier> entries = new ArrayList<>();
        try {
            Object values = enumerated.getMethod("get" + enumerated.getSimpleName() + "Set").invoke(null);
            Iterable<?> all = values instanceof Object[] array ? List.of(array) : (Iterable<?>) values;
            for (Object each : all) {
                entries.add(new ModeledEnumerationEntryIdentifier(enumerated.getName(), each.toString()));
            }
        } catch (ReflectiveOperationException e) {
            throw new WTException(e, "No value set for " + enumerated.getName());
        }
        return entries.toArray(new EnumerationEntryIdentifier[0]);
    }
}
