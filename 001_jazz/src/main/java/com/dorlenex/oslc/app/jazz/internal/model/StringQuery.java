/*
 * Holds the settings of one query as passed to the constructor: target URI, query text, page size
 * and a date for an If-Modified-Since check. Nothing is checked or transformed here; the getters
 * return the stored values unchanged.
 */
package com.dorlenex.oslc.app.jazz.internal.model;

import com.dorlenex.oslc.app.jazz.model.Query;

import java.net.URI;
import java.util.Date;

public class StringQuery extends Query {

	private final URI uri;
	private final String content;
	private final Integer pageSize;
	private final Date ifModifiedSince;

	public StringQuery(URI uri, String content, Integer pageSize, Date ifModifiedSince) {
		this.uri = uri;
		this.content = content;
		this.pageSize = pageSize;
		this.ifModifiedSince = ifModifiedSince;
	}

	public URI getURI() {
		return this.uri;
	}

	public String getContent() {
		return this.content;
	}

	public Integer getPageSize() {
		return this.pageSize;
	}

	public Date getIfModifiedSince() {
		return this.ifModifiedSince;
	}
}
