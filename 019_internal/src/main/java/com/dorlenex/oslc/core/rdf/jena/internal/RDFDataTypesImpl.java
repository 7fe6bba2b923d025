/*
 * Supplies wrapped Jena datatypes for rdf:XMLLiteral and common XSD types, and converts between
 * Calendar and Jena's XSD date-time value. Each accessor returns a new wrapper on every call. Name
 * lookup goes through Jena's TypeMapper.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.RDFDataType;
import com.dorlenex.oslc.core.rdf.RDFDataTypes;

import java.util.Calendar;

import org.apache.jena.datatypes.TypeMapper;
import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.datatypes.xsd.XSDDateTime;
import org.apache.jena.vocabulary.RDF;

public class RDFDataTypesImpl implements RDFDataTypes {

  @Override
  public RDFDataType XML_LITERAL() {
    return JenaObjects.datatype(RDF.dtXMLLiteral);
  }

  @Override
  public RDFDataType XSD_DATE() {
    return JenaObjects.datatype(XSDDatatype.XSDdate);
  }

  @Override
  public RDFDataType XSD_DATE_TIME() {
    return JenaObjects.datatype(XSDDatatype.XSDdateTime);
  }

  @Override
  public RDFDataType XSD_DECIMAL() {
    return JenaObjects.datatype(XSDDatatype.XSDdecimal);
  }

  @Override
  public RDFDataType XSD_DOUBLE() {
    return JenaObjects.datatype(XSDDatatype.XSDdouble);
  }

  @Override
  public RDFDataType XSD_FLOAT() {
    return JenaObjects.datatype(XSDDatatype.XSDfloat);
  }


  @Override
  public String formatDate(Calendar calendar) {
    XSDDateTime xsdDateTime = new XSDDateTime(calendar);
    // Narrowing to xsd:date makes toString print only the date fields of the calendar.
    xsdDateTime.narrowType(XSDDatatype.XSDdate);

    String valueDate = xsdDateTime.toString();

    // Remove Z at the end of the date if present
    if (valueDate.endsWith("Z"))
      valueDate = valueDate.replace("Z", "");

    return valueDate;
  }

  @Override
  public boolean isXsdDateTime(Object value) {
    return value instanceof XSDDateTime;
  }

  @Override
  public Calendar getXsdDateTimeAsCalendar(Object value) {
    // The value must be an XSDDateTime. isXsdDateTime tells callers whether this cast will
    // succeed.
    return ((XSDDateTime) value).asCalendar();
  }

  @Override
  public Calendar getXsdDateTimeFromCalendar(Calendar calendar) {
    // The calendar is round-tripped through XSDDateTime, and the Calendar that XSDDateTime
    // produces is returned rather than the input.
    return new XSDDateTime(calendar).asCalendar();
  }

  @Override
  public RDFDataType getTypeByName(String uri) {
    // An unregistered URI makes TypeMapper return null, which JenaObjects.datatype passes through
    // as null.
    return JenaObjects.datatype(TypeMapper.getInstance().getTypeByName(uri));
  }

}
