package com.dorlenex.oslc.app.jira_cloud.core.util.rdf;

import com.dorlenex.oslc.app.jira_cloud.core.util.Xmls;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Basic helpers to manipulate a RDF/XML document.
 */
public final class RdfXml {

    /** The media type used for RDF/XML content. */
    public static final String MEDIA_TYPE = "application/rdf+xml";

    /** The RDF namespace. */
    public static final String NS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

    /** The Dublin Core terms namespace. */
    public static final String NS_DCTERMS = "http://purl.org/dc/terms/";

    /** The OSLC core namespace. */
    public static final String NS_OSLC_CORE = "http://open-services.net/ns/core#";

    /** The OSLC configuration management namespace. */
    public static final String NS_OSLC_CONFIG = "http://open-services.net/ns/config#";

    /** The OSLC discovery namespace. */
    public static final String NS_OSLC_DISC = "http://open-services.net/xmlns/discovery/1.0/";

    /** The Jazz process namespace. */
    public static final String NS_JAZZ_PROCESS = "http://jazz.net/xmlns/prod/jazz/process/1.0/";

    /** The vendor process namespace. */
    public static final String NS_DORLENEX_PROCESS = "http://www.vendor.example/ns/process#";

    /** The RTC change management namespace. */
    public static final String NS_RTC_CM = "http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/";

    /** The list of known namespace prefixes. */
    private static final Map<String, String> NAMESPACES_BY_PREFIX = Map.of( //
          "rdf", NS_RDF, "dcterms", NS_DCTERMS, // RDF
          "oslc", NS_OSLC_CORE, "oslc_config", NS_OSLC_CONFIG, "oslc_disc", NS_OSLC_DISC, // OSLC
          "jp", NS_JAZZ_PROCESS, "dorlenex_process", NS_DORLENEX_PROCESS, // Process
          "rtc_cm", NS_RTC_CM // RTC / Jazz
    );

    /** The XML namespace for declaring namespace prefixes. */
    private static final String NS_XMLNS = "http://www.w3.org/2000/xmlns/";

    /** The XML schema boolean datatype. */
    private static final String XSD_BOOLEAN = "http://www.w3.org/2001/XMLSchema#boolean";


    private RdfXml() {
    }

    /**
     * Creates a valid RDF/XML document, with given namespaces declared on the {@code rdf:RDF} root element.
     *
     * @param prefixes The list of namespace prefixes to declare on the {@code rdf:RDF} root element. They must be known by
     *                 this helper.
     * @return The RDF document, with an {@code rdf:RDF} root element without any child.
     * @throws IOException If the document could not be created.
     */
    public static Document newDocument(String... prefixes) throws IOException {
        try {
            var dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            var doc = dbf.newDocumentBuilder().newDocument();
            var root = doc.createElementNS(NS_RDF, "rdf:RDF");
            root.setAttributeNS(NS_XMLNS, "xmlns:rdf", NS_RDF);
            for (var prefix : prefixes) {
                root.setAttributeNS(NS_XMLNS, "xmlns:" + prefix, namespaceOf(prefix));
            }
            doc.appendChild(root);
            return doc;
        } catch (ParserConfigurationException e) {
            throw new IOException("Failed to create an RDF/XML document", e);
        }
    }

    /**
     * Creates a child element to the provided parent element.
     *
     * @param parent The element to create a child element to.
     * @param qName  The qualified name of the child element to create.
     * @return The new child element. It is initially empty.
     * @throws IllegalArgumentException If the provided qualified name has no known namespace prefix.
     */
    public static Element property(Element parent, String qName) {
        var el = parent.getOwnerDocument().createElementNS(namespaceOfQName(qName), qName);
        parent.appendChild(el);
        return el;
    }

    /**
     * Creates a {@code rdf:Description} element to the provided parent.
     *
     * @param parent The element to create the {@code rdf:Description} to.
     * @param about  The URI of the described element (set on the {@code rdf:about} attribute), the URL of the described item.
     *               May be {@code null} or empty and, if so, the {@code rdf:about} attribute is not set.
     * @return The new {@code rdf:Description} element. It is initially empty.
     */
    public static Element describe(Element parent, String about) {
        var el = parent.getOwnerDocument().createElementNS(NS_RDF, "rdf:Description");
        if (!Strings.isEmpty(about)) {
            el.setAttributeNS(NS_RDF, "rdf:about", about);
        }
        parent.appendChild(el);
        return el;
    }

    /**
     * Creates a {@code rdf:Description} element to the provided parent, without {@code rdf:about} attribute.
     *
     * @param parent The element to create the {@code rdf:Description} to.
     * @return The new {@code rdf:Description} element. It is initially empty.
     * @see #describe(Element, String)
     */
    public static Element describe(Element parent) {
        return describe(parent, null);
    }

    /**
     * Creates a property element as a literal child of the provided parent element.
     *
     * @param parent The element to create the property element to.
     * @param qName  The qualified name of the property element to create.
     * @param value  The literal value of the property. It is set as the literal XML text content.
     * @throws IllegalArgumentException If the provided qualified name has no known namespace prefix.
     */
    public static void literal(Element parent, String qName, String value) {
        var el = property(parent, qName);
        el.setTextContent(Strings.isEmpty(value) ? "" : value);
    }

    /**
     * Creates a boolean property element as a literal child of the provided parent element. This literal has a boolean
     * datatype.
     *
     * @param parent The element to create the property element to.
     * @param qName  The qualified name of the property element to create.
     * @param value  The literal value of the property. It is set as the literal XML text content.
     * @throws IllegalArgumentException If the provided qualified name has no known namespace prefix.
     */
    public static void booleanLiteral(Element parent, String qName, boolean value) {
        var el = property(parent, qName);
        el.setAttributeNS(NS_RDF, "rdf:datatype", XSD_BOOLEAN);
        el.setTextContent(Boolean.toString(value));
    }

    /**
     * Creates a property element as a resource child of the provided parent element.
     *
     * @param parent The element to create the property element to.
     * @param qName  The qualified name of the property element to create.
     * @param uri    The URI of the property. It must not be null nor empty.
     * @throws IllegalArgumentException If the provided qualified name has no known namespace prefix.
     */
    public static void resource(Element parent, String qName, String uri) {
        Strings.requireNonEmpty(uri, "uri cannot be null");
        var el = property(parent, qName);
        el.setAttributeNS(NS_RDF, "rdf:resource", uri);
    }

    /**
     * Sets the type of the provided element as a {@code rdf:type}.
     * <p>
     * In the RDF/XML format, this is simply a resource child with the qualified name {@code rdf:type}, configured by
     * {@link #resource(Element, String, String)}.
     *
     * @param parent  The element to create the property element to.
     * @param typeUri The URI of the type. It must not be null nor empty.
     */
    public static void type(Element parent, String typeUri) {
        resource(parent, "rdf:type", typeUri);
    }

    /**
     * Gets the first {@code rdf:Description} child element of the provided property element.
     *
     * @param propertyElement The property element to get the description child of.
     * @return The description of the provided property element. It may be empty.
     */
    public static Optional<Element> description(Element propertyElement) {
        return Xmls.findFirstChildElement(propertyElement, NS_RDF, "Description");
    }

    /**
     * Gets the URI of a description (via {@code rdf:about}).
     *
     * @param description The description element to get the {@code rdf:about} of.
     * @return The URI of the provided description. It may be empty.
     */
    public static Optional<String> about(Element description) {
        return Optional.of(description.getAttributeNS(NS_RDF, "about")).filter(Strings::nonEmpty);
    }

    /**
     * Gets the resource URI of a child element.
     * <p>
     * It returns its {@code rdf:resource} attribute value and never the child text content. The namespace prefix of the
     * provided qualified name must be known by this helper.
     *
     * @param parent The element to get the resource of the named child of.
     * @param qName  The qualified name of the child element to get the resource of.
     * @return The resource URI of the provided child element. It may be empty.
     * @throws IllegalArgumentException If the provided qualified name has no known namespace prefix.
     */
    public static Optional<String> resourceOf(Element parent, String qName) {
        return Xmls.findFirstChildElement(parent, namespaceOfQName(qName), localNameOf(qName)) //
           .map(e -> e.getAttributeNS(NS_RDF, "resource")) //
           .filter(Strings::nonEmpty);
    }

    // PRIVATE

    private static String namespaceOfQName(String qName) {
        int colon = qName.indexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("not a qualified name: " + qName);
        }
        return namespaceOf(qName.substring(0, colon));
    }

    private static String localNameOf(String qName) {
        return qName.substring(qName.indexOf(':') + 1);
    }

    private static String namespaceOf(String prefix) {
        var ns = NAMESPACES_BY_PREFIX.get(prefix);
        if (ns == null) {
            throw new IllegalArgumentException("unknown namespace prefix: " + prefix);
        }
        return ns;
    }
}
