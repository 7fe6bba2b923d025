package com.dorlenex.oslc.core.rdf.jena.internal;

import org.apache.jena.irix.IRIException;
import org.apache.jena.irix.IRIProvider;
import org.apache.jena.irix.IRIx;

/**
 * IRI provider that accepts IRIs holding whitespace (as found in the links of some OSLC servers), which Jena 5 rejects:
 * such an IRI is checked with its whitespace percent-encoded and kept as written. Every other IRI goes to the wrapped
 * provider.
 */
class WhitespaceLaxIRIProvider implements IRIProvider {

  private final IRIProvider delegate;

  WhitespaceLaxIRIProvider(IRIProvider delegate) {
    this.delegate = delegate;
  }

  @Override
  public IRIx create(String iri) throws IRIException {
    if (!containsWhitespace(iri)) {
      return delegate.create(iri);
    }
    delegate.check(encodeWhitespace(iri));
    return IRIx.createAny(iri);
  }

  @Override
  public void check(String iri) throws IRIException {
    delegate.check(encodeWhitespace(iri));
  }

  @Override
  public void strictMode(String scheme, boolean runStrict) {
    delegate.strictMode(scheme, runStrict);
  }

  @Override
  public boolean isStrictMode(String scheme) {
    return delegate.isStrictMode(scheme);
  }

  private static boolean containsWhitespace(String iri) {
    return (iri != null) && iri.chars().anyMatch(Character::isWhitespace);
  }

  /**
   * Example: "http://host/a b" gives "http://host/a%20b".
   */
  private static String encodeWhitespace(String iri) {
    if (!containsWhitespace(iri)) {
      return iri;
    }
    StringBuilder builder = new StringBuilder(iri.length() + 8);
    iri.chars().forEach(c -> {
      if (Character.isWhitespace(c)) {
        builder.append('%').append(String.format("%02X", c));
      } else {
        builder.append((char) c);
      }
    });
    return builder.toString();
  }

}
