/*
 * Shared plumbing of the stand-ins (ELM, Polarion): RDF/XML writing of their answers and reading of what clients PUT.
 */
package com.dorlenex.oslc.stub.server;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An RDF/XML document being written: elements are named by their full property URI, and the root declares the
 * namespaces used, under their usual prefixes where known. {@link #describedIn(String, String)} reads one a client
 * sends.
 */
public final class Rdf {

    private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    private static final Map<String, String> KNOWN = new LinkedHashMap<>();

    static {
        KNOWN.put("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf");
        KNOWN.put("http://www.w3.org/2000/01/rdf-schema#", "rdfs");
        KNOWN.put("http://purl.org/dc/terms/", "dcterms");
        KNOWN.put("http://open-services.net/ns/core#", "oslc");
        KNOWN.put("http://open-services.net/ns/cm#", "oslc_cm");
        KNOWN.put("http://open-services.net/ns/rm#", "oslc_rm");
        KNOWN.put("http://open-services.net/ns/qm#", "oslc_qm");
        KNOWN.put("http://open-services.net/ns/am#", "oslc_am");
        KNOWN.put("http://open-services.net/ns/config#", "oslc_config");
        KNOWN.put("http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/", "rtc_cm");
        KNOWN.put("http://jazz.net/xmlns/prod/jazz/process/1.0/", "jp");
        KNOWN.put("http://open-services.net/xmlns/discovery/1.0/", "oslc_disc");
        KNOWN.put("http://open-services.net/xmlns/cm/1.0/", "oslc_cm1");
        KNOWN.put("http://open-services.net/xmlns/rm/1.0/", "oslc_rm1");
        KNOWN.put("http://open-services.net/xmlns/qm/1.0/", "oslc_qm1");
        KNOWN.put("http://jazz.net/ns/globalconfig#", "gc");
    }

    private final Map<String, String> used = new LinkedHashMap<>();
    private final StringBuilder body = new StringBuilder();
    private final String root;

    /** A document whose root element is {@code rdf:RDF}. */
    public Rdf() {
        this("http://www.w3.org/1999/02/22-rdf-syntax-ns#RDF");
    }

    /** A document with another root element. */
    public Rdf(String rootUri) {
        this.root = qname(rootUri);
        qname("http://www.w3.org/1999/02/22-rdf-syntax-ns#about");
    }

    /** The prefixed name of a property URI, declaring its namespace. */
    String qname(String uri) {
        int cut = Math.max(uri.lastIndexOf('#'), uri.lastIndexOf('/')) + 1;
        String ns = uri.substring(0, cut);
        String prefix = used.computeIfAbsent(ns, n -> KNOWN.getOrDefault(n, "ns" + used.size()));
        return prefix + ":" + uri.substring(cut);
    }

    /** Opens an element, with an {@code rdf:about} when one is given. */
    public Rdf open(String uri, String about) {
        body.append('<').append(qname(uri));
        if (about != null) {
            body.append(" rdf:about=\"").append(Http.xml(about)).append('"');
        }
        body.append(">\n");
        return this;
    }

    public Rdf close(String uri) {
        body.append("</").append(qname(uri)).append(">\n");
        return this;
    }

    /** A resource property: {@code <p rdf:resource="..."/>}. */
    public Rdf resource(String uri, String value) {
        body.append('<').append(qname(uri)).append(" rdf:resource=\"").append(Http.xml(value)).append("\"/>\n");
        return this;
    }

    /** A literal property. */
    public Rdf literal(String uri, String value) {
        String name = qname(uri);
        body.append('<').append(name).append('>').append(Http.xml(value)).append("</").append(name).append(">\n");
        return this;
    }

    @Override
    public String toString() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<").append(root);
        used.forEach((ns, prefix) -> xml.append("\n    xmlns:").append(prefix).append("=\"").append(ns).append('"'));
        return xml.append(">\n").append(body).append("</").append(root).append(">\n").toString();
    }

    /**
     * The element of an RDF/XML document that describes a resource ({@code rdf:about} it).
     *
     * @throws IllegalArgumentException when the text is not XML or does not describe the resource.
     */
    public static Element describedIn(String xml, String url) {
        return describedIn(parse(xml), url);
    }

    private static Document parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Not an RDF/XML document: " + e.getMessage(), e);
        }
    }

    private static Element describedIn(Document doc, String url) {
        NodeList all = doc.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (url.equals(e.getAttributeNS(RDF, "about"))) {
                return e;
            }
        }
        throw new IllegalArgumentException("The document does not describe " + url);
    }
}
