/*
 * Runs the OSLC client end to end against an in-process JDK HTTP server on a loopback port. The
 * static handle method plays the server: it records each exchange in requests, then answers by
 * path and method from a small RDF/XML store kept in store and versions. Each test drives the
 * client, then inspects what the server received through lastRequest or what it stored. The server
 * is started once before all tests and stopped after them, and its counters and store are shared
 * by all tests.
 */
package com.dorlenex.oslc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.Friends;
import com.dorlenex.oslc.client.requests.DeleteResource;
import com.dorlenex.oslc.client.requests.GetResource;
import com.dorlenex.oslc.client.requests.GetRootServices;
import com.dorlenex.oslc.client.requests.GetServiceProvider;
import com.dorlenex.oslc.client.requests.GetServiceProviderCatalog;
import com.dorlenex.oslc.client.requests.PostResource;
import com.dorlenex.oslc.client.requests.PutResource;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.client.requests.UpdateResource;
import com.dorlenex.oslc.core.model.RootServices;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.ws.rs.core.Cookie;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.signature.OAuthSignatureMethod;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.eclipse.lyo.oslc4j.core.model.Publisher;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The OSLC client against a local OSLC server: a store of RDF/XML resources under Basic authentication, root services,
 * a catalog and a provider, and a two-legged OAuth protected resource.
 */
class OslcClientTest {

	/**
	 * The key and secret the server checks in isSignedByFriend; a friend signing with any other
	 * secret fails validation there.
	 */
	private static final String CONSUMER_KEY = "consumer";
	private static final String CONSUMER_SECRET = "consumer-secret";
	private static final String RDF_XML = "application/rdf+xml";

	private static HttpServer server;
	private static String base;
	/**
	 * Keyed by request path, such as "/ctx/store/1", holding the raw body last POSTed or PUT
	 * there.
	 */
	private static final Map<String, byte[]> store = new ConcurrentHashMap<>();
	/**
	 * Version counter behind the ETag of each stored path: 1 after a POST, plus one after each
	 * accepted PUT.
	 */
	private static final Map<String, Integer> versions = new ConcurrentHashMap<>();
	/**
	 * Numbers the locations handed out by POST; shared by all tests, so each created resource gets
	 * a new path.
	 */
	private static final AtomicInteger ids = new AtomicInteger();
	/**
	 * Counts only the PUTs that were stored, not those refused with 412, so a test can tell
	 * whether the client sent one.
	 */
	private static final AtomicInteger puts = new AtomicInteger();
	/**
	 * Every exchange, in arrival order; guarded by synchronizing on the list itself, in handle and
	 * in lastRequest.
	 */
	private static final List<HttpExchange> requests = new ArrayList<>();

	/**
	 * The credentials match the only pair the server's Basic check in handle accepts.
	 */
	private final OslcClient basicClient = OslcClients.basic(new UsernamePasswordCredentials("alice", "secret")).create();

	@BeforeAll
	static void startServer() throws IOException {
		// Port 0 lets the system pick a free port; binding to loopback keeps the server local.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/ctx";
		server.createContext("/ctx", OslcClientTest::handle);
		// The form sign-in posts to /jts/j_security_check, outside /ctx, so that context must
		// reach handle too.
		server.createContext("/jts", OslcClientTest::handle);
		server.start();
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@Test
	void postGetPutDeleteWithBasicAuthentication() {
		Publisher publisher = new Publisher("Tracker", "com.example.tracker");
		// The server answers 201 with a Location built from the host root and the stored path,
		// e.g. base plus "/store/1".
		ResourceResponse<Void> created = new PostResource<Publisher, Void>(basicClient, URI.create(base + "/store"), publisher).call();
		URI location = URI.create(created.getHeaders().getFirst("Location"));

		ResourceResponse<Publisher> read = new GetResource<>(basicClient, location, Publisher.class).call();
		assertEquals("Tracker", read.getEntity().getTitle());
		// A freshly POSTed resource has version 1, hence the ETag "v1" in quotes.
		assertEquals("\"v1\"", read.getETag());

		Publisher changed = read.getEntity();
		changed.setTitle("Tracker 2");
		ResourceResponse<Void> put = new PutResource<Publisher, Void>(basicClient, location, read.getETag(), changed).call();
		assertEquals("\"v2\"", put.getETag());
		// The server compares If-Match with the current ETag; "v1" matching is what let the PUT
		// bump the version to "v2".
		assertEquals("\"v1\"", lastRequest().getRequestHeaders().getFirst("If-Match"));
		assertEquals("Tracker 2", new GetResource<>(basicClient, location, Publisher.class).get().getTitle());

		new DeleteResource(basicClient, location).call();
		// The store is keyed by path, so the path of the location is the key DELETE removed.
		assertFalse(store.containsKey(location.getPath()));
	}

	@Test
	void requestCarriesHeadersQueryParametersAndCookies() {
		ClientResponse response = basicClient.resource(base + "/echo?a=1") //
				.queryParam("oslc.where", "dcterms:title=\"a b\"") //
				.header("OSLC-Core-Version", "2.0") //
				.cookie("Cookie: session=1") //
				.cookie(new Cookie("route", "2")) //
				.get();
		response.consumeContent();

		HttpExchange request = lastRequest();
		// The existing "a=1" query is kept and the parameter appended as form values: ':' becomes
		// %3A, '=' %3D, '"' %22 and the space '+'.
		assertEquals("a=1&oslc.where=dcterms%3Atitle%3D%22a+b%22", request.getRequestURI().getRawQuery());
		assertEquals("2.0", request.getRequestHeaders().getFirst("OSLC-Core-Version"));
		// The "Cookie:" prefix of the first value is stripped, and both cookies share one header
		// joined by "; ", in the order added.
		assertEquals("session=1; route=2", request.getRequestHeaders().getFirst("Cookie"));
		// The echo path lies behind the Basic check in handle, so the request answered 200 must
		// carry these credentials.
		assertEquals(basicAuthorization("alice", "secret"), request.getRequestHeaders().getFirst("Authorization"));
	}

	@Test
	void updateResourcePutsTheEditedResourceOnlyWhenChanged() {
		URI location = URI.create(new PostResource<Publisher, Void>(basicClient, URI.create(base + "/store"), new Publisher("Old", "id"))
				.call().getHeaders().getFirst("Location"));
		// The counter is shared by all tests, so only its change during this test is checked.
		int putsBefore = puts.get();

		new UpdateResource<>(basicClient, location, Publisher.class, p -> p.setTitle("New")).call();
		assertEquals(putsBefore + 1, puts.get());
		assertEquals("\"v1\"", lastRequest().getRequestHeaders().getFirst("If-Match"));
		assertEquals("New", new GetResource<>(basicClient, location, Publisher.class).get().getTitle());

		// Setting the same title again leaves the resource unchanged; the test expects no PUT, so
		// the counter stays put.
		new UpdateResource<>(basicClient, location, Publisher.class, p -> p.setTitle("New")).call();
		assertEquals(putsBefore + 1, puts.get());
	}

	@Test
	void rootServicesLeadToCatalogAndServiceProvider() {
		// No client is given, and handle answers the root services path before its Basic check, so
		// no credentials are needed.
		RootServices rootServices = new GetRootServices<>(URI.create(base + "/rootservices"), RootServices.class).call();
		assertEquals("TestRealm", rootServices.getOAuthRealmName());
		URI catalogUri = rootServices.getCmCatalog();
		assertEquals(URI.create(base + "/catalog"), catalogUri);

		ServiceProviderCatalog catalog = new GetServiceProviderCatalog(basicClient, catalogUri).get();
		// The catalog served by handle lists one provider, whose about URI is base plus
		// "/provider".
		URI providerUri = catalog.getServiceProviders()[0].getAbout();
		ServiceProvider provider = new GetServiceProvider(basicClient, providerUri).get();
		assertEquals("Project A", provider.getTitle());
	}

	@Test
	void twoLeggedOAuthSignsEachRequestWithTheFriendSecret() {
		URI rootServices = URI.create(base + "/rootservices");
		// The friend uses the key and secret the server validates with, so its signature checks
		// out.
		Friend friend = Friends.createFriend(rootServices, CONSUMER_KEY, CONSUMER_SECRET);
		OslcClient client = OslcClients.oauthTwoLegged(Friends.createFriendProvider(friend)).create();

		ClientResponse response = client.resource(base + "/oauth/resource").queryParam("q", "a b").get();
		response.consumeContent();
		assertEquals(200, response.getStatusCode());
		String authorization = lastRequest().getRequestHeaders().getFirst("Authorization");
		// The realm comes from the root services, whose oauthRealmName is TestRealm.
		assertTrue(authorization.startsWith("OAuth realm=\"TestRealm\""), authorization);

		// Same key but another secret: the HMAC differs, validation fails and the server answers
		// 401 with an OAuth challenge.
		Friend wrongSecret = Friends.createFriend(rootServices, CONSUMER_KEY, "other");
		OslcClient refused = OslcClients.oauthTwoLegged(Friends.createFriendProvider(wrongSecret)).create();
		ClientWebException e = assertThrows(ClientWebException.class,
				() -> new GetResource<>(refused, URI.create(base + "/oauth/resource"), Publisher.class).call());
		assertEquals(401, e.getResponse().getStatusCode());
		// The test expects the server's OAuth challenge to be exposed under this header of the
		// response.
		assertEquals("OAuth realm=\"TestRealm\"", e.getResponse().getHeaders().getFirst("X-com-dorlenex-oauth-two-legged-authenticate"));
	}

	@Test
	void jazzFormSignInWithoutChallengeOrCookieFallsBackToTheJtsSecurityCheck() {
		OslcClient client = OslcClients.jazzForm(new UsernamePasswordCredentials("alice", "secret")).create();

		// /ctx/form answers 401 without a challenge until the cookie is exactly "JSESSIONID=form";
		// /ctx/j_security_check answers 405; /jts/j_security_check sets the cookie.
		ClientResponse response = client.resource(base + "/form").get();
		response.consumeContent();
		assertEquals(200, response.getStatusCode());
		// The last exchange is the repeated /ctx/form request; the test expects the one before it
		// to be the sign-in at /jts.
		assertEquals("/jts/j_security_check", requests.get(requests.size() - 2).getRequestURI().getPath());
	}

	@Test
	void errorStatusesRaiseClientWebException() {
		ClientWebException forbidden = assertThrows(ClientWebException.class,
				() -> new GetResource<>(basicClient, URI.create(base + "/forbidden"), Publisher.class).call());
		assertEquals(403, forbidden.getResponse().getStatusCode());

		URI missing = URI.create(base + "/store/missing");
		ClientWebException notFound = assertThrows(ClientWebException.class,
				() -> new GetResource<>(basicClient, missing, Publisher.class).call());
		assertEquals("HTTP 404 Not Found", notFound.getMessage());
		assertEquals("GET", notFound.getRequest().getMethod());
		assertEquals(missing, notFound.getRequest().getURI());

		// A new resource stands at version 1, so a PUT with If-Match "v0" is refused with 412.
		URI location = URI.create(new PostResource<Publisher, Void>(basicClient, URI.create(base + "/store"), new Publisher("T", "id"))
				.call().getHeaders().getFirst("Location"));
		ClientWebException stale = assertThrows(ClientWebException.class,
				() -> new PutResource<Publisher, Void>(basicClient, location, "\"v0\"", new Publisher("T2", "id")).call());
		assertEquals(412, stale.getResponse().getStatusCode());
		assertEquals("PUT", stale.getRequest().getMethod());
	}

	@Test
	void rejectedCredentialsRaiseClientAuthenticationException() {
		OslcClient client = OslcClients.basic(new UsernamePasswordCredentials("alice", "wrong")).create();

		ClientAuthenticationException e = assertThrows(ClientAuthenticationException.class,
				() -> new GetResource<>(client, URI.create(base + "/store/1"), Publisher.class).call());
		assertEquals("The server rejected the user name or the password.", e.getMessage());
		// The body is the JSON the server sends with every 401 from its Basic check.
		assertEquals("{\"code\":401,\"message\":\"Unauthorized\"}", e.getResponseBody().orElseThrow());
	}

	@Test
	void unreachableHostRaisesClientRequestException() throws IOException {
		int closedPort;
		// Opening then closing a socket yields a port nothing listens on, so the connection is
		// refused and a ConnectException is the cause.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		URI uri = URI.create("http://127.0.0.1:" + closedPort + "/ctx/store/1");

		ClientRequestException e = assertThrows(ClientRequestException.class,
				() -> new GetResource<>(basicClient, uri, Publisher.class).call());
		assertInstanceOf(ConnectException.class, e.getCause());
		assertEquals(uri, e.getRequest().getURI());
	}

	private static HttpExchange lastRequest() {
		// handle adds to the list under the same lock, possibly on a server thread.
		synchronized (requests) {
			return requests.get(requests.size() - 1);
		}
	}

	private static String basicAuthorization(String user, String password) {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	// --------------------------------------------------------------------------
	// The server

	private static void handle(HttpExchange exchange) throws IOException {
		// Recorded before dispatching, so refused and failing requests also show up in
		// lastRequest.
		synchronized (requests) {
			requests.add(exchange);
		}
		// The body is read fully before answering; the store and the sign-in check use it.
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		try {
			// Branches before the Basic check (root services, catalog, provider, forbidden, OAuth,
			// form paths) need no Basic credentials; all later ones do.
			if (path.equals("/ctx/rootservices")) {
				send(exchange, 200, RDF_XML, rootServices());
			} else if (path.equals("/ctx/catalog")) {
				send(exchange, 200, RDF_XML, rdf("<oslc:ServiceProviderCatalog rdf:about=\"" + base + "/catalog\"><dcterms:title>Catalog</dcterms:title>"
						+ "<oslc:serviceProvider><oslc:ServiceProvider rdf:about=\"" + base + "/provider\"><dcterms:title>Project A</dcterms:title>"
						+ "</oslc:ServiceProvider></oslc:serviceProvider></oslc:ServiceProviderCatalog>"));
			} else if (path.equals("/ctx/provider")) {
				send(exchange, 200, RDF_XML, rdf("<oslc:ServiceProvider rdf:about=\"" + base + "/provider\"><dcterms:title>Project A</dcterms:title>"
						+ "</oslc:ServiceProvider>"));
			} else if (path.equals("/ctx/forbidden")) {
				send(exchange, 403, "text/plain", "Forbidden");
			} else if (path.startsWith("/ctx/oauth/")) {
				if (isSignedByFriend(exchange)) {
					send(exchange, 200, "text/plain", "ok");
				} else {
					exchange.getResponseHeaders().add("WWW-Authenticate", "OAuth realm=\"TestRealm\"");
					send(exchange, 401, "text/plain", "signature_invalid");
				}
			} else if (path.equals("/ctx/authenticated/identity") || path.equals("/ctx/form")) {
				// form authentication: a 401 without WWW-Authenticate until the session cookie is sent
				boolean signedIn = "JSESSIONID=form".equals(exchange.getRequestHeaders().getFirst("Cookie"));
				send(exchange, signedIn ? 200 : 401, "text/plain", signedIn ? "form" : "authrequired");
			} else if (path.equals("/ctx/j_security_check")) {
				send(exchange, 405, null, null);
			} else if (path.equals("/jts/j_security_check") && new String(body, StandardCharsets.UTF_8).contains("j_password=secret")) {
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=form; Path=/");
				send(exchange, 200, "text/plain", "ok");
			} else if (!basicAuthorization("alice", "secret").equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
				send(exchange, 401, "application/json", "{\"code\":401,\"message\":\"Unauthorized\"}");
			} else if (path.equals("/ctx/echo")) {
				send(exchange, 200, "text/plain", "echo");
			} else if (path.equals("/ctx/store") && method.equals("POST")) {
				// ids is static, so locations never repeat across tests within one server run.
				String location = "/ctx/store/" + ids.incrementAndGet();
				save(location, body, 1);
				// location already starts with "/ctx", so "/ctx" is dropped from base to avoid
				// repeating it.
				exchange.getResponseHeaders().add("Location", base.replace("/ctx", "") + location);
				send(exchange, 201, null, null);
			} else if (!store.containsKey(path)) {
				send(exchange, 404, "text/plain", "Not found");
			} else if (method.equals("GET")) {
				exchange.getResponseHeaders().add("ETag", etag(path));
				send(exchange, 200, RDF_XML, new String(store.get(path), StandardCharsets.UTF_8));
			} else if (method.equals("PUT") && !etag(path).equals(exchange.getRequestHeaders().getFirst("If-Match"))) {
				send(exchange, 412, "text/plain", "Precondition Failed");
			} else if (method.equals("PUT")) {
				puts.incrementAndGet();
				// The version grows by one, so "v1" becomes "v2".
				save(path, body, versions.get(path) + 1);
				exchange.getResponseHeaders().add("ETag", etag(path));
				send(exchange, 200, RDF_XML, new String(body, StandardCharsets.UTF_8));
			} else if (method.equals("DELETE")) {
				store.remove(path);
				send(exchange, 204, null, null);
			} else {
				send(exchange, 405, null, null);
			}
		} finally {
			// Closing in finally ends the exchange even when answering throws, so the client is
			// not left waiting.
			exchange.close();
		}
	}

	/**
	 * Body and version are stored together, since etag reads the version of the stored path.
	 */
	private static void save(String path, byte[] body, int version) {
		store.put(path, body);
		versions.put(path, version);
	}

	private static String etag(String path) {
		return "\"v" + versions.get(path) + "\"";
	}

	private static void send(HttpExchange exchange, int status, String contentType, String content) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().add("Content-Type", contentType);
		}
		byte[] bytes = (content == null) ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
		// With HttpExchange, -1 announces no body; 0 would mean a chunked body of unknown length.
		exchange.sendResponseHeaders(status, (bytes.length == 0) ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream output = exchange.getResponseBody()) {
				output.write(bytes);
			}
		}
	}

	private static String rdf(String content) {
		// Wraps the given elements in an rdf:RDF root declaring the rdf, dcterms and oslc prefixes
		// they use.
		return "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:dcterms=\"http://purl.org/dc/terms/\""
				+ " xmlns:oslc=\"http://open-services.net/ns/core#\">" + content + "</rdf:RDF>";
	}

	private static String rootServices() {
		// A single rdf:Description carrying the OAuth realm, the three OAuth URLs and the change
		// management catalog URI.
		return "<rdf:Description rdf:about=\"" + base + "/rootservices\" xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
				+ " xmlns:dcterms=\"http://purl.org/dc/terms/\" xmlns:jfs=\"http://jazz.net/xmlns/prod/jazz/jfs/1.0/\""
				+ " xmlns:oslc_cm=\"http://open-services.net/xmlns/cm/1.0/\">"
				+ "<dcterms:title>Test server</dcterms:title>"
				+ "<jfs:oauthRealmName>TestRealm</jfs:oauthRealmName>"
				+ "<jfs:oauthRequestTokenUrl rdf:resource=\"" + base + "/oauth-request-token\"/>"
				+ "<jfs:oauthUserAuthorizationUrl rdf:resource=\"" + base + "/oauth-authorize\"/>"
				+ "<jfs:oauthAccessTokenUrl rdf:resource=\"" + base + "/oauth-access-token\"/>"
				+ "<oslc_cm:cmServiceProviders rdf:resource=\"" + base + "/catalog\"/>"
				+ "</rdf:Description>";
	}

	/**
	 * Checks the OAuth 1.0a signature of the request (HMAC-SHA1 over method, URL and parameters) with the consumer
	 * secret and an empty token secret.
	 */
	private static boolean isSignedByFriend(HttpExchange exchange) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null || !authorization.startsWith("OAuth ")) {
			return false;
		}
		try {
			// The realm is not part of the signed parameters, so it is dropped; the decoded query
			// parameters are signed, so they are added.
			List<OAuth.Parameter> parameters = new ArrayList<>(OAuthMessage.decodeAuthorization(authorization));
			parameters.removeIf(parameter -> parameter.getKey().equals("realm"));
			parameters.addAll(OAuth.decodeForm(exchange.getRequestURI().getRawQuery()));
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + exchange.getRequestURI().getRawPath();
			OAuthMessage message = new OAuthMessage(exchange.getRequestMethod(), url, parameters);
			OAuthAccessor accessor = new OAuthAccessor(new OAuthConsumer(null, CONSUMER_KEY, CONSUMER_SECRET, null));
			// Two-legged requests carry no token, so the secret is the consumer secret with an
			// empty token secret.
			accessor.tokenSecret = "";
			// validate throws when the signature does not match; the catch then turns that into
			// false.
			OAuthSignatureMethod.newSigner(message, accessor).validate(message);
			// A valid signature made with some other key would still be refused here.
			return CONSUMER_KEY.equals(message.getConsumerKey());
		} catch (Exception e) {
			return false;
		}
	}
}
