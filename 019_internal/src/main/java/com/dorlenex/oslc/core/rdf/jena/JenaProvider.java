package com.dorlenex.oslc.core.rdf.jena;

import com.dorlenex.oslc.core.rdf.Models;
import com.dorlenex.oslc.core.rdf.RDFDataTypes;
import com.dorlenex.oslc.core.rdf.Resources;
import com.dorlenex.oslc.core.rdf.jena.internal.ModelsImpl;
import com.dorlenex.oslc.core.rdf.jena.internal.RDFDataTypesImpl;
import com.dorlenex.oslc.core.rdf.jena.internal.ResourcesImpl;

/**
 * Entry point to the Jena implementation of the RDF interfaces. The implementations are created once, when the class loads;
 * creating the models entry point configures Jena for the whole JVM (see {@link ModelsImpl}).
 */
public final class JenaProvider {

  private static final Models MODELS = new ModelsImpl();

  private static final Resources RESOURCES = new ResourcesImpl();

  private static final RDFDataTypes DATA_TYPES = new RDFDataTypesImpl();

  /**
   * @return the standard RDF resources and properties, and factories of resources and properties outside of a model
   */
  public static Resources resources() {
    return RESOURCES;
  }

  /**
   * @return the entry point to models
   */
  public static Models models() {
    return MODELS;
  }

  /**
   * @return the data types
   */
  public static RDFDataTypes dataTypes() {
    return DATA_TYPES;
  }

  private JenaProvider() {
    // prevent instantiation
  }

}
