/*
 * Tests the Jena-backed provider end to end. A model holding typed, XML and container values is
 * written and read back in two syntaxes, a statement is reified and found again, and a calendar is
 * formatted as a date. Each test builds its own model through JenaProvider.models(), so the tests
 * share no state.
 */
package com.dorlenex.oslc.core.rdf.jena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.core.rdf.Container;
import com.dorlenex.oslc.core.rdf.Literal;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Property;
import com.dorlenex.oslc.core.rdf.RDFNode;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class JenaProviderTest {

  private static final String DCTERMS = "http://purl.org/dc/terms/";

  /**
   * Writes the model into memory with the writer for lang and parses those bytes into a fresh
   * model with the reader for the same lang, so a loss in either direction shows up in the checks
   * that follow.
   */
  private static Model roundTrip(Model model, String lang) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    model.getWriter(lang).write(model, out, null);
    Model read = JenaProvider.models().create();
    read.getReader(lang).read(read, new ByteArrayInputStream(out.toByteArray()), "http://example.com/");
    return read;
  }

  @Test
  void modelIsWrittenAndReadBackInRdfXmlAndTurtle() {
    Model model = JenaProvider.models().create();
    model.setNsPrefix("dcterms", DCTERMS);
    Resource resource = model.createResource("http://example.com/cr/1", JenaProvider.resources().createResource("http://open-services.net/ns/cm#ChangeRequest"));
    resource.addProperty(model.createProperty(DCTERMS, "title"), "A <b>bold</b> title");
    // an XML literal that is no well-formed XML fragment: written as escaped text by the extended RDF/XML writer
    resource.addProperty(model.createProperty(DCTERMS, "description"), model.createLiteral("a < b", true));
    resource.addProperty(model.createProperty(DCTERMS, "created"), model.createTypedLiteral("2024-01-02T03:04:05Z", JenaProvider.dataTypes().XSD_DATE_TIME()));
    Container seq = model.createSeq();
    seq.add(model.createLiteral("first"));
    seq.add(model.createLiteral("second"));
    resource.addProperty(model.createProperty(DCTERMS, "subject"), seq);

    // Both syntaxes go through the same checks, and lang is passed as the assertion message so
    // that a failure names the syntax.
    for (String lang : List.of("RDF/XML", "TURTLE")) {
      Model read = roundTrip(model, lang);
      // Isomorphism compares the graphs up to blank node labels, which the check needs because the
      // Seq is a blank node and is given a new label when it is read.
      assertTrue(read.isIsomorphicWith(model), lang);
      Resource readResource = read.getResource("http://example.com/cr/1");
      assertTrue(readResource.hasProperty(JenaProvider.resources().RDF_TYPE()));
      Literal description = readResource.getProperty(read.createProperty(DCTERMS + "description")).getObject().asLiteral();
      assertEquals("a < b", description.getLexicalForm());
      assertFalse(description.isWellFormedXML());
      RDFNode subject = readResource.getProperty(read.createProperty(DCTERMS + "subject")).getObject();
      // Seq members come back in their rdf:_1, rdf:_2 order, so the list must be first and then
      // second.
      assertEquals(List.of("first", "second"), subject.asSeqMembers().mapWith(n -> n.asLiteral().getString()).toList());
      Calendar created = JenaProvider.dataTypes().getXsdDateTimeAsCalendar(
          readResource.getProperty(read.createProperty(DCTERMS + "created")).getObject().asLiteral().getValue());
      assertEquals(2024, created.get(Calendar.YEAR));
    }
  }

  @Test
  void statementsAreReifiedAndFound() {
    Model model = JenaProvider.models().create();
    Property title = model.createProperty(DCTERMS + "title");
    Statement statement = model.createStatement(model.createResource("http://example.com/r"), title, model.createLiteral("t"));
    model.add(statement);
    // The statement is in the model but has no reifier yet, so isReified starts out false.
    assertFalse(statement.isReified());
    Resource reifier = statement.createReifiedStatement();
    assertTrue(statement.isReified());
    assertTrue(reifier.canAsReifiedStatement());
    assertEquals(statement, model.listReifiedStatements().next().getStatement());
    // One reification adds exactly one node typed rdf:Statement, so a second reifier would make
    // this count differ.
    assertEquals(1, model.listSubjectsWithProperty(JenaProvider.resources().RDF_TYPE(), JenaProvider.resources().RDF_STATEMENT()).toList().size());
  }

  @Test
  void formatDateKeepsTheDateOnly() {
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    calendar.clear();
    // The calendar is cleared first so that no current time or milliseconds leak in, and only
    // 10:00 UTC on 5 March 2024 is set.
    calendar.set(2024, Calendar.MARCH, 5, 10, 0);
    assertEquals("2024-03-05", JenaProvider.dataTypes().formatDate(calendar));
  }
}
