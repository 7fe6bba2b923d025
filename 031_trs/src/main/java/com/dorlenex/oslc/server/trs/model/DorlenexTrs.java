/*
 * Defines the dorlenex_trs RDF vocabulary: the namespace URI and prefix, the full URIs of its
 * resource types and properties, and one shared instance that hands the URI and prefix to the
 * Namespace base class. TrsFeed and TrsFeedStatus use these constants in their OSLC annotations.
 * GenericEntities wraps feed collections for JAX-RS responses so that the element type survives
 * erasure.
 */
package com.dorlenex.oslc.server.trs.model;

import com.dorlenex.oslc.core.model.Namespace;

import jakarta.ws.rs.core.GenericEntity;

import java.util.Collection;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;

public class DorlenexTrs extends Namespace{

	public static final String NAMESPACE_URI = "http://www.dorlenex.com/ns/trs#";
	public static final String NAMESPACE_PREFIX = "dorlenex_trs";

	/**
	 * Each type and property URI repeats NAMESPACE_URI as a literal followed by a local name, so
	 * changing the namespace means editing every constant below as well.
	 */
	public final static String TYPE_FEED = "http://www.dorlenex.com/ns/trs#Feed";
	public final static String TYPE_FEED_STATUS = "http://www.dorlenex.com/ns/trs#FeedStatus";
	public final static String TYPE_PROCESS = "http://www.dorlenex.com/ns/trs#Process";
	public final static String TYPE_PROCESS_STATUS = "http://www.dorlenex.com/ns/trs#ProcessStatus";

	public final static String PROPERTY_BOUND_CONSUMERS_COUNT = "http://www.dorlenex.com/ns/trs#boundConsumersCount";
	public final static String PROPERTY_COMPLETED = "http://www.dorlenex.com/ns/trs#completed";
	public final static String PROPERTY_DOWNLOAD = "http://www.dorlenex.com/ns/trs#download";

	public final static String PROPERTY_MODIFICATIONS_COUNT = "http://www.dorlenex.com/ns/trs#modificationsCount";
	public final static String PROPERTY_CREATIONS_COUNT = "http://www.dorlenex.com/ns/trs#creationsCount";
	public final static String PROPERTY_DELETIONS_COUNT = "http://www.dorlenex.com/ns/trs#deletionsCount";

	public final static String PROPERTY_FEED_STATUS = "http://www.dorlenex.com/ns/trs#feedStatus";
	public final static String PROPERTY_RESOURCES_COUNT = "http://www.dorlenex.com/ns/trs#resourcesCount";
	public final static String PROPERTY_PROCESS = "http://www.dorlenex.com/ns/trs#process";
	public final static String PROPERTY_PROCESS_CREATOR = "http://www.dorlenex.com/ns/trs#processCreator";
	public final static String PROPERTY_PROCESS_TYPE = "http://www.dorlenex.com/ns/trs#processType";
	public final static String PROPERTY_PROCESS_STATUS = "http://www.dorlenex.com/ns/trs#processStatus";

	public static class GenericEntities {

		private static <T> ResponseInfoCollection<T> createResponseInfo(Collection<T> collection) {
			// The total count is set to the collection's size and the other two arguments are
			// null; the String cast selects the constructor overload whose last parameter is a
			// string. A null collection throws NullPointerException at size(), and an empty one
			// gives a count of 0.
			return new ResponseInfoCollection<>(collection, null, collection.size(), (String) null);
		}

		public static GenericEntity<ResponseInfoCollection<TrsFeed>> forTRSFeeds(Collection<TrsFeed> feeds) {
			return forTRSFeeds(createResponseInfo(feeds));
		}

		public static GenericEntity<ResponseInfoCollection<TrsFeed>> forTRSFeeds(ResponseInfoCollection<TrsFeed> feeds) {

			// The empty anonymous subclass records the full type ResponseInfoCollection<TrsFeed>,
			// so the JAX-RS runtime can still pick a writer for it after erasure.
			return new GenericEntity<ResponseInfoCollection<TrsFeed>>(feeds) {

			};

		}

		private GenericEntities() {
			super();
		}

	}

	private static final DorlenexTrs INSTANCE = new DorlenexTrs();

	public static DorlenexTrs getInstance() {
		return INSTANCE;
	}

	public static QName qname(String localPart) {
		return getInstance().getQName(localPart);
	}

	private DorlenexTrs() {
		super(NAMESPACE_URI, NAMESPACE_PREFIX);
	}
}
