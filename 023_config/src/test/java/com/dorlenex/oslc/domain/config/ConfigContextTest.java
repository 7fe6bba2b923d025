/*
 * Checks ConfigContext parsing and application: the oslc_config.context query parameter is read
 * from a resource URI, written onto another URI by apply, and removed from a URI by an empty
 * context.
 */
package com.dorlenex.oslc.domain.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;

import org.junit.jupiter.api.Test;

/**
 * The configuration context rules the linking and deliverable code rests on.
 */
class ConfigContextTest {

	private static final URI GC = URI.create("http://gc.example/gc/configuration/1");

	@Test
	void contextIsReadFromAndAppliedToResourceUris() {
		// The parameter follows another one, so it must be found anywhere in the query.
		ConfigContext context = ConfigContext.from(URI.create("http://host/res/1?a=b&oslc_config.context=" + GC));

		assertTrue(context.isPresent());
		assertFalse(context.isEmpty());
		assertEquals(GC, context.get());
		// Applying the context and reading it back gives an equal context.
		assertEquals(context, ConfigContext.from(context.apply(URI.create("http://host/res/2"))));

		ConfigContext empty = ConfigContext.from(URI.create("http://host/res/1?a=b"));
		assertTrue(empty.isEmpty());
		assertEquals(ConfigContext.empty(), empty);
		// an empty context strips the one a resource carries
		assertEquals(URI.create("http://host/res/1?a=b"), empty.apply(URI.create("http://host/res/1?a=b&oslc_config.context=" + GC)));
	}
}
