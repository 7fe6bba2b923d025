package com.dorlenex.oslc.core.process.query;

/**
 * Predefined OSLC query parameters for HTTP query requests.
 */
public enum QueryParameter {
  /** prefixes to apply on properties. */
  PREFIX("oslc.prefix"), 
  
  /** the where filter clause. */
  WHERE("oslc.where"), 
  
  /** The keywords for search. */
  SEARCH_TERMS("oslc.searchTerms"), 
  
  /** The properties used to sort the results. */
  ORDER_BY("oslc.orderBy"), 
  
  /** not flat properties filter (embedded resources and paths). */
  PROPERTIES("oslc.properties"), 
  
  /** flat properties filter (selected properties are separated by commas). */
  SELECT("oslc.select"), 
  
  /** true if paging is allowed. */
  PAGING("oslc.paging"), 
  
  /** the number of query result items per page. */
  PAGE_SIZE("oslc.pageSize");
  
  /**
   * The exact HTTP query parameter key (for example "oslc.where") sent in query requests, so
   * changing it changes the request sent.
   */
  private final String name;
  
  private QueryParameter(String name) {
    this.name = name;
  }
  
  /**
   * Retrieves the name of this parameter.
   * @return the name of this parameter, as defined by OSLC query syntax specifications (oslc.xxx).
   */
  public String getName() {
    return this.name;
  }
}
