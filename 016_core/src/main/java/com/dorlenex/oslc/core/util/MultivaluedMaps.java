package com.dorlenex.oslc.core.util;

import jakarta.ws.rs.core.MultivaluedMap;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Dynamic proxies for {@link MultivaluedMap}.
 * <br>
 * The created map instances are modifiable and accept key overrides with the same modification behavior as
 * the underlying {@link HashMap} or {@link TreeMap} instances.
 * <br>
 * On top of providing mutability, these methods also add the support for <code>null</code> elements and values.
 * These elements are silently ignored when they are added into the map.
 *
 */
public final class MultivaluedMaps {

    /**
     * Creates a new modifiable {@link MultivaluedMap} instance based on a new {@link HashMap} instance.
     * <br>
     * Note that the key comparison is case sensitive: "key" and "KEY" are assumed to be two different keys.
     * This implies that this method provides a case sensitive multivalued map implementation. If keys are subject
     * to case insensitive comparison, use {@link #createCaseInsensitive()} instead.
     *
     * @param <K> the key to values mapping key type
     * @param <V> the value type
     * @return a new modifiable {@link MultivaluedMap} instance, never {@code null}.
     */
    public static final <K, V> MultivaluedMap<K, V> create() {
        // HashMap keys are case sensitive and accept a null key.
        return create(new HashMap<>());
    }

    /**
     * Variant of {@link #create()} that is suitable for case insensitive comparison of keys.
     *
     * @param <V> the value type
     * @return a new modifiable {@link MultivaluedMap} instance, never {@code null}.
     */
    public static final <V> MultivaluedMap<String, V> createCaseInsensitive() {
        // Keys that differ only by case share one entry, and the spelling inserted first is kept.
        // A null key throws NullPointerException from the comparator.
        return create(new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
    }

    /**
     * The proxy implements only MultivaluedMap. Every call that the handler does not intercept is
     * forwarded by reflection to the same delegate map, so the delegate is the only state.
     */
    private static final <K, V> MultivaluedMap<K, V> create(Map<K, List<V>> delegate) {
        ClassLoader loader = MultivaluedMaps.class.getClassLoader();
        Class<?>[] interfaces = {MultivaluedMap.class};
        InvocationHandler handler = new MultivaluedMapHandler<>(delegate);
        return (MultivaluedMap<K, V>) Proxy.newProxyInstance(loader, interfaces, handler);
    }

    private static class MultivaluedMapHandler<K, V> implements InvocationHandler {

        private final Map<K, List<V>> delegate;

        private MultivaluedMapHandler(Map<K, List<V>> delegate) {
            super();
            this.delegate = delegate;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // For no-arg calls such as size(), args is null. The name test comes first in each
            // condition, so args.length is read only after a name has matched.
            if (method.getName().equals("putSingle") && args.length == 2) {
                putSingle((K) args[0], (V) args[1]);
                return null;
            } else if (method.getName().equals("add") && args.length == 2) {
                add((K) args[0], (V) args[1]);
                return null;
            } else if (method.getName().equals("getFirst") && args.length == 1) {
                return getFirst((K) args[0]);
            } else if (method.getName().equals("addAll") && args.length == 2) {
                // Both addAll overloads take two arguments, so the overload is chosen from the
                // runtime type of the second one.
                if (args[1] instanceof List) {
                    addAll((K) args[0], (List<V>) args[1]);
                } else {
                    addAll((K) args[0], (V[]) args[1]);
                }
                return null;
            } else if (method.getName().equals("addFirst") && args.length == 2) {
                addFirst((K) args[0], (V) args[1]);
                return null;
            } else if (method.getName().equals("equalsIgnoreValueOrder") && args.length == 1) {
                MultivaluedMap<K, V> map = (MultivaluedMap<K, V>) args[0];
                return equalsIgnoreValueOrder(map, proxy);
            } else {
                // get, put, remove, equals, hashCode and toString all go to the delegate. So get
                // returns null for an unknown key, while the intercepted methods create the entry.
                return method.invoke(delegate, args);
            }
        }

        /**
         * Creates and stores an empty list on first access, so a key can be present with no
         * values.
         */
        private final List<V> getValues(K key) {
            return delegate.computeIfAbsent(key, k -> new LinkedList<>());
        }

        /**
         * Clears the list before the null check, so putSingle(k, null) leaves k mapped to an empty
         * list.
         */
        private void putSingle(K key, V value) {
            List<V> values = getValues(key);
            values.clear();
            if (value != null) {
                values.add(value);
            }
        }

        private void add(K key, V value) {
            List<V> values = getValues(key);
            if (value != null) {
                values.add(value);
            }
        }

        /**
         * Returns null both for an absent key and for a key with an empty list, and it never
         * creates an entry.
         */
        private V getFirst(K key) {
            List<V> values = delegate.get(key);
            if (values == null || values.isEmpty()) {
                return null;
            }
            return values.get(0);
        }

        /**
         * Null elements are skipped. An empty array returns before the key is created, whereas
         * add(k, null) does create the key.
         */
        private void addAll(K key, V... newValues) {
            Objects.requireNonNull(newValues, "Array of values must not be null");
            if (newValues.length == 0) {
                return;
            }
            List<V> values = getValues(key);
            for (V value : newValues) {
                if (value != null) {
                    values.add(value);
                }
            }
        }

        /**
         * Same rules as the array variant: a null list throws, and an empty list leaves the map
         * unchanged.
         */
        private void addAll(K key, List<V> valueList) {
            Objects.requireNonNull(valueList, "List of values must not be null");
            if (valueList.isEmpty()) {
                return;
            }
            List<V> values = getValues(key);
            for (V value : valueList) {
                if (value != null) {
                    values.add(value);
                }
            }
        }

        /**
         * Inserting at index 0 is constant time because getValues always builds LinkedList
         * instances.
         */
        private void addFirst(K key, V value) {
            List<V> values = getValues(key);
            if (value != null) {
                values.add(0, value);
            }
        }

        /**
         * Keys must be equal and each list must have the same size. Each value of this map must
         * then appear in the other list, in any order.
         */
        private boolean equalsIgnoreValueOrder(MultivaluedMap<K, V> other, Object proxy) {

            // the caller casts the argument to a MultivaluedMap instance
            if (proxy == other) {
                // Callers hold the proxy, not this handler, so identity is tested against the
                // proxy.
                return true;
            }

            // check keys
            if (!delegate.keySet().equals(other.keySet())) {
                return false;
            }

            // check values
            for (Map.Entry<K, List<V>> e : delegate.entrySet()) {
                List<V> otherList = other.get(e.getKey());

                // The size test runs first, so the containment loop only compares lists of equal
                // length.
                if (e.getValue().size() != otherList.size()) {
                    return false;
                }
                for (V v : e.getValue()) {
                    if (!otherList.contains(v)) {
                        return false;
                    }
                }
            }
            return true;
        }

    }

    private MultivaluedMaps() {
        // prevent instantiation
    }

}
