/*
 * Drives AddLink, RemoveLink and ExecuteLinkIndexQuery against an in-process HTTP server bound to
 * the loopback address. Before calling, each test sets the links or linkIndexResponse fields. The
 * server records every request as method, If-Match and body, then answers by method: GET returns
 * the change request with ETag "1", PUT returns ETag "2" with no body, and anything else returns
 * the JSON link index response. Assertions then inspect the recorded requests in arrival order.
 * The shared ResourceLinksCache singleton is cleared after each test, so links added or removed in
 * the cache do not leak between tests.
 */
package com.dorlenex.oslc.core.process.links.requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociations;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.Friends;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.process.internal.cache.ResourceLinksCache;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.links.model.LinkIndexQuery;
import com.dorlenex.oslc.domain.config.model.OslcConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.vocabulary.DCTerms;
import org.apache.jena.vocabulary.RDF;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Link add/remove (GET the source model, edit it, PUT it back with If-Match) and link index queries, against a local
 * HTTP server.
 */
class LinkRequestsTest {

	/**
	 * Change management link properties; IMPLEMENTS and AFFECTS are also the two link types the
	 * link index query is expected to ask for.
	 */
	private static final URI RELATED = URI.create("http://open-services.net/ns/cm#relatedChangeRequest");
	private static final URI IMPLEMENTS = URI.create("http://open-services.net/ns/cm#implementsRequirement");
	private static final URI AFFECTS = URI.create("http://open-services.net/ns/cm#affectsRequirement");

	/** Requests received: method, If-Match header, body. */
	private final List<String[]> requests = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private URI base;
	private URI source;
	private URI target;
	/**
	 * Extra RDF/XML property elements spliced into the change request served on GET; empty means
	 * the source holds no links.
	 */
	private String links = "";
	/**
	 * Body returned for any request that is neither GET nor PUT; it must be set before such a
	 * request, since handle calls getBytes on it.
	 */
	private String linkIndexResponse;

	@BeforeEach
	void start() throws IOException {
		// Port 0 lets the system pick a free port and backlog 0 takes the system default; the
		// actual port is read back after start.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ccm/", this::handle);
		server.start();
		// Every URI the tests use is resolved against this base, so all of them reach the handler
		// registered under /ccm/.
		base = URI.create("http://127.0.0.1:" + server.getAddress().getPort());
		source = base.resolve("/ccm/resource/CR-1");
		target = base.resolve("/ccm/resource/CR-2");
	}

	@AfterEach
	void stop() {
		server.stop(0);
		// The links cache is a process-wide singleton; without this, links added or removed in one
		// test would show up in the next.
		ResourceLinksCache.getInstance().invalidateAll();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String method = exchange.getRequestMethod();
		// Stored as an array indexed 0 for method, 1 for If-Match (null when the header is absent)
		// and 2 for body, which the tests read by those indexes.
		requests.add(new String[] { method, exchange.getRequestHeaders().getFirst("If-Match"), body });
		String response;
		if ("GET".equals(method)) {
			exchange.getResponseHeaders().add("Content-Type", "application/rdf+xml");
			exchange.getResponseHeaders().add("ETag", "\"1\"");
			// The served change request always names its service provider, and the links field is
			// inserted as its last properties.
			response = "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
					+ " xmlns:oslc='http://open-services.net/ns/core#' xmlns:oslc_cm='http://open-services.net/ns/cm#'>"
					+ "<oslc_cm:ChangeRequest rdf:about='" + source + "'>"
					+ "<oslc:serviceProvider rdf:resource='" + base.resolve("/ccm/provider") + "'/>" + links
					+ "</oslc_cm:ChangeRequest></rdf:RDF>";
		} else if ("PUT".equals(method)) {
			// A new ETag after the update, which the returned response of AddLink is expected to
			// carry.
			exchange.getResponseHeaders().add("ETag", "\"2\"");
			response = "";
		} else {
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			response = linkIndexResponse;
		}
		byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
		// Length -1 tells HttpServer there is no body, which is how the empty PUT answer goes out;
		// 0 would mean chunked encoding instead.
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private OslcClient client() {
		// A new unauthenticated client per call; the local server checks no credentials.
		return OslcClients.unauthenticated().create();
	}

	private static Model parse(String rdfXml) {
		// Parses a recorded PUT body so the tests check triples rather than serialized text.
		return ModelFactory.createDefaultModel().read(new StringReader(rdfXml), null, "RDF/XML");
	}

	@Test
	void addLinkPutsTheEditedModelWithTheETagOfTheRead() {
		ResourceResponse<Void> response = new AddLink(client(), new DirectedLink(RELATED, source, new Link(target, "CR 2"))).call();

		// One GET to read the source and one PUT to write it back, in that order.
		assertEquals(2, requests.size());
		String[] put = requests.get(1);
		assertEquals("PUT", put[0]);
		// The PUT carries the ETag of the GET as If-Match.
		assertEquals("\"1\"", put[1]);
		Model model = parse(put[2]);
		assertTrue(model.contains(model.createResource(source.toString()), model.createProperty(RELATED.toString()),
				model.createResource(target.toString())));
		// the label travels on the reified link statement
		assertEquals("CR 2", model.listSubjectsWithProperty(RDF.predicate, model.createProperty(RELATED.toString())).next()
				.getProperty(DCTerms.title).getString());
		// The returned ETag is the one from the PUT, not from the GET.
		assertEquals("\"2\"", response.getETag());
		// the target's link cache knows the new link until the link index reports it
		assertEquals(1, ResourceLinksCache.getInstance().getLinks(target).getAddedLinks().size());
	}

	@Test
	void addLinkAlreadyStoredSendsNoUpdate() {
		// The source already holds the link before AddLink runs.
		links = "<oslc_cm:relatedChangeRequest rdf:resource='" + target + "'/>";

		new AddLink(client(), new DirectedLink(RELATED, source, new Link(target))).call();

		// Only a GET was made: an unchanged model is not written back.
		assertEquals(List.of("GET"), requests.stream().map(r -> r[0]).toList());
	}

	@Test
	void removeLinkPutsTheModelWithoutTheLink() {
		links = "<oslc_cm:relatedChangeRequest rdf:resource='" + target + "'/>";

		new RemoveLink(client(), new DirectedLink(RELATED, source, new Link(target))).call();

		String[] put = requests.get(1);
		assertEquals("PUT", put[0]);
		assertEquals("\"1\"", put[1]);
		Model model = parse(put[2]);
		// No statement uses the link property any more, while the source keeps its other
		// statements such as its type and service provider.
		assertFalse(model.contains(null, model.createProperty(RELATED.toString())));
		assertTrue(model.contains(model.createResource(source.toString()), null));
	}

	@Test
	void linkIndexQueryAsksTheFriendForItsLinkTypesAndMergesTheLinksCache() {
		URI requirement = URI.create("http://rm.example/rm/resources/R1");
		URI gc = URI.create("http://gc.example/gc/configuration/1");
		// The friend's root services sit on the local server; the key and secret are not checked
		// there.
		Friend friend = Friends.createFriend("EWM", base.resolve("/ccm/rootservices"), "key", "secret");
		ServiceProvider provider = new ServiceProvider();
		provider.setAbout(base.resolve("/ccm/oslc/contexts/_p1/workitems/services.xml"));
		ProjectAreaAssociations associations = new ProjectAreaAssociations();
		// A single association, whose provider lives on the same local server as the friend's root
		// services, so exactly one query is expected.
		associations.addAssociation(new ProjectAreaAssociation("implemented-by", provider));

		// Inputs are the friends, the associations, the requirement as target, its resource type
		// and the global configuration.
		Collection<LinkIndexQuery> queries = LinkIndexQuery.create(List.of(friend), associations, requirement,
				URI.create("http://open-services.net/ns/rm#Requirement"), gc);

		assertEquals(1, queries.size());
		LinkIndexQuery query = queries.iterator().next();
		// the change management side holds the outgoing links towards the requirement
		assertEquals(Set.of(IMPLEMENTS, AFFECTS), new HashSet<>(query.getLinkTypes()));
		assertEquals(friend.getRootServices(), query.getRootServices().getValue());

		// a link removed here but still reported by the index is dropped, flagged as a partial result
		URI other = base.resolve("/ccm/resource/CR-9");
		// The cache is keyed by the requirement URI with the configuration context added, the same
		// key the query result is merged against.
		ResourceLinksCache.getInstance().getLinks(OslcConfig.addContext(requirement, gc))
				.linkRemoved(new DirectedLink(AFFECTS, other, new Link(requirement)), List.of());
		// Three links: CR-1 implements R1 is kept, CR-9 affects R1 is dropped because of the
		// cached removal, and CR-1 implements R2 is for another target, so one link remains.
		linkIndexResponse = "{\"links\":["
				+ "{\"sourceURL\":\"" + source + "\",\"linkType\":\"" + IMPLEMENTS + "\",\"targetURL\":\"" + requirement + "\"},"
				+ "{\"sourceURL\":\"" + other + "\",\"linkType\":\"" + AFFECTS + "\",\"targetURL\":\"" + requirement + "\"},"
				+ "{\"sourceURL\":\"" + source + "\",\"linkType\":\"" + IMPLEMENTS + "\",\"targetURL\":\"http://rm.example/rm/resources/R2\"}]}";

		ResourceResponse<Collection<DirectedLink>> response = new ExecuteLinkIndexQuery(client(), base.resolve("/ccm/linkindex"), query).call();

		// The query goes out as a POST, which the handler answers with linkIndexResponse.
		assertEquals("POST", requests.get(0)[0]);
		JsonObject posted = Json.createReader(new StringReader(requests.get(0)[2])).readObject();
		// The posted JSON names the requirement as the only target, both link types and the global
		// configuration.
		assertEquals(List.of(requirement.toString()), posted.getJsonArray("targetURLs").getValuesAs(JsonString::getString));
		assertEquals(Set.of(IMPLEMENTS.toString(), AFFECTS.toString()),
				new HashSet<>(posted.getJsonArray("linkTypes").getValuesAs(JsonString::getString)));
		assertEquals(gc.toString(), posted.getString("gcURL"));
		assertEquals(1, response.getEntity().size());
		DirectedLink link = response.getEntity().iterator().next();
		assertEquals(source, link.getSource());
		assertEquals(IMPLEMENTS, link.getPropertyDefinition());
		assertEquals("true", response.getHeaders().getFirst("X-com-dorlenex-partial-result"));
	}
}
