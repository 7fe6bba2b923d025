/*
 * Holds the namespace URI, prefix, type, property and HTTP header strings of a process-links
 * vocabulary, and exposes it through one shared instance built on Namespace. The static qname
 * helper resolves a local name against that shared instance. The nested GenericEntities helper
 * wraps collections of DirectedLink or LinkIndexQuery in a ResponseInfoCollection and then in an
 * anonymous GenericEntity subclass, so JAX-RS sees the full generic type of the response body.
 */
package com.dorlenex.oslc.core.process.links.model;

import com.dorlenex.oslc.core.model.Namespace;

import jakarta.ws.rs.core.GenericEntity;

import java.util.Collection;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;

/**
 * Namespace for "Process Links".
 */
public class DorlenexLinks extends Namespace {

	public static final String NAMESPACE_URI = "http://www.dorlenex.com/ns/process/links#";
	public static final String NAMESPACE_PREFIX= "dorlenex_links";

	public static final String TYPE_DIRECTED_LINK = "http://www.dorlenex.com/ns/process/links#DirectedLink";
	public static final String TYPE_LINK_INDEX_QUERY = "http://www.dorlenex.com/ns/process/links#LinkIndexQuery";

	public static final String PROPERTY_GC_URL = "http://www.dorlenex.com/ns/process/links#gcURL";
	public static final String PROPERTY_LINK_TYPES = "http://www.dorlenex.com/ns/process/links#linkTypes";
	public static final String PROPERTY_SOURCE = "http://www.dorlenex.com/ns/process/links#source";
	public static final String PROPERTY_SOURCE_TYPE = "http://www.dorlenex.com/ns/process/links#sourceType";
	public static final String PROPERTY_TARGET = "http://www.dorlenex.com/ns/process/links#target";
	public static final String PROPERTY_TARGET_URLS = "http://www.dorlenex.com/ns/process/links#targetURLs";
	public static final String PROPERTY_UNAUTHORIZED = "http://www.dorlenex.com/ns/process/links#unauthorized";

	public static final String HEADER_PARTIAL_RESULT = "X-com-dorlenex-partial-result";
	public static final String HEADER_LOCAL_LINKING_SAVING = "X-com-dorlenex-hint-local-linking-saving";
	public static final String HEADER_PREVENT_LINK_APPEARANCE = "X-com-dorlenex-prevent-link-appearance";
	public static final String HEADER_FETCH_COMPACTS_ON_DEMAND = "X-com-dorlenex-fetch-compacts-on-demand";

	/**
	 * Built eagerly when the class loads; because the constructor is private, getInstance returns
	 * this same object on every call.
	 */
	private static final DorlenexLinks INSTANCE = new DorlenexLinks();

	public static DorlenexLinks getInstance() {
		return INSTANCE;
	}

	/**
	 * Delegates to getQName on the shared instance, so every QName built here carries this
	 * namespace's URI and prefix.
	 */
	public static QName qname(String localPart) {
		return getInstance().getQName(localPart);
	}

	private DorlenexLinks() {
		super(NAMESPACE_URI, NAMESPACE_PREFIX);
	}

	/**
	 * Custom {@link GenericEntity} that provide more accuracy on content returned by Jax-RS.
	 */
	public static class GenericEntities {

		/**
		 * The reported total is collection.size(), so it always equals the number of items
		 * carried. The (String) cast selects the constructor overload whose last parameter is a
		 * String. A null collection throws NullPointerException at size().
		 */
		private static <T> ResponseInfoCollection<T> createResponseInfo(Collection<T> collection) {
			return new ResponseInfoCollection<>(collection, null, collection.size(), (String) null);
		}

		public static GenericEntity<ResponseInfoCollection<DirectedLink>> forDirectedLinks(Collection<DirectedLink> directedLinks) {
			return forDirectedLinks(createResponseInfo(directedLinks));
		}

		public static GenericEntity<ResponseInfoCollection<DirectedLink>> forDirectedLinks(ResponseInfoCollection<DirectedLink> directedLinks) {
			// The trailing braces create an anonymous subclass, and that subclass records
			// ResponseInfoCollection<DirectedLink> in its class signature where GenericEntity can
			// read it. Without the braces, the element type would be lost to erasure.
			return new GenericEntity<ResponseInfoCollection<DirectedLink>>(directedLinks) {};
		}

		public static GenericEntity<ResponseInfoCollection<LinkIndexQuery>> forLinkIndexQueries(Collection<LinkIndexQuery> linkIndexQueries) {
			return forLinkIndexQueries(createResponseInfo(linkIndexQueries));
		}

		public static GenericEntity<ResponseInfoCollection<LinkIndexQuery>> forLinkIndexQueries(ResponseInfoCollection<LinkIndexQuery> linkIndexQueries) {
			return new GenericEntity<ResponseInfoCollection<LinkIndexQuery>>(linkIndexQueries) {};
		}

		private GenericEntities() {
		}
	}

}
