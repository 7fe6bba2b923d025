/*
 * Stand-in for Siemens Polarion ALM: RDF/XML writing of the stand-in's answers.
 */
package com.dorlenex.oslc.stub.polarion;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An RDF/XML document being written: elements are named by their full property URI, and the root declares the
 * namespaces used, under their usual prefixes where known.
 */
final class Rdf {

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
    Rdf() {
        this("http://www.w3.org/1999/02/22-rdf-syntax-ns#RDF");
    }

    /** A document with another root element. */
    Rdf(String rootUri) {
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
    Rdf open(String uri, String about) {
        body.append('<').append(qname(uri));
        if (about != null) {
            body.append(" rdf:about=\"").append(Http.xml(about)).append('"');
        }
        body.append(">\n");
        return this;
    }

    Rdf close(String uri) {
        body.append("</").append(qname(uri)).append(">\n");
        return this;
    }

    /** A resource property: {@code <p rdf:resource="..."/>}. */
    Rdf resource(String uri, String value) {
        body.append('<').append(qname(uri)).append(" rdf:resource=\"").append(Http.xml(value)).append("\"/>\n");
        return this;
    }

    /** A literal property. */
    Rdf literal(String uri, String value) {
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
}
