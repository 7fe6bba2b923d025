/*
 * Exposes a Jena datatype through the OSLC datatype interface. URI and Java class are delegated
 * directly, while parsing a lexical form is supported only for XSD datatypes.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.RDFDataType;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.xsd.XSDDatatype;

class RDFDataTypeImpl extends JenaObject<RDFDatatype> implements RDFDataType {

  RDFDataTypeImpl(RDFDatatype datatype) {
    super(datatype);
  }

  @Override
  public String getURI() {
    return getJenaObject().getURI();
  }

  @Override
  public Class<?> getJavaClass() {
    return getJenaObject().getJavaClass();
  }

  @Override
  public Object parseValidated(String lexical) {
    RDFDatatype jenaObject;

    // For an XSD type such as xsd:date, parseValidated returns the parsed value. Any datatype that
    // is not an XSDDatatype raises IllegalStateException instead.
    if ((jenaObject = getJenaObject()) instanceof XSDDatatype) {
      XSDDatatype xsdDataType = (XSDDatatype) jenaObject;

      return xsdDataType.parseValidated(lexical);

    } else {

      throw new IllegalStateException("parseValidated() is only applicable to XSD data types");
    }
  }

}
