package com.dorlenex.oslc.core.process.query;

/**
 * Predefined order by types, as defined in OSLC query syntax specifications (oslc:orderBy).
 */
public enum OrderByType {
  ASCENDING("+"),
  DESCENDING("-");
  
  private final String literal;
  
  private OrderByType(String literal) {
    this.literal = literal;
  }
  
  /**
   * Package-private, so the sign is only readable inside this package.
   */
  String getLiteral() {
    return this.literal;
  }
}
