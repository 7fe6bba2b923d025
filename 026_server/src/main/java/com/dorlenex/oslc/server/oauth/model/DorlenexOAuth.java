/*
 * Defines the OAuth vocabulary as one namespace object holding its URI, its prefix and the full
 * type and property URIs, and wraps consumer and friend collections into typed JAX-RS entities.
 * Each constant joins the namespace URI with a local name, and qname resolves local names through
 * the single shared instance. GenericEntities first turns a plain collection into a one-page
 * response collection, then wraps it in an anonymous GenericEntity subclass so that writers can
 * see the element type.
 */
package com.dorlenex.oslc.server.oauth.model;

import com.dorlenex.oslc.core.model.Namespace;

import jakarta.ws.rs.core.GenericEntity;

import java.util.Collection;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;

/**
 * Java class that represents the Dorlenex OAuth namespace vocabulary (http://www.dorlenex.com/ns/oauth#).
 */
public class DorlenexOAuth extends Namespace {
  
  public static final String NAMESPACE_URI = "http://www.dorlenex.com/ns/oauth#";
  public static final String NAMESPACE_PREFIX = "dorlenex_oauth";
  
  /**
   * Full URIs, for example TYPE_CONSUMER is the namespace URI followed by "Consumer"; the property
   * constants below are built the same way.
   */
  public static final String TYPE_CONSUMER = NAMESPACE_URI + "Consumer";
  public static final String TYPE_FRIEND = NAMESPACE_URI + "Friend";

  public static final String PROPERTY_CONSUMER_KEY = NAMESPACE_URI + "consumerKey";
  public static final String PROPERTY_CONSUMER_SECRET = NAMESPACE_URI + "consumerSecret";
  public static final String PROPERTY_FUNCTIONAL_USER = NAMESPACE_URI + "functionalUser";
  public static final String PROPERTY_PROVISIONAL = NAMESPACE_URI + "provisional";
  public static final String PROPERTY_ROOT_SERVICES = NAMESPACE_URI + "rootServices";
  public static final String PROPERTY_TRUSTED = NAMESPACE_URI + "trusted";
  public static final String PROPERTY_FRIEND_STATE = NAMESPACE_URI + "friendState";
  public static final String PROPERTY_FRIEND_STATE_ERROR = NAMESPACE_URI + "stateError";

  /**
   * Created eagerly, and the private constructor makes this the only instance.
   */
  private static final DorlenexOAuth INSTANCE = new DorlenexOAuth();
  
  public static DorlenexOAuth getInstance() {
    return INSTANCE;
  }

  /**
   * Delegates to the singleton's getQName, so the QName carries this namespace URI and prefix.
   */
  public static QName qname(String localName) {
    return DorlenexOAuth.getInstance().getQName(localName);
  }

  private DorlenexOAuth() {
    super(NAMESPACE_URI, NAMESPACE_PREFIX);
  }
  
  /**
   * Helper class to wrap a {@link ResponseInfoCollection} into a {@link GenericEntity}.
   */
  public static class GenericEntities {

    private static <T> ResponseInfoCollection<T> createResponseInfo(Collection<T> collection) {
      // The total count is the collection size and the other arguments are null, so one page holds
      // every element; the cast picks the constructor overload whose last parameter is a String.
      return new ResponseInfoCollection<>(collection, null, collection.size(), (String) null);
    }

    private GenericEntities() {
    }

    public static GenericEntity<ResponseInfoCollection<Consumer>> forConsumers(Collection<Consumer> consumers) {
      return forConsumers(createResponseInfo(consumers));
    }

    public static GenericEntity<ResponseInfoCollection<Consumer>> forConsumers(ResponseInfoCollection<Consumer> consumers) {
      // The empty anonymous subclass keeps the full generic type at runtime, so entity writers
      // receive ResponseInfoCollection of Consumer rather than a raw type; forFriends does the
      // same for Friend.
      return new GenericEntity<ResponseInfoCollection<Consumer>>(consumers) {};
    }

    public static GenericEntity<ResponseInfoCollection<Friend>> forFriends(Collection<Friend> friends) {
      return forFriends(createResponseInfo(friends));
    }

    public static GenericEntity<ResponseInfoCollection<Friend>> forFriends(ResponseInfoCollection<Friend> friends) {
      return new GenericEntity<ResponseInfoCollection<Friend>>(friends) {};
    }

  }

}
