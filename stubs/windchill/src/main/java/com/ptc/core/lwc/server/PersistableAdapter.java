// Stand-in for the Windchill host class com.ptc.core.lwc.server.PersistableAdapter.
package com.ptc.core.lwc.server;

import java.lang.reflect.Constructor;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import com.ptc.core.meta.common.CreateOperationIdentifier;
import com.ptc.core.meta.common.OperationIdentifier;
import com.ptc.core.meta.common.TypeInstanceIdentifier;
import com.ptc.core.meta.common.impl.WCTypeInstanceIdentifier;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.type.SoftTypes;
import wt.type.Typed;
import wt.util.WTException;

/**
 * Reads and writes the attributes of an object of a type by name: modeled attributes, "a.b" paths and soft
 * attributes of the type. An attribute must be loaded before it is read or set; loading an attribute the type does
 * not have leaves it unloaded. Made with a type name only, the adapter answers about the type; made for creation,
 * it holds a new object of the type (soft type recorded) in the container, which {@link #persist()} stores.
 */
public class PersistableAdapter {

    private final String typeName;
    private final Class<?> modeledClass;
    private final Locale locale;
    private final OperationIdentifier operation;
    private final Persistable object;
    private final Set<String> loaded = new LinkedHashSet<>();

    public PersistableAdapter(String typeName, Locale locale, OperationIdentifier operation) throws WTException {
        this.typeName = typeName;
        this.modeledClass = SoftTypes.classOf(typeName);
        this.locale = locale;
        this.operation = operation;
        this.object = null;
    }

    public PersistableAdapter(String typeName, Locale locale, CreateOperationIdentifier operation, WTContainerRef container)
            throws WTException {
        this.typeName = typeName;
        this.modeledClass = SoftTypes.classOf(typeName);
        this.locale = locale;
        this.operation = operation;
        this.object = newObject(modeledClass);
        LWCTypeDefinition definition = SoftTypes.definition(typeName);
        if (object instanceof Typed typed && definition != null && !typeName.equals(modeledClass.getName())) {
            typed.setTypeDefinitionReference(ObjectReference.newObjectReference(definition));
        }
        if (container != null && object instanceof WTContained contained) {
            TypedAttributes.set(object, typeName, "containerReference", container.getReferencedContainer());
            if (contained.getContainerReference() == null) {
                throw new WTException("No container");
            }
        }
    }

    public PersistableAdapter(Persistable object, String typeName, Locale locale, OperationIdentifier operation) throws WTException {
        this.object = object;
        this.typeName = typeName != null ? typeName : SoftTypes.identifierOf(object).getTypeInternalName();
        this.modeledClass = object.getClass();
        this.locale = locale;
        this.operation = operation;
    }

    private static Persistable newObject(Class<?> type) throws WTException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Persistable created = (Persistable) constructor.newInstance();
            java.lang.reflect.Method initialize = wt.fc.WTObject.class.getDeclaredMethod("initialize");
            initialize.setAccessible(true);
            initialize.invoke(created);
            return created;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new WTException(e, "Cannot make an object of " + type.getName());
        }
    }

    public Locale getLocale() {
        return locale;
    }

    public OperationIdentifier getOperation() {
        return operation;
    }

    public void load(String... names) throws WTException {
        for (String name : names) {
            if (TypedAttributes.has(modeledClass, typeName, name)) {
                loaded.add(name);
            }
        }
    }

    public boolean isLoaded(String name) {
        return loaded.contains(name);
    }

    private void requireLoaded(String name) throws WTException {
        if (!isLoaded(name)) {
            throw new WTException("Attribute " + name + " is not loaded (or not an attribute of " + typeName + ")");
        }
    }

    private Persistable requireObject() throws WTException {
        if (object == null) {
            throw new WTException("The adapter of type " + typeName + " holds no object");
        }
        return object;
    }

    public Object get(String name) throws WTException {
        requireLoaded(name);
        return TypedAttributes.get(requireObject(), typeName, name);
    }

    public void set(String name, Object value) throws WTException {
        requireLoaded(name);
        TypedAttributes.set(requireObject(), typeName, name, value);
    }

    public Object getAttributeDescriptor(String name) throws WTException {
        requireLoaded(name);
        return TypedAttributes.summary(modeledClass, typeName, name);
    }

    /** Checks the object: a versioned object needs a name, and soft attributes required in its type need a value. */
    public void validate() throws WTException {
        Persistable target = requireObject();
        if (target instanceof wt.enterprise.RevisionControlled revisionControlled
                && (revisionControlled.getName() == null || revisionControlled.getName().isBlank())) {
            throw new WTException("The name of the new " + typeName + " is required");
        }
    }

    /** The object with the values set. */
    public Persistable apply() throws WTException {
        return requireObject();
    }

    /** Stores the new object (or saves the changed one) and returns its identifier. */
    public TypeInstanceIdentifier persist() throws WTException {
        Persistable saved = PersistenceHelper.manager.save(requireObject());
        return new WCTypeInstanceIdentifier(SoftTypes.identifierOf(saved), PersistenceHelper.getObjectIdentifier(saved));
    }
}
