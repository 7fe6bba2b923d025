/*
 * Carries a ready-made page URI, stored as given, wherever a Query is expected.
 */
package com.dorlenex.oslc.app.jazz.internal.model;

import com.dorlenex.oslc.app.jazz.model.Query;

import java.net.URI;

public class PageQuery extends Query {

	private final URI uri;

	public PageQuery(URI uri) {
		this.uri = uri;
	}

	public URI getURI() {
		return this.uri;
	}

}
