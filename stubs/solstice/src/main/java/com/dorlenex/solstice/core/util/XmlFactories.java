/*
 * Stand-in for the maker's Solstice core library (not served by any registry): XML factories with external entities off.
 */
package com.dorlenex.solstice.core.util;

import java.io.StringReader;
import java.util.function.BiConsumer;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Factories for XML parsers and transformers that resolve no external entity, DTD or stylesheet, so that parsing
 * untrusted documents reads no local file and contacts no host (XXE).
 */
public final class XmlFactories {

    private static final String EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
    private static final String EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
    private static final String LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    private XmlFactories() {
    }

    /** A namespace-aware document builder factory that expands no external entity. */
    public static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        try {
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
            factory.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
            factory.setFeature(LOAD_EXTERNAL_DTD, false);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("XML parser does not support secure processing", e);
        }
        setAttribute(factory::setAttribute, XMLConstants.ACCESS_EXTERNAL_DTD);
        setAttribute(factory::setAttribute, XMLConstants.ACCESS_EXTERNAL_SCHEMA);
        return factory;
    }

    /** A document builder from {@link #newDocumentBuilderFactory()}. */
    public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        return newDocumentBuilder(newDocumentBuilderFactory());
    }

    /** A document builder from the factory, whose entity resolver answers every external entity with empty content. */
    public static DocumentBuilder newDocumentBuilder(DocumentBuilderFactory factory) throws ParserConfigurationException {
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return builder;
    }

    /** A namespace-aware SAX parser factory that loads no external entity or DTD. */
    public static SAXParserFactory newSAXParserFactory() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setXIncludeAware(false);
        try {
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
            factory.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
            factory.setFeature(LOAD_EXTERNAL_DTD, false);
        } catch (ParserConfigurationException | SAXNotRecognizedException | SAXNotSupportedException e) {
            throw new IllegalStateException("XML parser does not support secure processing", e);
        }
        return factory;
    }

    /** A transformer factory that accesses no external DTD or stylesheet. */
    public static TransformerFactory newTransformerFactory() {
        TransformerFactory factory = TransformerFactory.newInstance();
        setAttribute(factory::setAttribute, XMLConstants.ACCESS_EXTERNAL_DTD);
        setAttribute(factory::setAttribute, XMLConstants.ACCESS_EXTERNAL_STYLESHEET);
        return factory;
    }

    /** Allows no protocol for the access attribute; an implementation that does not know it is left as it is. */
    private static void setAttribute(BiConsumer<String, Object> setter, String attribute) {
        try {
            setter.accept(attribute, "");
        } catch (IllegalArgumentException e) {
            // the implementation has no such attribute: the features set above still apply
        }
    }
}
