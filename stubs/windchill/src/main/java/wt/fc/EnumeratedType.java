// Stand-in for the Windchill host class wt.fc.EnumeratedType.
package wt.fc;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import wt.util.WTInvalidParameterException;

/**
 * A value of a closed set held in the database by its internal value (e.g. "INWORK"); it shows its display text.
 * {@link #toString()} gives the internal value. Each subclass registers its values when it is loaded.
 */
public abstract class EnumeratedType implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<Class<?>, Map<String, EnumeratedType>> VALUES = new ConcurrentHashMap<>();

    private final String value;
    private final String display;

    protected EnumeratedType(String value, String display) {
        this.value = value;
        this.display = display;
        VALUES.computeIfAbsent(getClass(), c -> new LinkedHashMap<>()).put(value, this);
    }

    /** The value of the given type with this internal value. */
    protected static <T extends EnumeratedType> T toEnumeratedType(Class<T> type, String value) throws WTInvalidParameterException {
        load(type);
        Map<String, EnumeratedType> values = VALUES.getOrDefault(type, Map.of());
        EnumeratedType found = values.get(value);
        if (found == null) {
            throw new WTInvalidParameterException("Not a value of " + type.getName() + ": " + value);
        }
        return type.cast(found);
    }

    /** All values of the given type, in declaration order. */
    protected static <T extends EnumeratedType> List<T> valueSet(Class<T> type) {
        load(type);
        List<T> result = new ArrayList<>();
        for (EnumeratedType each : VALUES.getOrDefault(type, Map.of()).values()) {
            result.add(type.cast(each));
        }
        return result;
    }

    private static void load(Class<?> type) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getDisplay() {
        return display;
    }

    public String getDisplay(Locale locale) {
        return display;
    }

    public String getLocalizedMessage(Locale locale) {
        return display;
    }

    public String getStringValue() {
        return getClass().getName() + "." + value;
    }

    public boolean isSelectable() {
        return true;
    }

    protected Object readResolve() throws ObjectStreamException {
        load(getClass());
        EnumeratedType known = VALUES.getOrDefault(getClass(), Map.of()).get(value);
        return known == null ? this : known;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && Objects.equals(value, ((EnumeratedType) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), value);
    }

    @Override
    public String toString() {
        return value;
    }
}
