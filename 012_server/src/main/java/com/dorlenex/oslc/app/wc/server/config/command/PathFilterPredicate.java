package com.dorlenex.oslc.app.wc.server.config.command;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * A predicate that may be inactive (always returns true) when no PathFilter is active.
 * <p>
 * When active, elements are tested by the delegate predicate.
 * When inactive, all elements are accepted.
 *
 * @param <T> the type of elements tested
 */
public class PathFilterPredicate<T> implements Predicate<T> {

    private final Optional<Predicate<T>> delegate;

    private PathFilterPredicate(Predicate<T> delegate) {
        // A null delegate makes the predicate inactive, so active(null) behaves like inactive().
        this.delegate = Optional.ofNullable(delegate);
    }

    /**
     * Creates an active predicate with the given delegate.
     */
    public static <T> PathFilterPredicate<T> active(Predicate<T> predicate) {
        return new PathFilterPredicate<>(predicate);
    }

    /**
     * Creates an inactive predicate that accepts all elements.
     */
    public static <T> PathFilterPredicate<T> inactive() {
        return new PathFilterPredicate<>(null);
    }

    @Override
    public boolean test(T t) {
        // When inactive, every element passes, including null.
        return delegate.map(d -> d.test(t)).orElse(true);
    }

    /**
     * Returns true if a PathFilter is active.
     */
    public boolean isActive() {
        // Also false for a predicate built with active(null).
        return delegate.isPresent();
    }
}
