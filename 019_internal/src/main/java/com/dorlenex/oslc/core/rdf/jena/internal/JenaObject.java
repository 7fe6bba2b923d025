package com.dorlenex.oslc.core.rdf.jena.internal;

import java.util.Objects;

/**
 * Base of the wrappers: holds the wrapped Jena object, to which equality, hash code and string form delegate, so two
 * wrappers of equal Jena objects are equal.
 *
 * @param <T> the type of the wrapped Jena object
 */
class JenaObject<T> {

  private final T jenaObject;

  JenaObject(T jenaObject) {
    this.jenaObject = Objects.requireNonNull(jenaObject, "Jena object must not be null");
  }

  T getJenaObject() {
    return jenaObject;
  }

  /**
   * Unwraps a wrapper, null giving null (used for the "any" wildcards of the list methods).
   */
  static <U> U getJenaObject(JenaObject<U> object) {
    return (object == null) ? null : object.getJenaObject();
  }

  @Override
  public boolean equals(Object object) {
    return (object instanceof JenaObject<?> other) && jenaObject.equals(other.jenaObject);
  }

  @Override
  public int hashCode() {
    return jenaObject.hashCode();
  }

  @Override
  public String toString() {
    return jenaObject.toString();
  }

}
