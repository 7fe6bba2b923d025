/*
 * Round-trips five domain models through RDF/JSON: models() builds one of each kind, and the
 * parameterized test writes each to JSON, reads that text back into a new instance of the same
 * class, writes the copy and compares both JSON trees. Comparing parsed JsonObject values rather
 * than strings ignores whitespace and key order, so only a lost or changed property fails the
 * check.
 */
package com.dorlenex.oslc.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.domain.am.model.ArchitectureResource;
import com.dorlenex.oslc.domain.cm.model.ChangeRequest;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.domain.qm.model.TestCase;
import com.dorlenex.oslc.domain.rm.model.Requirement;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.stream.Stream;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The domain models of 021-025 as RDF/JSON through 016's providers: each is written with the prefixes of its
 * package and reads back to the same document.
 */
class DomainModelsJsonTest {

    /**
     * The change request, test case and architecture element all link to this URI, which is also
     * the requirement fixture's subject, so the models form one consistent trace.
     */
    private static final Link REQUIREMENT = new Link(URI.create("http://rm.example/requirements/1"));

    /**
     * Each model sets at least one link or URI property besides its subject, so the round trip
     * covers resource values and not only literals.
     */
    static Stream<Object> models() {
        ChangeRequest changeRequest = new ChangeRequest(URI.create("http://cm.example/changes/1"));
        changeRequest.setStatus("In Progress");
        changeRequest.addTracksRequirement(REQUIREMENT);
        Requirement requirement = new Requirement(URI.create("http://rm.example/requirements/1"));
        requirement.addImplementedBy(new Link(changeRequest.getAbout()));
        TestCase testCase = new TestCase(URI.create("http://qm.example/tests/1"));
        testCase.addValidatesRequirement(REQUIREMENT);
        ArchitectureResource element = new ArchitectureResource(URI.create("http://am.example/elements/1"));
        element.addTraces(REQUIREMENT);
        Configuration configuration = new Configuration();
        configuration.setAbout(URI.create("http://config.example/streams/1"));
        configuration.setComponent(URI.create("http://config.example/components/1"));
        return Stream.of(changeRequest, requirement, testCase, element, configuration);
    }

    @ParameterizedTest
    @MethodSource("models")
    void writesAndReadsBackAsJson(Object model) throws IOException {
        JsonObject json = write(model);
        // The copy is parsed from the written text, so a property the writer emits but the reader
        // cannot map back makes the second write differ from the first.
        Object copy = OslcStreams.toEntity(model.getClass(), new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8)),
                OslcMediaType.APPLICATION_JSON_TYPE);
        assertEquals(json, write(copy));
    }

    /**
     * A result that is not a single JSON object makes readObject throw, failing the test before
     * any comparison.
     */
    private static JsonObject write(Object model) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OslcStreams.toStream(model, OslcMediaType.APPLICATION_JSON_TYPE).write(out);
        return Json.createReader(new StringReader(out.toString(StandardCharsets.UTF_8))).readObject();
    }
}
