package com.dorlenex.oslc.domain.cm.model;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.core.util.OslcStreams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.junit.jupiter.api.Test;

/**
 * A change request as the brokers publish it: its state flag under the OSLC CM name.
 */
class ChangeRequestTest {

	@Test
	void inProgressIsPublishedAsInprogress() throws IOException {
		ChangeRequest changeRequest = new ChangeRequest(URI.create("http://broker.example/cm/change-request/10001"));
		changeRequest.setInProgress(true);

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		OslcStreams.toStream(changeRequest, OslcMediaType.TEXT_TURTLE_TYPE).write(output);
		String turtle = output.toString(StandardCharsets.UTF_8);
		// the Java name inProgress is published under the OSLC local name inprogress
		assertTrue(turtle.matches("(?s).*oslc_cm:inprogress\\s+true.*"), turtle);
	}
}
