/*
 * Serves one RDF/XML global configuration from a loopback HTTP server created fresh for each test,
 * fetches it with GetConfiguration through an unauthenticated client, and checks its subject, its
 * title, a deliverable property read by its full predicate URI, and the ETag header.
 */
package com.dorlenex.oslc.domain.config.requests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Reading a (global) configuration with its deliverables and ETag, against a local HTTP server.
 */
class GetConfigurationTest {

	private static final URI DELIVERABLE = URI.create("http://broker.example/cm/deliverable/10001");

	private HttpServer server;
	private URI configuration;

	@BeforeEach
	void start() throws IOException {
		// Port 0 lets the system pick a free port; the configuration URI below is built from the
		// port actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/gc/configuration/1", exchange -> {
			// The body is built per request, so it reads the configuration field assigned after
			// start(); rdf:about must equal that URI for the subject assertion to pass.
			byte[] bytes = ("<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
					+ " xmlns:dcterms='http://purl.org/dc/terms/' xmlns:oslc_config='http://open-services.net/ns/config#'"
					+ " xmlns:rtc_cm='http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/'>"
					+ "<oslc_config:Configuration rdf:about='" + configuration + "'><dcterms:title>Release 1</dcterms:title>"
					+ "<rtc_cm:deliverable rdf:resource='" + DELIVERABLE + "'/></oslc_config:Configuration></rdf:RDF>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/rdf+xml");
			exchange.getResponseHeaders().add("ETag", "\"7\"");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		configuration = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/gc/configuration/1");
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void readsTheConfigurationWithItsDeliverablesAndETag() {
		// call() rather than get(), because only the response carries the ETag.
		ResourceResponse<Configuration> response = new GetConfiguration(OslcClients.unauthenticated().create(), configuration).call();

		Configuration entity = response.getEntity();
		assertEquals(configuration, entity.getAbout());
		assertEquals("Release 1", entity.getTitle());
		// List.copyOf makes a List of whatever collection getURIs returns, so it compares with
		// List.of by order and content.
		assertEquals(List.of(DELIVERABLE),
				List.copyOf(ResourceProperties.getURIs(entity, "http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/deliverable")));
		// The ETag comes back exactly as sent, quotes included.
		assertEquals("\"7\"", response.getETag());
	}
}
