package com.dorlenex.oslc.app.jira_cloud.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML helpers, built upon the W3C DOM API. Documents are parsed namespace-aware, and elements are
 * matched by namespace URI and local name.
 */
public final class Xmls {

    private Xmls() {
    }

    /**
     * Parses an XML document from a stream.
     *
     * @param inputStream The XML content. It is not closed.
     * @param systemId    The URL the content comes from, used to resolve relative references and in error messages.
     * @return The parsed document.
     * @throws IOException If the content cannot be read or is not well-formed XML.
     */
    public static Document parseXml(InputStream inputStream, String systemId) throws IOException {
        return parse(new InputSource(inputStream), systemId);
    }

    /**
     * Parses an XML document from a string.
     *
     * @param xml      The XML content.
     * @param systemId The URL the content comes from, used to resolve relative references and in error messages.
     * @return The parsed document.
     * @throws IOException If the content is not well-formed XML.
     */
    public static Document parseXml(String xml, String systemId) throws IOException {
        return parse(new InputSource(new StringReader(xml)), systemId);
    }

    /**
     * Serializes a document to a string, with an XML declaration (UTF-8).
     *
     * @param document The document to serialize.
     * @return The XML content.
     * @throws IOException If the document cannot be serialized.
     */
    public static String serializeXml(Document document) throws IOException {
        try {
            var transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            throw new IOException("Failed to serialize an XML document", e);
        }
    }

    /**
     * Gets the direct child elements of the provided element with the provided name, in document order.
     *
     * @param parent    The parent element.
     * @param namespace The namespace URI of the children.
     * @param localName The local name of the children.
     * @return The matching child elements; never {@code null}.
     */
    public static List<Element> findChildElements(Element parent, String namespace, String localName) {
        List<Element> children = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && matches(child, namespace, localName)) {
                children.add((Element) child);
            }
        }
        return children;
    }

    /**
     * Gets the first direct child element of the provided element with the provided name.
     *
     * @param parent    The parent element.
     * @param namespace The namespace URI of the child.
     * @param localName The local name of the child.
     * @return The first matching child element, or empty if none.
     */
    public static Optional<Element> findFirstChildElement(Element parent, String namespace, String localName) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && matches(child, namespace, localName)) {
                return Optional.of((Element) child);
            }
        }
        return Optional.empty();
    }

    /**
     * Gets the trimmed text content of the first direct child element with the provided name.
     *
     * @return The text content, or empty if there is no such child or its text is blank.
     */
    public static Optional<String> findFirstChildTextContent(Element parent, String namespace, String localName) {
        return findFirstChildElement(parent, namespace, localName).flatMap(Xmls::textOf);
    }

    /**
     * Gets the trimmed text content of the first descendant element (at any depth, in document order) with the
     * provided name.
     *
     * @return The text content, or empty if there is no such descendant or its text is blank.
     */
    public static Optional<String> findFirstDescendantTextContent(Element parent, String namespace, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS(namespace, localName);
        return nodes.getLength() == 0 ? Optional.empty() : textOf((Element) nodes.item(0));
    }

    /**
     * Gets an attribute value of the first descendant element with the provided name which carries that attribute,
     * e.g. the {@code rdf:resource} of an {@code oslc:nextPage}.
     *
     * @return The attribute value, or empty if no such descendant carries a non-empty attribute.
     */
    public static Optional<String> findFirstDescendantAttributeValue(Element parent, String namespace, String localName,
            String attributeNamespace, String attributeLocalName) {
        NodeList nodes = parent.getElementsByTagNameNS(namespace, localName);
        for (int i = 0; i < nodes.getLength(); i++) {
            String value = ((Element) nodes.item(i)).getAttributeNS(attributeNamespace, attributeLocalName);
            if (value != null && !value.isEmpty()) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }

    /**
     * Adds to {@code elements} every element of the document with the provided name, in document order.
     */
    public static void collectElements(Document document, String namespace, String localName, List<Element> elements) {
        NodeList nodes = document.getElementsByTagNameNS(namespace, localName);
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
    }

    /**
     * Appends one line {@code <indent><name>value</name>} to an XML text being built, the value escaped. A
     * {@code null} value gives an empty element.
     */
    public static void appendElement(StringBuilder xml, String indent, String name, String value) {
        xml.append(indent).append('<').append(name).append('>')
           .append(escape(value))
           .append("</").append(name).append(">\n");
    }

    // PRIVATE

    private static Document parse(InputSource source, String systemId) throws IOException {
        source.setSystemId(systemId);
        try {
            var dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            var builder = dbf.newDocumentBuilder();
            // the parse error is thrown, not also printed to standard error
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(source);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Failed to parse the XML document from " + systemId + ": " + e.getMessage(), e);
        }
    }

    private static boolean matches(Node node, String namespace, String localName) {
        return Objects.equals(namespace, node.getNamespaceURI()) && Objects.equals(localName, node.getLocalName());
    }

    private static Optional<String> textOf(Element element) {
        return Optional.ofNullable(element.getTextContent()).map(String::trim).filter(s -> !s.isEmpty());
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
