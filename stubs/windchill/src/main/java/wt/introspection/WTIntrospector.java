// Stand-in for the Windchill host class wt.introspection.WTIntrospector.
package wt.introspection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Gives the {@link ClassInfo} of a persistable class by name. */
public final class WTIntrospector {

    private static final Map<String, ClassInfo> CACHE = new ConcurrentHashMap<>();

    private WTIntrospector() {
    }

    public static ClassInfo getClassInfo(String classname) throws WTIntrospectionException {
        ClassInfo info = CACHE.get(classname);
        if (info == null) {
            info = new ClassInfo(load(classname));
            CACHE.put(classname, info);
        }
        return info;
    }

    public static ClassInfo getClassInfo(Class<?> type) throws WTIntrospectionException {
        return getClassInfo(type.getName());
    }

    private static Class<?> load(String classname) throws WTIntrospectionException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            return Class.forName(classname, false, loader != null ? loader : WTIntrospector.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            try {
                return Class.forName(classname);
            } catch (ClassNotFoundException e2) {
                throw new WTIntrospectionException(e2, "Unknown class " + classname);
            }
        }
    }
}
