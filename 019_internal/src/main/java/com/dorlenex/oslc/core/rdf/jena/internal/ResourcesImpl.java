/*
 * Serves the standard RDF and RDFS terms and model-free resources and properties by wrapping
 * Jena's vocabulary constants and ResourceFactory. Each call goes through JenaObjects, so callers
 * should compare results with equals, which JenaObject delegates to the Jena node, rather than
 * with ==.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.Property;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Resources;

import org.apache.jena.rdf.model.ResourceFactory;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;

/**
 * Standard RDF resources and properties, and resources and properties outside of any model, from Jena's vocabularies.
 */
public class ResourcesImpl implements Resources {

  @Override
  public Property RDF_TYPE() {
    return JenaObjects.property(RDF.type);
  }

  @Override
  public Property RDF_FIRST() {
    return JenaObjects.property(RDF.first);
  }

  @Override
  public Resource RDF_NIL() {
    return JenaObjects.resource(RDF.nil);
  }

  @Override
  public Property RDF_LI(int index) {
    // Builds the container membership property for the given index, rdf:_1 for 1.
    return JenaObjects.property(RDF.li(index));
  }

  @Override
  public Property RDF_OBJECT() {
    return JenaObjects.property(RDF.object);
  }

  @Override
  public Property RDF_PREDICATE() {
    return JenaObjects.property(RDF.predicate);
  }

  @Override
  public Property RDF_REST() {
    return JenaObjects.property(RDF.rest);
  }

  @Override
  public Resource RDF_SEQ() {
    return JenaObjects.resource(RDF.Seq);
  }

  @Override
  public Resource RDF_STATEMENT() {
    return JenaObjects.resource(RDF.Statement);
  }

  @Override
  public Resource RDF_SUBJECT() {
    // rdf:subject is a property; the interface hands it out as a resource
    return JenaObjects.resource(RDF.subject);
  }

  @Override
  public Resource RDFS_CONTAINER() {
    return JenaObjects.resource(RDFS.Container);
  }

  @Override
  public Property RDFS_MEMBER() {
    return JenaObjects.property(RDFS.member);
  }

  @Override
  public Resource createResource(String uri) {
    // ResourceFactory creates the resource outside any model, so its statements live only in a
    // model it is later added to.
    return JenaObjects.resource(ResourceFactory.createResource(uri));
  }

  @Override
  public Property createProperty(String uri) {
    // Jena splits the namespace and local name of the property from the URI.
    return JenaObjects.property(ResourceFactory.createProperty(uri));
  }

}
