package com.dorlenex.oslc.app.jazz.internal.model;

import com.dorlenex.oslc.app.jazz.internal.atom.AtomEntry;
import com.dorlenex.oslc.app.jazz.internal.atom.AtomFeed;
import com.dorlenex.oslc.app.jazz.internal.atom.AtomLink;
import com.dorlenex.oslc.app.jazz.model.Query;
import com.dorlenex.oslc.app.jazz.model.QueryResult;
import com.dorlenex.oslc.app.jazz.model.QueryResultSet;
import com.dorlenex.oslc.core.util.Uris;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides access to information embedded in a Query Response Atom feed, including metadata returned within the feed and returned within
 * the selected entry.
 */
public class QueryResultSetImpl implements QueryResultSet {

	private final URI uri;
	private final AtomFeed feed;
	private final List<QueryResult> results;

	/**
	 * Creates a new query result set from a given HTTP response.
	 * 
	 * @param uri  query URI
	 * @param feed Query Response Atom feed
	 */
	public QueryResultSetImpl(URI uri, AtomFeed feed) {
		this.uri = uri;
		this.feed = feed;
		// Only wrappers are built here; each entry's bindings are parsed on first access.
		this.results = new ArrayList<QueryResult>();
		for (AtomEntry entry : feed.getEntries()) {
			this.results.add(new QueryResultImpl(entry));
		}
	}

	@Override
	public List<QueryResult> getResults() {
		// Callers get a read-only view of the list held here.
		return Collections.unmodifiableList(this.results);
	}

	@Override
	public long getTotalResults() {
		return this.feed.getTotalResults();
	}

	@Override
	public long getPageSize() {
		return this.feed.getItemsPerPage();
	}

	@Override
	public long getStartIndex() {
		return this.feed.getStartIndex();
	}

	@Override
	public Query getFirstPage() {
		return getPageQuery("first");
	}

	@Override
	public Query getLastPage() {
		return getPageQuery("last");
	}

	@Override
	public Query getNextPage() {
		return getPageQuery("next");
	}

	@Override
	public Query getPreviousPage() {
		return getPageQuery("previous");
	}

	private Query getPageQuery(String rel) {
		for (AtomLink link : this.feed.getLinks()) {
			if (rel.equals(link.getRel())) {
				return getPageQuery(link);
			}
		}
		// null when the feed has no link with this rel, such as no next page on the last page.
		return null;
	}

	private Query getPageQuery(AtomLink link) {
		// The href is appended as text to the host part of the query URI, so it must be a path
		// starting with "/".
		String host = Uris.getHost(this.uri).toString();
		return new PageQuery(URI.create(host + link.getHref()));
	}

}
