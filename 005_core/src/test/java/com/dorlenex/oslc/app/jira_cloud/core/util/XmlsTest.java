/*
 * Tests the namespace-aware DOM helpers in Xmls on a small OSLC RDF/XML page, plus a round trip
 * through a document built with RdfXml and the escaping of hand-written element lines. Lookups go
 * by namespace URI and local name, so a second prefix bound to the same URI still matches. An
 * empty text value counts as absent.
 */
package com.dorlenex.oslc.app.jira_cloud.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.app.jira_cloud.core.util.rdf.RdfXml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XmlsTest {

    private static final String OSLC = "http://open-services.net/ns/core#";
    private static final String DCTERMS = "http://purl.org/dc/terms/";

    /**
     * The OSLC core namespace is bound to both oslc and o2, and the first nextPage has no
     * rdf:resource, so the lookups below must skip that element and match the o2 one by its URI.
     */
    private static final String PAGE = """
            <rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#" xmlns:oslc="http://open-services.net/ns/core#"
                     xmlns:dcterms="http://purl.org/dc/terms/" xmlns:o2="http://open-services.net/ns/core#">
              <oslc:ResponseInfo rdf:about="https://elm/q?page=1">
                <dcterms:title>  Page 1 </dcterms:title>
                <oslc:nextPage/>
                <o2:nextPage rdf:resource="https://elm/q?page=2"/>
              </oslc:ResponseInfo>
              <oslc:serviceProvider rdf:resource="https://elm/sp/1"/>
              <dcterms:title></dcterms:title>
            </rdf:RDF>""";

    @Test
    void findsElementsByNamespaceAndLocalName() throws IOException {
        Document doc = Xmls.parseXml(new ByteArrayInputStream(PAGE.getBytes(StandardCharsets.UTF_8)), "https://elm/q");
        Element root = doc.getDocumentElement();
        // The attribute finder moves past the first nextPage, which lacks rdf:resource, and
        // returns the value from the second.
        assertEquals(Optional.of("https://elm/q?page=2"),
                Xmls.findFirstDescendantAttributeValue(root, OSLC, "nextPage", RdfXml.NS_RDF, "resource"));
        // The title inside ResponseInfo comes first in document order, and its surrounding spaces
        // are trimmed.
        assertEquals(Optional.of("Page 1"), Xmls.findFirstDescendantTextContent(root, DCTERMS, "title"));
        // Only the root's direct child title counts here, and its empty text gives an empty
        // Optional.
        assertEquals(Optional.empty(), Xmls.findFirstChildTextContent(root, DCTERMS, "title"));
        Element info = Xmls.findFirstChildElement(root, OSLC, "ResponseInfo").orElseThrow();
        assertEquals(2, Xmls.findChildElements(info, OSLC, "nextPage").size());
        List<Element> providers = new ArrayList<>();
        Xmls.collectElements(doc, OSLC, "serviceProvider", providers);
        // collectElements appends to the given list; the discovery namespace matches nothing, so
        // the count stays at 1.
        Xmls.collectElements(doc, "http://open-services.net/xmlns/discovery/1.0/", "serviceProvider", providers);
        assertEquals(1, providers.size());
    }

    @Test
    void serializesWhatItParses() throws IOException {
        Document doc = RdfXml.newDocument("dcterms");
        RdfXml.literal(RdfXml.describe(doc.getDocumentElement(), "https://x/1"), "dcterms:title", "A & <B>");
        // The output of serializeXml is parsed again, so the escaping of & and < must survive the
        // round trip.
        Document back = Xmls.parseXml(Xmls.serializeXml(doc), "https://x/1");
        assertEquals(Optional.of("A & <B>"), Xmls.findFirstDescendantTextContent(back.getDocumentElement(), DCTERMS, "title"));
        // Mismatched tags surface as an IOException.
        assertThrows(IOException.class, () -> Xmls.parseXml("<a><b></a>", "https://x/bad"));
    }

    @Test
    void appendsEscapedElementLine() {
        StringBuilder xml = new StringBuilder();
        Xmls.appendElement(xml, "  ", "title", "R&D <\"x\">");
        Xmls.appendElement(xml, "  ", "domain", null);
        // Each line is the indent, the escaped element and a newline; a null value writes an empty
        // element.
        assertEquals("  <title>R&amp;D &lt;&quot;x&quot;&gt;</title>\n  <domain></domain>\n", xml.toString());
        assertTrue(xml.indexOf("<title>") > 0);
    }
}
