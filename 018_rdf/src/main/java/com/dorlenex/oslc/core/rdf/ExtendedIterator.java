package com.dorlenex.oslc.core.rdf;

import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

/**
 * An extended iterator that provides additional utility methods beyond the standard {@link Iterator} interface.
 * <p>
 * This interface extends {@link Iterator} with functional and list operations commonly needed
 * when working with RDF models and resources.
 *
 * @param <E> the type of elements returned by this iterator
 */
public interface ExtendedIterator<E> extends Iterator<E> {

    /**
     * Returns a list containing the remaining elements of this iterator.
     * <p>
     * Note: calling this method exhausts the iterator.
     *
     * @return a list containing the remaining elements
     */
    List<E> toList();

    /**
     * Returns a new iterator that applies the given mapping function to each element
     * of this iterator.
     *
     * @param f   the mapping function to apply to each element
     * @param <U> the type of elements in the mapped iterator
     * @return a new iterator with mapped elements
     */
    <U> ExtendedIterator<U> mapWith(Function<E, U> f);

}
