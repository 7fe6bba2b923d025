/*
 * Tests the message body readers in Trs.Readers against small Turtle and RDF/XML documents. Each
 * reader is fetched from its supplier and fed the document through readFrom, as a JAX-RS runtime
 * would do. The cases cover a tracked resource set with an inline change log, a paginated base
 * whose members and next page come from several subjects, a document lacking the expected
 * resource, and refused types and media types.
 */
package com.dorlenex.oslc.core.trs.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.ext.MessageBodyReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.lyo.core.trs.ChangeEvent;
import org.eclipse.lyo.core.trs.ChangeLog;
import org.eclipse.lyo.core.trs.Creation;
import org.eclipse.lyo.core.trs.Deletion;
import org.eclipse.lyo.core.trs.Modification;
import org.eclipse.lyo.core.trs.TrackedResourceSet;
import org.junit.jupiter.api.Test;

class TrsReadersTest {

  private static final MediaType TURTLE = new MediaType("text", "turtle");
  private static final MediaType RDF_XML = new MediaType("application", "rdf+xml");

  /**
   * The unchecked cast lets a Class<?> reach readFrom, which wants a Class<Object>. The readers
   * here are called with null annotations and headers, and the body is encoded as UTF-8.
   */
  private static Object read(Supplier<MessageBodyReader<Object>> reader, Class<?> type, MediaType mediaType, String document) throws IOException {
    @SuppressWarnings("unchecked")
    Class<Object> objectType = (Class<Object>) type;
    return reader.get().readFrom(objectType, type, null, mediaType, null, new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  void trackedResourceSetIsReadWithItsInlineChangeLog() throws IOException {
    String turtle = """
        @prefix trs: <http://open-services.net/ns/core/trs#> .
        <http://host/trs> a trs:TrackedResourceSet ;
          trs:base <http://host/trs/base> ;
          trs:changeLog [ a trs:ChangeLog ;
            trs:previous <http://host/trs/changelog/2> ;
            trs:change <http://host/ev/3>, <http://host/ev/2>, <http://host/ev/1>, <http://host/ev/unknown> ] .
        <http://host/ev/3> a trs:Deletion ; trs:changed <http://host/r/1> ; trs:order 3 .
        <http://host/ev/2> a trs:Modification ; trs:changed <http://host/r/1> ; trs:order 2 .
        <http://host/ev/1> a trs:Creation ; trs:changed <http://host/r/1> ; trs:order 1 .
        <http://host/ev/unknown> trs:changed <http://host/r/2> .
        """;
    TrackedResourceSet trs = (TrackedResourceSet) read(Trs.Readers.TRACKED_RESOURCE_SET, TrackedResourceSet.class, TURTLE, turtle);

    assertEquals(URI.create("http://host/trs"), trs.getAbout());
    assertEquals(URI.create("http://host/trs/base"), trs.getBase());
    ChangeLog changeLog = trs.getChangeLog();
    assertEquals(URI.create("http://host/trs/changelog/2"), changeLog.getPrevious());
    // The events are sorted by trs:order so the test does not rely on the order of the change
    // list. The untyped ev/unknown entry is left out, which is why four listed changes give three
    // events.
    List<ChangeEvent> events = changeLog.getChange().stream().sorted(Comparator.comparingInt(Trs::getOrder)).toList();
    assertEquals(3, events.size());
    assertInstanceOf(Creation.class, events.get(0));
    assertInstanceOf(Modification.class, events.get(1));
    assertInstanceOf(Deletion.class, events.get(2));
    // After sorting, index 0 holds the order-1 event, which is the Creation ev/1.
    assertEquals(URI.create("http://host/ev/1"), events.get(0).getAbout());
    assertEquals(URI.create("http://host/r/1"), events.get(0).getChanged());
  }

  @Test
  void basePageIsReadWithMembersOfItsMemberRelationAndTheNextPageFoundAnywhere() throws IOException {
    String rdfXml = """
        <rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#" xmlns:ldp="http://www.w3.org/ns/ldp#"
            xmlns:rdfs="http://www.w3.org/2000/01/rdf-schema#" xmlns:trs="http://open-services.net/ns/core/trs#">
          <ldp:DirectContainer rdf:about="http://host/trs/base">
            <ldp:hasMemberRelation rdf:resource="http://example.com/ns#tracks"/>
            <trs:cutoffEvent rdf:resource="http://host/ev/7"/>
            <tracks xmlns="http://example.com/ns#" rdf:resource="http://host/r/1"/>
            <rdfs:member rdf:resource="http://host/r/2"/>
            <ldp:member rdf:resource="http://host/r/3"/>
          </ldp:DirectContainer>
          <ldp:Page rdf:about="http://host/trs/base?page=1">
            <ldp:nextPage rdf:resource="http://host/trs/base?page=2"/>
          </ldp:Page>
        </rdf:RDF>
        """;
    PaginatedBase base = (PaginatedBase) read(Trs.Readers.PAGINATED_BASE, PaginatedBase.class, RDF_XML, rdfXml);

    assertEquals(URI.create("http://host/trs/base"), base.getAbout());
    assertEquals(URI.create("http://host/ev/7"), base.getCutoffEvent());
    // The next page is stated on the ?page=1 subject, not on the base, so the reader has to find
    // ldp:nextPage outside the base resource.
    assertEquals(URI.create("http://host/trs/base?page=2"), base.getNextPageURI());
    // r/1 arrives through the declared member relation tracks and r/2 through rdfs:member, while
    // r/3 under ldp:member is not counted. Sorting makes the comparison independent of set order.
    assertEquals(List.of(URI.create("http://host/r/1"), URI.create("http://host/r/2")),
        base.getMembers().stream().sorted().toList());
  }

  @Test
  void documentWithoutTheExpectedResourceGivesNull() throws IOException {
    // The only triple is not a trs:ChangeLog, so the reader returns null instead of throwing.
    assertNull(read(Trs.Readers.CHANGE_LOG, ChangeLog.class, TURTLE, "<http://host/a> <http://host/b> <http://host/c> ."));
  }

  @Test
  void otherTypesAndMediaTypesAreRefused() {
    MessageBodyReader<Object> reader = Trs.Readers.CHANGE_LOG.get();
    // A reader answers isReadable only for its own type. Calling readFrom with another type throws
    // IllegalStateException, and a JSON media type throws IllegalArgumentException.
    assertFalse(reader.isReadable(TrackedResourceSet.class, TrackedResourceSet.class, null, TURTLE));
    assertThrows(IllegalStateException.class, () -> read(Trs.Readers.CHANGE_LOG, TrackedResourceSet.class, TURTLE, ""));
    assertThrows(IllegalArgumentException.class, () -> read(Trs.Readers.CHANGE_LOG, ChangeLog.class, MediaType.APPLICATION_JSON_TYPE, "{}"));
  }
}
