/*
 * Stand-in for the maker's Solstice core library (not served by any registry): walks exception cause chains.
 */
package com.dorlenex.solstice.core.util;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;

public final class Throwables {

    private Throwables() {
    }

    /**
     * Iterates over the cause chain, starting with the throwable itself. A cause already met ends the chain, so a cyclic
     * chain is walked once.
     */
    public static Iterator<Throwable> getCauseChain(Throwable throwable) {
        return new Iterator<>() {
            private final Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            private Throwable next = throwable;

            @Override
            public boolean hasNext() {
                return next != null && !seen.contains(next);
            }

            @Override
            public Throwable next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                Throwable current = next;
                seen.add(current);
                next = current.getCause();
                return current;
            }
        };
    }

    /** The last throwable of the cause chain (the throwable itself when it has no cause). */
    public static Throwable getRootCause(Throwable throwable) {
        Throwable root = throwable;
        for (Iterator<Throwable> chain = getCauseChain(throwable); chain.hasNext();) {
            root = chain.next();
        }
        return root;
    }

    /** The first throwable of the cause chain (the throwable included) that is an instance of one of the classes. */
    public static Optional<Throwable> getCauseInChain(Throwable throwable, Class<?>... causeClasses) {
        for (Iterator<Throwable> chain = getCauseChain(throwable); chain.hasNext();) {
            Throwable cause = chain.next();
            for (Class<?> causeClass : causeClasses) {
                if (causeClass.isInstance(cause)) {
                    return Optional.of(cause);
                }
            }
        }
        return Optional.empty();
    }

    /** The first throwable of the cause chain (the throwable included) that is an instance of the class. */
    public static <T extends Throwable> Optional<T> getCauseInChain(Throwable throwable, Class<T> causeClass) {
        return getCauseInChain(throwable, new Class<?>[] { causeClass }).map(causeClass::cast);
    }
}
