/*
 * Builds OSLC query URIs with the fluent builders and checks the decoded parameters. The helper
 * splits the raw query on & and on the first =, then decodes each side as UTF-8, so values are
 * compared as written. A repeated name keeps its last value.
 */
package com.dorlenex.oslc.core.process.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * OSLC query URIs built with {@link QueryUriBuilder} and {@link QueryWhereBuilder}.
 */
class QueryUriBuilderTest {

	private static Map<String, String> parameters(URI uri) {
		Map<String, String> result = new LinkedHashMap<>();
		Arrays.stream(uri.getRawQuery().split("&")).map(p -> p.split("=", 2)).forEach(
				p -> result.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), URLDecoder.decode(p[1], StandardCharsets.UTF_8)));
		return result;
	}

	@Test
	void buildsAQueryWithTermsOrderSelectPagingAndPrefixes() {
		// A fixed UTC instant, so the expected xsd:dateTime text does not depend on the local time
		// zone.
		Date modified = Date.from(Instant.parse("2024-05-01T10:15:30Z"));

		// Each and adds a term; the values cover a string containing a quote, a Date, a mixed list
		// and a URI.
		URI uri = QueryUriBuilder.create()
				.where("http://purl.org/dc/terms/identifier").equalsTo("A\"1")
				.and("http://purl.org/dc/terms/modified").greaterThan(modified)
				.and(URI.create("http://example.org/ns#size")).in(List.<Object>of(1, "x"))
				.and("http://open-services.net/ns/core#serviceProvider").equalsTo(URI.create("http://host/sp%201"))
				.searchTerms("gear", "box")
				.orderBy("http://purl.org/dc/terms/title", OrderByType.DESCENDING)
				.select("http://purl.org/dc/terms/title", "*")
				.pageSize(20)
				.build(URI.create("http://host/query"));

		Map<String, String> parameters = parameters(uri);
		// Formatting per value: the inner quote is escaped as \", the date becomes a typed
		// literal, the list uses brackets, the URI uses angle brackets, and property URIs become
		// prefixed names.
		assertEquals("dcterms:identifier=\"A\\\"1\" and dcterms:modified>\"2024-05-01T10:15:30Z\"^^xsd:dateTime"
				+ " and j.0:size in [1,\"x\"] and oslc:serviceProvider=<http://host/sp%201>", parameters.get("oslc.where"));
		assertEquals("\"gear\",\"box\"", parameters.get("oslc.searchTerms"));
		// A leading minus marks descending order.
		assertEquals("-dcterms:title", parameters.get("oslc.orderBy"));
		assertEquals("dcterms:title,*", parameters.get("oslc.select"));
		// Paging is on here although paging was never called.
		assertEquals("true", parameters.get("oslc.paging"));
		assertEquals("20", parameters.get("oslc.pageSize"));
		// well-known namespaces keep their prefix, unknown ones get a generated one
		assertEquals("dcterms=<http://purl.org/dc/terms/>,oslc=<http://open-services.net/ns/core#>,j.0=<http://example.org/ns#>",
				parameters.get("oslc.prefix"));
	}

	@Test
	void whereStartsANewExpressionAndAndNeedsATerm() {
		QueryUriBuilder builder = QueryUriBuilder.create();

		// An and before any where has no expression to join, so it throws.
		assertThrows(IllegalArgumentException.class, () -> builder.and("http://purl.org/dc/terms/title"));

		builder.where("http://purl.org/dc/terms/title").equalsTo("old");
		// A second where replaces the first expression instead of joining it, so only the
		// identifier term remains.
		builder.where("http://purl.org/dc/terms/identifier").notEqualsTo(3);
		Map<String, String> parameters = parameters(builder.paging(false).build(URI.create("http://host/query")));

		assertEquals("dcterms:identifier!=3", parameters.get("oslc.where"));
		assertEquals("false", parameters.get("oslc.paging"));
		// With paging off and no page size set, the page size parameter is left out.
		assertFalse(parameters.containsKey("oslc.pageSize"));
	}
}
