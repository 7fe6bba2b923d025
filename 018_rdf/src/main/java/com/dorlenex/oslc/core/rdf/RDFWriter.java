package com.dorlenex.oslc.core.rdf;

import java.io.OutputStream;
import java.io.Writer;

/**
 * Interface modeling the idea of serializing to RDF/XML.
 *
 * <p>
 * To control serialization, properties may be passed to the writer.
 * The following standard properties are recognized:
 *
 * <ul>
 *    <li>showXmlDeclaration:String = {true|default|false}</li>
 *    <li>showDoctypeDeclaration:String = {true|default|false}</li>
 *    <li>tab:int = 0..n</li>
 *    <li>relativeURIs:String = [space separated][same-document][network][absolute]</li>
 *    <li>allowBadURIs: String = {true|false|default}</li>
 *    <li>blockRules:String = [space separate][parseTypeResource,parseTypeCollection,parseTypeOther]</li>
 *    <li>prettyTypes:List = [list of types - default = empty list]</li>
 *    <li>xmlbase: URI/String = base URI</li>
 *    <li>deputedRoot: Resource/String = resource/URI</li>
 *    <li>UseBadAttributePredicates: Boolean = Treat RDF property IRIs that aren't valid qualified names as attributes; the default is to report an error</li>
 * </ul>
 *
 */
public interface RDFWriter {

	/**
	 * Writes the given model to the output stream.
	 *
	 * @param model the RDFModel to write
	 * @param out an output stream
	 * @param base the base URI of the model, used to abbreviate URI's
	 */
	void write(Model model, OutputStream out, String base);

	/**
	 * Writes the given model to the output stream
	 *
	 * @param model the RDFModel to write
	 * @param out a writer
	 * @param base the base URI of the model, used to abbreviate URI's
	 */
	void write(Model model, Writer out, String base);

	/**
	 * Sets the handler this writer should call if it finds errors serializing output.
	 *
	 * @param errorHandler
	 *            the object that will handle warnings and error notifications
	 */
	void setErrorHandler(RDFErrorHandler errorHandler);

	/**
	 * Sets a named property.
	 * Writer specific properties should be prefixed by the implementation class name.
	 *
	 * @param propName
	 *            the property name
	 * @param value
	 *            the property value
	 */
	void setProperty(String propName, Object value);

}
