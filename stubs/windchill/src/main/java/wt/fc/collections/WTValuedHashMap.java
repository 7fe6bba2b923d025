// Stand-in for the Windchill host class wt.fc.collections.WTValuedHashMap.
package wt.fc.collections;

import java.util.LinkedHashMap;
import java.util.Map;

import wt.fc.ObjectReference;
import wt.fc.Persistable;

/** A map from persistable objects (held by reference) to values. */
public class WTValuedHashMap {

    private final Map<ObjectReference, Object> entries = new LinkedHashMap<>();

    public Object put(Persistable key, Object value) {
        return entries.put(AbstractWTCollection.referenceOf(key), value);
    }

    public Object get(Persistable key) {
        return entries.get(AbstractWTCollection.referenceOf(key));
    }

    public int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** The keys. */
    public WTSet wtKeySet() {
        WTHashSet keys = new WTHashSet();
        keys.addAll(entries.keySet());
        return keys;
    }

    /** The values that are persistable objects or references. */
    public WTCollection wtValues() {
        WTArrayList values = new WTArrayList();
        for (Object value : entries.values()) {
            if (value instanceof Persistable || value instanceof ObjectReference) {
                values.add(value);
            }
        }
        return values;
    }
}
