/*
 * Round-trips resources through the registered providers: OslcStreams.toStream writes them into
 * bytes, and OslcStreams.toEntity reads those bytes back. createPerson builds a Person with
 * declared fields plus three extended properties: a string, a labelled Link and an ordered
 * SequenceList. The parameterized test checks that each media type keeps these; the link and the
 * sequence are checked only outside plain RDF/JSON. Further tests cover a Compact resource with a
 * preview, malformed input reported as a 400, a root services document read back once its type is
 * added, and a namespace prefix in Turtle.
 */
package com.dorlenex.oslc.core.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.core.internal.provider.jena.RootServicesSerializer;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.core.model.SequenceList;
import com.dorlenex.oslc.core.util.OslcStreams;

import jakarta.ws.rs.core.MediaType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.eclipse.lyo.oslc4j.core.model.Preview;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Writes and reads back OSLC resources through the providers an application registers
 * ({@link OslcProvidersRegistry#getInstances()}, used by {@link OslcStreams}).
 */
class OslcProvidersTest {

    private static final QName EXTENDED_PROPERTY = new QName("http://example.com/ns#", "team");

    private static final QName LINK_PROPERTY = new QName("http://example.com/ns#", "manager");

    private static final QName SEQUENCE_PROPERTY = new QName("http://example.com/ns#", "deputies");

    /**
     * z comes before a, out of alphabetical order, so a read that sorted the values instead of
     * keeping the sequence would fail the equality check.
     */
    private static final List<URI> DEPUTIES = List.of(URI.create("http://example.com/users/z"), URI.create("http://example.com/users/a"));

    /**
     * Collects the provider's output in memory, so the same bytes can be read back or inspected as
     * text.
     */
    private static byte[] write(Object entity, MediaType mediaType) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OslcStreams.toStream(entity, mediaType).write(out);
        return out.toByteArray();
    }

    private static Person createPerson() {
        Person person = new Person();
        person.setAbout(URI.create("http://example.com/users/jdoe"));
        person.setIdentifier("jdoe");
        person.setName("Jane Doe");
        person.setEmail("jane.doe@example.com");
        person.setPhoto(URI.create("http://example.com/users/jdoe/photo.png"));
        Resources.setExtendedProperty(person, EXTENDED_PROPERTY, "Blue");
        Resources.setExtendedProperty(person, LINK_PROPERTY, new Link(URI.create("http://example.com/users/boss"), "The Boss"));
        Resources.setExtendedProperty(person, SEQUENCE_PROPERTY, new SequenceList<>(DEPUTIES));
        return person;
    }

    @ParameterizedTest
    @ValueSource(strings = { OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.TEXT_TURTLE, OslcMediaType.APPLICATION_JSON_LD, OslcMediaType.APPLICATION_JSON,
            OslcMediaType.APPLICATION_XML })
    void writesAndReadsBackAnAnnotatedResource(String contentType) throws IOException {
        MediaType mediaType = MediaType.valueOf(contentType);
        byte[] content = write(createPerson(), mediaType);

        Person copy = OslcStreams.toEntity(Person.class, new ByteArrayInputStream(content), mediaType);

        assertEquals(URI.create("http://example.com/users/jdoe"), copy.getAbout());
        assertEquals("jdoe", copy.getIdentifier());
        assertEquals("Jane Doe", copy.getName());
        assertEquals("jane.doe@example.com", copy.getEmail());
        assertEquals(URI.create("http://example.com/users/jdoe/photo.png"), copy.getPhoto());
        assertEquals("Blue", Resources.getExtendedProperty(copy, EXTENDED_PROPERTY));
        // application/json is not compatible with application/ld+json or application/xml, so those
        // formats still run the link and sequence checks.
        if (!OslcMediaType.APPLICATION_JSON_TYPE.isCompatible(mediaType)) {
            // RDF forms keep a link label on the reified statement (Lyo's RDF/JSON leaves extended links out)
            Link manager = (Link) Resources.getExtendedProperty(copy, LINK_PROPERTY);
            assertEquals(URI.create("http://example.com/users/boss"), manager.getValue());
            assertEquals("The Boss", manager.getLabel());
            // the registry makes SequenceList stand for rdf:Seq, so the order survives
            assertEquals(new SequenceList<>(DEPUTIES), Resources.getExtendedProperty(copy, SEQUENCE_PROPERTY));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { OslcMediaType.APPLICATION_X_OSLC_COMPACT_XML, OslcMediaType.APPLICATION_X_OSLC_COMPACT_JSON })
    void writesAndReadsBackACompactResource(String contentType) throws IOException {
        Compact compact = new Compact();
        compact.setAbout(URI.create("http://example.com/issues/1"));
        compact.setTitle("Issue 1");
        // The nested preview carries a document URI and a width hint, and each is compared after
        // the round trip.
        Preview preview = new Preview();
        preview.setDocument(URI.create("http://example.com/issues/1/preview"));
        preview.setHintWidth("400px");
        compact.setSmallPreview(preview);
        MediaType mediaType = MediaType.valueOf(contentType);

        byte[] content = write(compact, mediaType);
        Compact copy = OslcStreams.toEntity(Compact.class, new ByteArrayInputStream(content), mediaType);

        assertEquals("Issue 1", copy.getTitle());
        assertNotNull(copy.getSmallPreview());
        assertEquals(URI.create("http://example.com/issues/1/preview"), copy.getSmallPreview().getDocument());
        assertEquals("400px", copy.getSmallPreview().getHintWidth());
    }

    @ParameterizedTest
    @ValueSource(strings = { OslcMediaType.APPLICATION_RDF_XML, OslcMediaType.APPLICATION_JSON })
    void rejectsAMalformedDocumentAsABadRequest(String contentType) {
        // Text that starts like RDF/XML but is broken is sent under both RDF/XML and RDF/JSON, so
        // each reader must reject it.
        byte[] content = "<rdf:RDF this is not RDF".getBytes(StandardCharsets.UTF_8);

        IOException e = assertThrows(IOException.class,
                () -> OslcStreams.toEntity(Person.class, new ByteArrayInputStream(content), MediaType.valueOf(contentType)));

        // The bad request reaches the caller as an IOException, and the check looks for the status
        // text in its message.
        assertTrue(e.getMessage().contains("HTTP 400"), e.getMessage());
    }

    @org.junit.jupiter.api.Test
    void writesARootServicesDocumentThatReadsBack() throws IOException {
        com.dorlenex.oslc.core.model.RootServices rootServices = new com.dorlenex.oslc.core.model.RootServices();
        rootServices.setAbout(URI.create("http://example.com/rootservices"));
        rootServices.setTitle("Example");
        rootServices.setCmCatalog(URI.create("http://example.com/cm/catalog"));

        byte[] content = write(rootServices, OslcMediaType.APPLICATION_RDF_XML_TYPE);
        // read as a client reads it (GetRootServices): the document leaves out its rdf:type
        String typed = RootServicesSerializer.addRootServicesTypeToContent(new String(content, StandardCharsets.UTF_8));
        com.dorlenex.oslc.core.model.RootServices copy = OslcStreams.toEntity(com.dorlenex.oslc.core.model.RootServices.class,
                new ByteArrayInputStream(typed.getBytes(StandardCharsets.UTF_8)), OslcMediaType.APPLICATION_RDF_XML_TYPE);

        assertEquals("Example", copy.getTitle());
        assertEquals(URI.create("http://example.com/cm/catalog"), copy.getCmCatalog());
    }

    @org.junit.jupiter.api.Test
    void writesTheExtendedPropertysPrefixIntoTurtle() throws IOException {
        Person person = new Person();
        person.setAbout(URI.create("http://example.com/users/jdoe"));
        // The QName carries the prefix ex, and the Turtle output is expected to use it.
        Resources.setExtendedProperty(person, new QName("http://example.com/ns#", "team", "ex"), "Blue");

        String content = new String(write(person, OslcMediaType.TEXT_TURTLE_TYPE), StandardCharsets.UTF_8);

        // (?s) lets .* cross line breaks. The pattern requires a declaration binding ex to the
        // namespace, followed later by ex:team used as a predicate.
        assertTrue(content.matches("(?s).*ex:\\s+<http://example.com/ns#>.*ex:team .*"), content);
    }

}
