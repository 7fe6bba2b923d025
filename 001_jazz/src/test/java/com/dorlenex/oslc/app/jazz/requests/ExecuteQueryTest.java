/*
 * Tests ExecuteQuery against a loopback HttpServer that each test starts on a free port. The
 * handler records every request and answers with an Atom feed of SPARQL results: a POST gets the
 * first page, holding two entries and a next link, and any other method gets the last entry. The
 * test runs the query, then follows the next page, and checks both the HTTP requests and the
 * parsed result sets.
 */
package com.dorlenex.oslc.app.jazz.requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorlenex.oslc.app.jazz.model.Query;
import com.dorlenex.oslc.app.jazz.model.QueryResult;
import com.dorlenex.oslc.app.jazz.model.QueryResultSet;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClients;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A Jazz SPARQL query (POST, Atom response) and its following page (GET of the feed's next link), against a local
 * HTTP server.
 */
class ExecuteQueryTest {

	/**
	 * Must arrive unchanged as the POST body, which the assertion on post[4] compares exactly.
	 */
	private static final String SPARQL = "SELECT ?uri ?title ?modified WHERE { ?uri <http://purl.org/dc/terms/title> ?title }";

	/** Requests received: method, URI, Content-Type, X-If-Modified-Since-XSD, body. */
	private final List<String[]> requests = new CopyOnWriteArrayList<>();
	private HttpServer server;
	/**
	 * Built from the port the server actually bound, so it is only valid after start() has run.
	 */
	private URI base;

	@BeforeEach
	void start() throws IOException {
		// Port 0 lets the operating system choose a free port, so parallel runs do not collide.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/lqe/query", this::handle);
		server.start();
		base = URI.create("http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterEach
	void stop() {
		// A delay of zero stops at once, so the next test can bind its own server.
		server.stop(0);
	}

	/**
	 * The index is also the day digit after "2024-05-0", so only 1 to 9 give a valid date;
	 * entry(2) yields 2024-05-02T10:15:30Z, as checked below.
	 */
	private static String entry(int index) {
		return "<entry><content type='application/xml'><result xmlns='http://www.w3.org/2005/sparql-results#'>"
				+ "<binding name='uri'><uri>http://rm.example/resources/" + index + "</uri></binding>"
				+ "<binding name='title'><literal>Title " + index + "</literal></binding>"
				+ "<binding name='modified'><literal datatype='http://www.w3.org/2001/XMLSchema#dateTime'>2024-05-0" + index
				+ "T10:15:30Z</literal></binding></result></content></entry>";
	}

	private void handle(HttpExchange exchange) throws IOException {
		// The handler runs on a server thread while the test reads the list, hence the
		// copy-on-write list; the body is read before any reply is sent.
		requests.add(new String[] { exchange.getRequestMethod(), exchange.getRequestURI().toString(),
				exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestHeaders().getFirst("X-If-Modified-Since-XSD"),
				new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) });
		// The method alone picks the page, so the GET for the next link receives the second page.
		boolean firstPage = "POST".equals(exchange.getRequestMethod());
		// First page: total 3, 2 per page, start 0, a relative next link and entries 1 and 2.
		// Second page: start 2, entry 3 and no next link.
		String feed = "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:opensearch='http://a9.com/-/spec/opensearch/1.1/'>"
				+ "<opensearch:totalResults>3</opensearch:totalResults><opensearch:itemsPerPage>2</opensearch:itemsPerPage>"
				+ "<opensearch:startIndex>" + (firstPage ? 0 : 2) + "</opensearch:startIndex>"
				+ (firstPage ? "<link rel='next' href='/lqe/query/page?start=2'/>" + entry(1) + entry(2) : entry(3))
				+ "</feed>";
		byte[] bytes = feed.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/atom+xml");
		// The length is the UTF-8 byte count, not the character count.
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@Test
	void queryPostsSparqlAndPagesThroughTheAtomFeed() {
		OslcClient client = OslcClients.unauthenticated().create();
		Date since = Date.from(Instant.parse("2024-01-01T12:00:00Z"));
		// pageSize(2) shows up as size=2 in the posted URI, and the modification date becomes the
		// X-If-Modified-Since-XSD header.
		Query query = Query.forContent(base.resolve("/lqe/query"), SPARQL).pageSize(2).ifModifiedSince(since).build();

		QueryResultSet first = new ExecuteQuery(client, query).call().getEntity();

		String[] post = requests.get(0);
		assertEquals("POST", post[0]);
		// The query parameter stays empty because the SPARQL travels in the body.
		assertEquals("/lqe/query?query=&size=2", post[1]);
		assertEquals("application/sparql-query", post[2]);
		// the modification date goes as an XSD date
		assertEquals("2024-01-01", post[3]);
		assertEquals(SPARQL, post[4]);
		// The totals come from the opensearch elements, not from counting entries.
		assertEquals(3, first.getTotalResults());
		assertEquals(2, first.getPageSize());
		assertEquals(2, first.getResults().size());
		// Index 1 is the second entry of the first page, built by entry(2).
		QueryResult result = first.getResults().get(1);
		assertEquals(URI.create("http://rm.example/resources/2"), result.getURI("uri"));
		assertEquals("Title 2", result.getString("title"));
		assertEquals(Date.from(Instant.parse("2024-05-02T10:15:30Z")), result.getDate("modified"));
		assertNull(first.getPreviousPage());

		// The next page comes from the feed's next link, and ExecuteQuery sends it as a GET with
		// no body.
		QueryResultSet second = new ExecuteQuery(client, first.getNextPage()).call().getEntity();

		assertEquals("GET", requests.get(1)[0]);
		assertEquals("/lqe/query/page?start=2", requests.get(1)[1]);
		assertEquals(2, second.getStartIndex());
		assertEquals(List.of("Title 3"), second.getResults().stream().map(r -> r.getString("title")).toList());
		// The second feed has no next link, so there is no further page.
		assertNull(second.getNextPage());
	}
}
