/*
 * Checks that each kind of answer object survives a JSON round trip. answers supplies five
 * populated objects, and the parameterized test serializes each one with OslcStreams.toStream,
 * parses the bytes back into a JsonObject, rebuilds an entity of the same runtime class with
 * OslcStreams.toEntity, and serializes that copy again. The test passes when both JSON trees are
 * equal.
 */
package com.dorlenex.oslc.app.wc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlenex.oslc.app.wc.server.common.model.WindchillLayout;
import com.dorlenex.oslc.app.wc.server.process.model.DialogAvailability;
import com.dorlenex.oslc.app.wc.server.process.model.LinkingSettings;
import com.dorlenex.oslc.app.wc.server.process.model.TypeExclusion;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.oauth.model.Consumer;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.oslc.server.oauth.model.FriendState;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.stream.Stream;

import org.eclipse.lyo.oslc4j.core.model.OslcConstants;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Property;
import org.eclipse.lyo.oslc4j.core.model.ValueType;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The resources of the connector's JSON answers, licensed (linking settings, layouts) or not (OAuth consumers and
 * friends, their feedback), written as RDF/JSON through the providers: each reads back to the same document.
 */
class JsonAnswersTest {

    /**
     * There is one object per type, each with nested parts where the type has them: a type
     * exclusion inside the settings, a property in the layout, and a person inside the consumer.
     */
    static Stream<Object> answers() {
        TypeExclusion exclusion = new TypeExclusion();
        exclusion.setTitle("Change Request");
        exclusion.setDialogAvailability(DialogAvailability.SELECTION_ONLY);
        LinkingSettings settings = new LinkingSettings(URI.create("http://wc.example/cm/process/linkingSettings"));
        settings.setSimplifiedCreation(true);
        settings.addTypeExclusion(exclusion);
        WindchillLayout layout = new WindchillLayout(URI.create("http://wc.example/cm/layout/1"));
        layout.setSimplifiedCreation(false);
        layout.addProperty(new Property("title", Occurs.ExactlyOne, URI.create(OslcConstants.DCTERMS_NAMESPACE + "title"), ValueType.String));
        Person user = new Person();
        user.setName("Alice Martin");
        Consumer consumer = new Consumer();
        consumer.setAbout(URI.create("http://wc.example/oauth/consumer/key1"));
        consumer.setConsumerKey("key1");
        consumer.setFunctionalUser(user);
        Friend friend = new Friend();
        friend.setAbout(URI.create("http://wc.example/oauth/friend/elm"));
        // The state is stored as the enum constant's name, a plain string.
        friend.setState(FriendState.OK.name());
        return Stream.of(settings, layout, consumer, friend, Feedback.warning("At least one consumer is provisional"));
    }

    @ParameterizedTest
    @MethodSource("answers")
    void writesAndReadsBackAsJson(Object answer) throws IOException {
        // The test compares two writes instead of the two objects, so the result depends only on
        // what the writer emits.
        JsonObject json = write(answer);
        // Reading back into answer.getClass() rebuilds the exact runtime type, not a supertype.
        Object copy = OslcStreams.toEntity(answer.getClass(), new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8)),
                OslcMediaType.APPLICATION_JSON_TYPE);
        // JsonObject equality compares members as a map, so key order and whitespace are ignored,
        // but a field dropped or changed by the read shows up as a difference.
        assertEquals(json, write(copy));
    }

    private static JsonObject write(Object answer) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OslcStreams.toStream(answer, OslcMediaType.APPLICATION_JSON_TYPE).write(out);
        // This decodes as UTF-8, the same charset used when the JSON is turned into bytes.
        // readObject fails if the output is not a single JSON object.
        return Json.createReader(new StringReader(out.toString(StandardCharsets.UTF_8))).readObject();
    }
}
