/*
 * Reads the properties and prefix query parameters of a request into one predicate. Callers can
 * then ask whether a property, given as a string, QName or URI, was selected.
 */
package com.dorlenex.oslc.server.process;

import com.dorlenex.oslc.core.process.query.QueryParameter;
import com.dorlenex.oslc.server.process.query.QueryParameters;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Objects;
import java.util.function.Predicate;

import javax.xml.namespace.QName;

public class OslcProperties {

  public static OslcProperties of(HttpServletRequest request) {
    // Fails fast with a NullPointerException. The builder only parses the PROPERTIES and PREFIX
    // parameters.
    Objects.requireNonNull(request, "HttpServletRequest must not be null");
    QueryParameters parameters = QueryParameters.from(request, QueryParameter.PROPERTIES, QueryParameter.PREFIX).build();
    return new OslcProperties(parameters.getPropertiesPredicate());
  }

  private final Predicate<Object> predicate;

  private OslcProperties(Predicate<Object> predicate) {
    this.predicate = predicate;
  }

  /**
   * All three overloads pass their argument to the same predicate, so the predicate alone decides
   * how each type is matched.
   */
  public boolean contains(String property) {
    return predicate.test(property);
  }

  public boolean contains(QName property) {
    return predicate.test(property);
  }

  public boolean contains(URI property) {
    return predicate.test(property);
  }

}
