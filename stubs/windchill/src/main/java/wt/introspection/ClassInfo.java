// Stand-in for the Windchill host class wt.introspection.ClassInfo.
package wt.introspection;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

/**
 * What the host knows of a persistable class: its display name and the descriptors of its properties, read from the
 * {@link GenAsPersistable} declarations of the class and its superclasses. A descriptor gives "UpperLimit" (a string
 * property with no limit set gets 200), "Required" and "InitialValue".
 */
public class ClassInfo {

    static final int DEFAULT_STRING_LIMIT = 200;

    private final Class<?> type;
    private final Map<String, PropertyDescriptor> properties = new LinkedHashMap<>();

    ClassInfo(Class<?> type) throws WTIntrospectionException {
        this.type = type;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            GenAsPersistable persistable = c.getAnnotation(GenAsPersistable.class);
            if (persistable == null) {
                continue;
            }
            for (GeneratedProperty property : persistable.properties()) {
                if (!properties.containsKey(property.name())) {
                    properties.put(property.name(), descriptor(property));
                }
            }
        }
    }

    private static PropertyDescriptor descriptor(GeneratedProperty property) throws WTIntrospectionException {
        try {
            PropertyDescriptor descriptor = new PropertyDescriptor(property.name(), null, null);
            int limit = property.constraints().upperLimit();
            if (limit < 0 && property.type() == String.class) {
                limit = DEFAULT_STRING_LIMIT;
            }
            if (limit >= 0) {
                descriptor.setValue("UpperLimit", limit);
            }
            descriptor.setValue("Required", property.constraints().required());
            if (!property.initialValue().isEmpty()) {
                descriptor.setValue("InitialValue", property.initialValue());
            }
            descriptor.setShortDescription(property.javaDoc());
            return descriptor;
        } catch (IntrospectionException e) {
            throw new WTIntrospectionException(e, "Bad property " + property.name());
        }
    }

    public String getClassname() {
        return type.getName();
    }

    public Class<?> getBusinessClass() {
        return type;
    }

    public String getDisplayName() {
        return type.getSimpleName();
    }

    public PropertyDescriptor getPropertyDescriptor(String name) throws WTIntrospectionException {
        PropertyDescriptor descriptor = properties.get(name);
        if (descriptor == null) {
            throw new WTIntrospectionException("No property " + name + " in " + type.getName());
        }
        return descriptor;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return properties.values().toArray(new PropertyDescriptor[0]);
    }
}
