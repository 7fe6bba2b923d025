package com.dorlenex.oslc.domain.cm.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.util.OslcStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.junit.jupiter.api.Test;

/**
 * A change request as the brokers publish it: state flags and link properties written as OSLC CM RDF and read back.
 */
class ChangeRequestTest {

	@Test
	void changeRequestRoundTripsThroughRdfXml() throws IOException {
		URI requirement = URI.create("http://rm.example/rm/resources/R1");
		ChangeRequest changeRequest = new ChangeRequest(URI.create("http://broker.example/cm/change-request/10001"));
		changeRequest.setIdentifier("10001");
		changeRequest.setTitle("Crash on save");
		changeRequest.setStatus("In Progress");
		changeRequest.setInProgress(true);
		changeRequest.setClosed(false);
		changeRequest.setCloseDate(new Date(1_700_000_000_000L));
		changeRequest.addImplementsRequirement(new Link(requirement, "R1"));

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		OslcStreams.toStream(changeRequest, OslcMediaType.APPLICATION_RDF_XML_TYPE).write(output);
		String rdfXml = output.toString(StandardCharsets.UTF_8);
		// the Java name inProgress is published under the OSLC local name inprogress
		assertTrue(rdfXml.contains("inprogress"), rdfXml);

		ChangeRequest read = OslcStreams.toEntity(ChangeRequest.class, new ByteArrayInputStream(output.toByteArray()),
				OslcMediaType.APPLICATION_RDF_XML_TYPE);

		assertEquals(changeRequest.getAbout(), read.getAbout());
		assertEquals("Crash on save", read.getTitle());
		assertEquals("In Progress", read.getStatus());
		assertEquals(Boolean.TRUE, read.getInProgress());
		assertEquals(Boolean.FALSE, read.getClosed());
		assertEquals(changeRequest.getCloseDate(), read.getCloseDate());
		assertArrayEquals(new URI[] { requirement },
				ResourceProperties.getLinks(read, OslcCm.PROPERTY_IMPLEMENTS_REQUIREMENT).stream().map(Link::getValue).toArray());
	}
}
