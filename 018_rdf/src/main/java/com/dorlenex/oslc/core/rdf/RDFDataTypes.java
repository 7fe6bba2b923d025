package com.dorlenex.oslc.core.rdf;

import java.util.Calendar;

/**
 * Gains access to some data types implementations and parsers.
 */
public interface RDFDataTypes {

	/**
	 * Returns the data type for XML literals.
	 * @return the data type for XML literals
	 */
	RDFDataType XML_LITERAL();

	/**
	 * Returns the data type for XSD dates.
	 * @return  the data type for XSD dates
	 */
	public RDFDataType XSD_DATE();

	/**
	 * Returns the data type for XSD date-times.
	 * @return  the data type for XSD date-times
	 */
	public RDFDataType XSD_DATE_TIME();

	/**
	 * Returns the data type for XSD decimals.
	 * @return  the data type for XSD decimals
	 */
	public RDFDataType XSD_DECIMAL();

	/**
	 * Returns the data type for XSD doubles.
	 * @return  the data type for XSD doubles
	 */
	public RDFDataType XSD_DOUBLE();

	/**
	 * Returns the data type for XSD float values.
	 * @return  the data type for XSD float values
	 */
	public RDFDataType XSD_FLOAT();

	/**
	 * Formats a calendar as XSD date-time.
	 * @param date to format
	 * @return a valid XSD date-time string
	 */
	String formatDate(Calendar date);

	/**
	 * Tells if value is an XSD date-time value.
	 * @param value to test
	 * @return true if the date is an XSD date-time
	 */
	boolean isXsdDateTime(Object value);

	/**
	 * Returns a calendar instance from an XSD date-time.
	 *
	 * For example,
	 * &lt;dateTime&gt;2012-12-27T15:41:45.431+01:00&lt;/dateTime&gt;
	 *
	 * @param value the XSD date-time to convert
	 * @return a calendar instance
	 * @throws ValueFormatException if the date cannot be parsed to a calendar
	 */
	Calendar getXsdDateTimeAsCalendar(Object value);

	/**
	 * Creates a calendar by using the specific blueprint date values provided as argument.
	 * Implementation is free to "actualize" the provided calendar in order to cope with
	 * the implementation constraints.
	 * @param blueprint is the calendar to be used for creation
	 * @return a new calendar
	 */
	Calendar getXsdDateTimeFromCalendar(Calendar blueprint);

	/**
	 * Returns a data type from its given name. The name may either be a full URI, a #fragment,
	 * or just a name which is assumed to belong to the XSD namespace for the time being.
	 *
	 * @param name the name of the data type to return
	 * @return a RDFDatatype object associated with the name given
	 * @throws RDFException if the name is unrecognized or illegal
	 */
	RDFDataType getTypeByName(String name);

}
