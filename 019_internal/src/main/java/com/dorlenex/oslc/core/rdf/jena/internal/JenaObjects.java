/*
 * Wraps Jena objects in this package's OSLC implementations, returning null for null input. `of`
 * picks a wrapper by runtime type: Model, then Resource, Statement, Literal and RDFDatatype, and
 * returns anything else unchanged. `resource` further separates containers and properties from
 * plain resources. Each typed method wraps its argument in a new instance, so every call yields a
 * fresh wrapper and no instances are cached.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.AnonId;
import com.dorlenex.oslc.core.rdf.RDFDataType;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.rdf.model.Container;
import org.apache.jena.rdf.model.Literal;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;

/**
 * Converts Jena objects into their OSLC counterpart.
 */
class JenaObjects {

  /**
   * Order of the checks decides the wrapper when an object matches more than one type. Input of an
   * unrelated type, such as a String, is returned as the same object rather than wrapped.
   */
  static Object of(Object jenaObject) {
    if (jenaObject == null) {
      return null;
    }
    if (jenaObject instanceof Model jenaModel) {
      return model(jenaModel);
    }
    if (jenaObject instanceof Resource jenaResource) {
      return resource(jenaResource);
    }
    if (jenaObject instanceof Statement jenaStatement) {
      return statement(jenaStatement);
    }
    if (jenaObject instanceof Literal jenaLiteral) {
      return literal(jenaLiteral);
    }
    if (jenaObject instanceof RDFDatatype jenaDataType) {
      return datatype(jenaDataType);
    }

    return jenaObject;
  }

  static com.dorlenex.oslc.core.rdf.Model model(Model model) {
    return (model == null) ? null : new ModelImpl(model);
  }

  static com.dorlenex.oslc.core.rdf.Resource resource(Resource resource) {
    // Container and Property are subtypes of Jena's Resource, so they are tested before the
    // generic wrap to get their own wrapper class. A null argument fails both instanceof tests and
    // reaches the null check below.
    if (resource instanceof Container jenaContainer) {
      return container(jenaContainer);
    }
    if (resource instanceof Property jenaProperty) {
      return property(jenaProperty);
    }
    return (resource == null) ? null : new ResourceImpl<>(resource);
  }

  static AnonId anonId(org.apache.jena.rdf.model.AnonId anonId) {
    return (anonId == null) ? null : new AnonIdImpl(anonId);
  }

  static com.dorlenex.oslc.core.rdf.Container container(Container container) {
    return (container == null) ? null : new ContainerImpl(container);
  }

  static com.dorlenex.oslc.core.rdf.Property property(Property property) {
    return (property == null) ? null : new PropertyImpl(property);
  }

  static com.dorlenex.oslc.core.rdf.Statement statement(Statement statement) {
    return (statement == null) ? null : new StatementImpl(statement);
  }

  static com.dorlenex.oslc.core.rdf.Literal literal(Literal literal) {
    return (literal == null) ? null : new LiteralImpl(literal);
  }

  static RDFDataType datatype(RDFDatatype datatype) {
    return (datatype == null) ? null : new RDFDataTypeImpl(datatype);
  }

  private JenaObjects() {
    // prevent instantiation
  }

}
