// Not a host class: the stand-in's type model, built from the classes and the stored type definitions.
package wt.type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ptc.core.lwc.server.LWCCalculatableAttDefinition;
import com.ptc.core.lwc.server.LWCLocalizablePropertyValue;
import com.ptc.core.lwc.server.LWCTypeDefinition;
import com.ptc.core.lwc.server._LWCAttributeDefinition;
import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.common.impl.WCTypeIdentifier;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.pom.InMemoryDatastore;
import wt.util.WTException;

/**
 * A type is named by its internal name: a modeled class ("wt.change2.WTChangeRequest2") or a soft type stored as an
 * {@link LWCTypeDefinition} whose parent chain leads to a modeled class. The full name of a type is the path
 * "WCTYPE|modeled class|soft type|...". The ancestors of a modeled class are its host superclasses.
 */
public final class SoftTypes {

    private SoftTypes() {
    }

    public static LWCTypeDefinition definition(String internalName) throws WTException {
        // Each call scans every type definition in the in-memory datastore, unlike Windchill,
        // which reads type definitions from its database.
        for (Persistable each : InMemoryDatastore.getInstance().extent(LWCTypeDefinition.class, true)) {
            LWCTypeDefinition definition = (LWCTypeDefinition) each;
            if (internalName.equals(definition.getName())) {
                return definition;
            }
        }
        return null;
    }

    public static Class<?> modeledClass(String internalName) {
        try {
            return Class.forName(internalName, false, SoftTypes.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try {
                return loader == null ? null : Class.forName(internalName, false, loader);
            } catch (ClassNotFoundException | LinkageError e2) {
                return null;
            }
        }
    }

    /** The internal names from the modeled class down to the type; fails for an unknown type. */
    public static List<String> path(String internalName) throws WTException {
        String name = internalName.startsWith(WCTypeIdentifier.PREFIX)
                ? internalName.substring(internalName.lastIndexOf('|') + 1) : internalName;
        List<String> path = new ArrayList<>();
        LWCTypeDefinition definition = definition(name);
        if (definition == null) {
            if (modeledClass(name) == null) {
                throw new WTException("Unknown type " + internalName);
            }
            path.add(name);
            return path;
        }
        while (definition != null && !path.contains(definition.getName())) {
            path.add(0, definition.getName());
            if (modeledClass(definition.getName()) != null) {
                break;
            }
            definition = definition.getParent();
        }
        return path;
    }

    /** The modeled class of a type. */
    public static Class<?> classOf(String internalName) throws WTException {
        for (String name : path(internalName)) {
            Class<?> type = modeledClass(name);
            if (type != null) {
                return type;
            }
        }
        throw new WTException("No modeled class for type " + internalName);
    }

    public static TypeIdentifier identifier(String internalName) throws WTException {
        return new WCTypeIdentifier(String.join("|", path(internalName)));
    }

    /** The type of an object: its soft type when it has one, else its class. */
    public static TypeIdentifier identifierOf(Object object) throws WTException {
        if (object instanceof Typed typed && typed.getTypeDefinitionReference() != null
                && typed.getTypeDefinitionReference().getObject() instanceof LWCTypeDefinition definition) {
            return identifier(definition.getName());
        }
        return identifier(object.getClass().getName());
    }

    public static TypeIdentifier parent(TypeIdentifier type) throws WTException {
        List<String> path = path(type.getTypeInternalName());
        if (path.size() > 1) {
            return new WCTypeIdentifier(String.join("|", path.subList(0, path.size() - 1)));
        }
        Class<?> modeled = modeledClass(path.get(0));
        Class<?> superclass = modeled == null ? null : hostSuperclass(modeled);
        return superclass == null ? null : new WCTypeIdentifier(superclass.getName());
    }

    /** Parents first up to the root. */
    public static List<TypeIdentifier> ancestors(TypeIdentifier type) throws WTException {
        List<TypeIdentifier> ancestors = new ArrayList<>();
        for (TypeIdentifier parent = parent(type); parent != null; parent = parent(parent)) {
            ancestors.add(parent);
        }
        return ancestors;
    }

    private static Class<?> hostSuperclass(Class<?> type) {
        for (Class<?> c = type.getSuperclass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals("wt.fc.WTObject") || c == Object.class) {
                return null;
            }
            if (!c.getSimpleName().startsWith("_")) {
                return c;
            }
        }
        return null;
    }

    public static List<TypeIdentifier> children(TypeIdentifier type) throws WTException {
        List<TypeIdentifier> children = new ArrayList<>();
        String internalName = type.getTypeInternalName();
        for (Persistable each : InMemoryDatastore.getInstance().extent(LWCTypeDefinition.class, true)) {
            LWCTypeDefinition definition = (LWCTypeDefinition) each;
            LWCTypeDefinition parent = definition.getParent();
            if (parent != null && internalName.equals(parent.getName())) {
                children.add(identifier(definition.getName()));
            }
        }
        return children;
    }

    public static List<TypeIdentifier> descendants(TypeIdentifier type) throws WTException {
        List<TypeIdentifier> descendants = new ArrayList<>();
        for (TypeIdentifier child : children(type)) {
            descendants.add(child);
            descendants.addAll(descendants(child));
        }
        return descendants;
    }

    /** The display name: the "displayName" property of the type definition, else the internal name's last word. */
    public static String displayName(TypeIdentifier type) throws WTException {
        LWCTypeDefinition definition = definition(type.getTypeInternalName());
        if (definition != null) {
            for (Persistable each : InMemoryDatastore.getInstance().extent(LWCLocalizablePropertyValue.class, true)) {
                LWCLocalizablePropertyValue property = (LWCLocalizablePropertyValue) each;
                if (property.getHolderReference() != null && PersistenceHelper.getObjectIdentifier(definition) != null
                        && PersistenceHelper.getObjectIdentifier(definition).equals(property.getHolderReference().getKey())
                        && (property.getName() == null || "displayName".equals(property.getName()))) {
                    return property.getValue();
                }
            }
        }
        String name = type.getTypeInternalName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** The soft attribute definitions of the type and its ancestors (nearest type first). */
    public static List<_LWCAttributeDefinition> softAttributes(String internalName) throws WTException {
        List<String> path = new ArrayList<>(path(internalName));
        Class<?> modeled = classOf(internalName);
        for (Class<?> c = hostSuperclass(modeled); c != null; c = hostSuperclass(c)) {
            path.add(0, c.getName());
        }
        Collections.reverse(path);
        List<_LWCAttributeDefinition> result = new ArrayList<>();
        for (String typeName : path) {
            for (Persistable each : InMemoryDatastore.getInstance().extent(LWCCalculatableAttDefinition.class, true)) {
                _LWCAttributeDefinition attribute = (_LWCAttributeDefinition) each;
                if (attribute.getContext() != null && typeName.equals(attribute.getContext().getName())) {
                    result.add(attribute);
                }
            }
        }
        return result;
    }

    public static _LWCAttributeDefinition softAttribute(String internalName, String attributeName) throws WTException {
        for (_LWCAttributeDefinition attribute : softAttributes(internalName)) {
            if (attributeName.equals(attribute.getName())) {
                return attribute;
            }
        }
        return null;
    }
}
