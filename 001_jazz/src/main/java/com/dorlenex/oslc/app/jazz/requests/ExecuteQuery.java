/*
 * Runs a query and turns the Atom feed that comes back into a query result set. A StringQuery is
 * sent as a POST of its SPARQL text to its location, with the page size added as a URI parameter.
 * A PageQuery is fetched with a GET of its own URI. Both paths yield an AtomFeed response, which
 * the private call helper wraps, together with the URI that was requested, into a
 * QueryResultSetImpl.
 */
package com.dorlenex.oslc.app.jazz.requests;

import com.dorlenex.oslc.app.jazz.internal.atom.AtomFeed;
import com.dorlenex.oslc.app.jazz.internal.model.PageQuery;
import com.dorlenex.oslc.app.jazz.internal.model.QueryResultSetImpl;
import com.dorlenex.oslc.app.jazz.internal.model.StringQuery;
import com.dorlenex.oslc.app.jazz.model.Query;
import com.dorlenex.oslc.app.jazz.model.QueryResultSet;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.GetResource;
import com.dorlenex.oslc.client.requests.PostResource;
import com.dorlenex.oslc.client.requests.ResourceRequest;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.rdf.jena.JenaProvider;
import com.dorlenex.oslc.core.util.Uris;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.UriBuilder;

import java.io.InputStream;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;

/**
 * Executes a query.
 */
public class ExecuteQuery implements ResourceRequest<ResourceResponse<QueryResultSet>> {

	/**
	 * @param client
	 *            An OSLC client.
	 * @param query
	 *            A query.
	 * @throws IllegalArgumentException
	 *             if supplied client is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if supplied query is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if supplied query has an unsupported implementation.
	 */
	public ExecuteQuery(OslcClient client, Query query) {
		if (client == null) {
			throw new IllegalArgumentException("OslcClient must not be null");
		}
		if (query == null) {
			throw new IllegalArgumentException("Query must not be null");
		}
		// Only these two implementations are accepted because call dispatches on them, so any
		// other Query subtype is rejected here rather than when the request runs.
		if (!(query instanceof StringQuery || query instanceof PageQuery)) {
			throw new IllegalArgumentException("Unsupported type of query");
		}
		this.client = client;
		this.query = query;
	}

	@Override
	public ResourceResponse<QueryResultSet> call() {
		if (this.query instanceof StringQuery) {
			StringQuery stringQuery = (StringQuery) this.query;
			// The built URI, carrying the query and size parameters, is both the POST target and
			// the URI handed to the result set.
			URI uri = getQueryLocation(stringQuery);
			return call(uri, new PostQuery(this.client, uri, stringQuery));

		}
		if (this.query instanceof PageQuery) {
			PageQuery pageQuery = (PageQuery) this.query;
			URI uri = pageQuery.getURI();
			return call(uri, new GetPage(this.client, uri));
		}
		throw new IllegalArgumentException("Unsupported type of query");
	}

	/**
	 * Runs the inner request, then builds the outer response from the parsed feed wrapped as a
	 * result set plus the inner response, so callers get a result set instead of the raw feed.
	 */
	private ResourceResponse<QueryResultSet> call(URI uri, ResourceRequest<ResourceResponse<AtomFeed>> request) {
		ResourceResponse<AtomFeed> response = request.call();
		QueryResultSet resultSet = new QueryResultSetImpl(uri, response.getEntity());
		return ResourceResponse.Factory.create(resultSet, response);
	}

	private static URI getQueryLocation(StringQuery query) {
		UriBuilder builder = Uris.builder(query.getURI());
		// The empty query parameter is always added. With a page size of 50 the URI gains query=
		// and size=50; with no page size it gains only query=.
		builder.queryParam("query", "");
		if (query.getPageSize() != null) {
			builder.queryParam("size", query.getPageSize());
		}
		return builder.build();
	}

	private static class PostQuery extends PostResource<String, AtomFeed> {

		private PostQuery(OslcClient client, URI uri, StringQuery query) {
			// The body is the raw SPARQL text, sent with the application/sparql-query type, and
			// the reply is requested as Atom XML.
			super(client, uri, query.getContent(), MediaType.valueOf("application/sparql-query"), AtomFeed.class,
					MediaType.APPLICATION_ATOM_XML_TYPE);
			this.query = query;
		}

		@Override
		protected ClientResponse call(OslcResource resource) {
			// The header is sent only when a date was set on the builder, so a query built without
			// ifModifiedSince carries no such header.
			if (this.query.getIfModifiedSince() != null) {
				resource.header("X-If-Modified-Since-XSD", getXSDDateTimeLiteral(this.query.getIfModifiedSince()));
			}
			return super.call(resource);
		}

		private static String getXSDDateTimeLiteral(Date value) {
			// Calendar.getInstance uses the default time zone, so the literal is formatted in that
			// zone.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(value);
			return JenaProvider.dataTypes().formatDate(calendar);
		}

		@Override
		protected ResourceResponse<AtomFeed> createResponse(OslcResource resource, ClientResponse response) {
			AtomFeed feed = AtomFeed.parse(response.getEntity(InputStream.class));
			return ResourceResponse.Factory.create(feed, response);
		}

		private final StringQuery query;
	}

	private static class GetPage extends GetResource<AtomFeed> {

		private GetPage(OslcClient client, URI uri) {
			super(client, uri, AtomFeed.class, MediaType.APPLICATION_ATOM_XML_TYPE);
		}

		@Override
		protected ResourceResponse<AtomFeed> createResponse(OslcResource resource, ClientResponse response) {
			// The feed is parsed from the response stream by AtomFeed.parse, the same way as for
			// the POST request above.
			AtomFeed feed = AtomFeed.parse(response.getEntity(InputStream.class));
			return ResourceResponse.Factory.create(feed, response);
		}
	}

	private final OslcClient client;
	private final Query query;
}
