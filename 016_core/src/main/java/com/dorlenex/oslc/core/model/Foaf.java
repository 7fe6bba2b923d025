package com.dorlenex.oslc.core.model;

import jakarta.ws.rs.core.GenericEntity;

import java.util.Collection;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;

/**
 * Define Friend of A Friend (FOAF) vocabulary (namespace + qnames for the vocabulary).
 */
public class Foaf extends Namespace {
	
	/**
	 * Namespace URI.
	 */
	public static final String NAMESPACE_URI = "http://xmlns.com/foaf/0.1/";
	
	/**
	 * Namespace prefix commonly used as prefix of all its classes/properties.
	 */
	public static final String NAMESPACE_PREFIX = "foaf";
	
	/**
	 * FOAF class URI.
	 */
	public static final String TYPE_PERSON = NAMESPACE_URI + "Person";
	
	/**
	 * FOAF property URI.
	 */
	public static final String PROPERTY_FAMILY_NAME = NAMESPACE_URI + "familyName";
	
	/**
	 * FOAF property URI.
	 */
	public static final String PROPERTY_GIVEN_NAME = NAMESPACE_URI + "givenName";

	/**
	 * FOAF property URI.
	 */
	public static final String PROPERTY_IMG = NAMESPACE_URI + "img";
	
	/**
	 * FOAF property URI.
	 */
	public static final String PROPERTY_MBOX = NAMESPACE_URI + "mbox";
	
	/**
	 * FOAF property URI.
	 */
	public static final String PROPERTY_NAME = NAMESPACE_URI + "name";

	/**
	 * FOAF property URI.
	 */
	public static final String PROPERTY_NICK = NAMESPACE_URI + "nick";
	
	/**
	 * Access the default instance of the namespace object.
	 * @return the instance
	 */
	public static Foaf getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Get a named element of the namespace.
	 * @param localPart element local name
	 * @return the element QName 
	 */
	public static QName qname(String localPart) {
		return getInstance().getQName(localPart);
	}
	
	/**
	 * Utility class to provide typed generic entities for foaf:Person resources.
	 */
	public static class GenericEntities {

		private static <T> ResponseInfoCollection<T> createResponseInfo(Collection<T> collection) {
			// no next page
			return new ResponseInfoCollection<>(collection, null, collection.size(), (String) null);
		}
		
		/**
		 * Return a GenericEntity that adapts any collection of Person to a ResponseInfoCollection of Person.
		 * @param persons the collection of all remaining persons
		 * @return the response information about those persons
		 */
		public static GenericEntity<ResponseInfoCollection<Person>> forPersons(Collection<Person> persons) {
			// Wraps the collection, then delegates to the typed overload below.
			return forPersons(createResponseInfo(persons));
		}

		/**
		 * Return a GenericEntity that records the type of the specified response info.
		 * @param persons the response information
		 * @return the GenericEntity instance to record the Java Type to be used
		 */
		public static GenericEntity<ResponseInfoCollection<Person>> forPersons(ResponseInfoCollection<Person> persons) {
			// The anonymous subclass fixes ResponseInfoCollection<Person> as its superclass type
			// argument. GenericEntity reads that argument, so a JAX-RS provider gets the element
			// type despite erasure.
			return new GenericEntity<>(persons) {
				// no implementation but required for its generic type
			};
		}
		
		/**
		 * Holds only static methods and is never instantiated.
		 */
		private GenericEntities() {
		}
	}
	
	/**
	 * The only instance, since the constructor is private.
	 */
	private static final Foaf INSTANCE = new Foaf();
	
	private Foaf() {
		super(NAMESPACE_URI, NAMESPACE_PREFIX);
	}
}
