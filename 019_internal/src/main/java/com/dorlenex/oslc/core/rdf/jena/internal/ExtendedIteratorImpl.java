/*
 * Adapts a Jena iterator to the OSLC iterator interface. hasNext and remove go straight to Jena,
 * and next converts each element through JenaObjects. mapWith builds a Jena mapping iterator whose
 * function receives the converted element.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.ExtendedIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Iterates over a Jena iterator, wrapping each Jena element on the fly (elements that are no Jena objects pass
 * unchanged).
 */
class ExtendedIteratorImpl<T> implements ExtendedIterator<T> {

  private final org.apache.jena.util.iterator.ExtendedIterator<?> iterator;

  ExtendedIteratorImpl(org.apache.jena.util.iterator.ExtendedIterator<?> iterator) {
    this.iterator = iterator;
  }

  @Override
  public boolean hasNext() {
    return iterator.hasNext();
  }

  @SuppressWarnings("unchecked")
  @Override
  public T next() {
    return (T) JenaObjects.of(iterator.next());
  }

  @Override
  public void remove() {
    iterator.remove();
  }

  @Override
  public List<T> toList() {
    List<T> list = new ArrayList<>();
    // Drains the iterator: elements already taken by next are not included, and the iterator is
    // exhausted afterwards.
    forEachRemaining(list::add);
    return list;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <U> ExtendedIterator<U> mapWith(Function<T, U> f) {
    return new ExtendedIteratorImpl<>(iterator.mapWith(element -> f.apply((T) JenaObjects.of(element))));
  }

}
