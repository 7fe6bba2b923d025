package com.dorlenex.oslc.core.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;

/**
 * The purpose of this class is to provide central methods to build XMLFactories in a secured fashion.
 * @deprecated prefer Solstice implementation from {@link com.dorlenex.solstice.core.util.XmlFactories}
 */
@Deprecated(since = "3.12.0", forRemoval = true)
public class XmlFactories {

	/**
	 * Creates a Document Dom Builder factory with security mechanisms.
	 */
	public static DocumentBuilderFactory newDocumentBuilderFactory() {
		// Deprecated for removal: every factory method forwards to the Solstice class of the same
		// name, so any hardening settings live there, not here.
		return com.dorlenex.solstice.core.util.XmlFactories.newDocumentBuilderFactory();
	}

	/**
	 * Creates a Document Dom Builder with security mechanisms.
	 * 
	 * @throws ParserConfigurationException
	 */
	public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		return com.dorlenex.solstice.core.util.XmlFactories.newDocumentBuilder();
	}

	/**
	 * Creates a Document Dom Builder from the given factory, with security mechanisms.
	 * 
	 * @throws ParserConfigurationException
	 * @see com.dorlenex.solstice.core.util.XmlFactories#newDocumentBuilder(DocumentBuilderFactory)
	 */
	public static DocumentBuilder newDocumentBuilder(DocumentBuilderFactory factory) throws ParserConfigurationException {
		// The caller-supplied factory is handed over as is; builder settings are applied by the
		// Solstice method.
		return com.dorlenex.solstice.core.util.XmlFactories.newDocumentBuilder(factory);
	}

	/**
	 * Creates a SAXParser factory with security mechanisms.
	 */
	public static SAXParserFactory newSAXParserFactory() {
		return com.dorlenex.solstice.core.util.XmlFactories.newSAXParserFactory();
	}

	/**
	 * Creates a Transformer factory with security mechanisms.
	 */
	public static TransformerFactory newTransformerFactory() {
		return com.dorlenex.solstice.core.util.XmlFactories.newTransformerFactory();
	}

	/**
	 * Static-only utility; the private constructor blocks instantiation.
	 */
	private XmlFactories() {
	}

}
