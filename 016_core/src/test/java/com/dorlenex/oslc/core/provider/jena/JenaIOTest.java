/*
 * Checks that a model survives a write and read through JenaIO and that malformed input fails. The
 * first test reads Turtle with an explicit language, writes it with no language and expects
 * RDF/XML with an XML declaration. It then reads that text back with no language, so it relies on
 * an empty language working on both sides.
 */
package com.dorlenex.oslc.core.provider.jena;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.core.rdf.Model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class JenaIOTest {

    /**
     * The accented literal, the angle brackets inside it and the blank node make the RDF/XML
     * writer escape text and handle anonymous nodes.
     */
    private static final String TURTLE = """
            @prefix dcterms: <http://purl.org/dc/terms/> .
            <http://example.com/r/1> dcterms:title "Réservé <1>" ;
                dcterms:relation [ dcterms:identifier "7" ] .
            """;

    private static Model read(String content, Optional<String> lang) {
        return JenaIO.read(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), lang);
    }

    @Test
    void writesRdfXmlWithADeclarationThatReadsBackTheSameModel() {
        Model model = read(TURTLE, Optional.of("TURTLE"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JenaIO.write(model, out, Optional.empty());
        String rdfXml = out.toString(StandardCharsets.UTF_8);

        assertTrue(rdfXml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"), rdfXml);
        // Isomorphism rather than equality, because the blank node gets a new identity on each
        // read.
        assertTrue(model.isIsomorphicWith(read(rdfXml, Optional.empty())));
    }

    @Test
    void failsOnMalformedContent() {
        assertThrows(RuntimeException.class, () -> read("<http://example.com/r/1> <http://purl.org/dc/terms/title> .", Optional.of("TURTLE")));
    }

}
