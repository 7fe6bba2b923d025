/*
 * Describes one friend application as an OSLC resource and also implements the client-side friend
 * interface, so the same object feeds both the serializer and the OAuth client. The overridden
 * getters answer that interface, and getConsumerToken returns the consumer key under a second
 * name. The state and its error are filled by validation and marked read-only, while the other
 * properties are set through the setters.
 */
package com.dorlenex.oslc.server.oauth.model;

import com.dorlenex.oslc.core.model.OslcError;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * A friend: a remote OSLC application (named by its root services) that this server calls with
 * the consumer key and secret the friend issued. The state and its error are set by the friend
 * validation; they are not stored.
 */
@OslcName("Friend")
@OslcNamespace(DorlenexOAuth.NAMESPACE_URI)
@OslcResourceShape(title = "Friend Resource Shape", describes = DorlenexOAuth.TYPE_FRIEND)
public class Friend extends AbstractResource implements com.dorlenex.oslc.client.oauth.Friend {

  private String identifier;
  private String title;
  private URI rootServices;
  /**
   * Holds the key for two getters, getConsumerKey for the shape and getConsumerToken for the
   * interface, so setting it changes what both return.
   */
  private String consumerKey;
  private String consumerSecret;
  private Boolean readOnly;
  private String state;
  private OslcError stateError;

  @Override
  @OslcDescription("A unique identifier for a resource.")
  @OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
  @OslcReadOnly
  @OslcTitle("Identifier")
  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  @Override
  @OslcDescription("Title (reference: Dublin Core) or often a single line summary of the resource represented as rich text in XHTML content.")
  @OslcOccurs(Occurs.ExactlyOne)
  @OslcPropertyDefinition("http://purl.org/dc/terms/title")
  @OslcTitle("Title")
  @OslcValueType(ValueType.XMLLiteral)
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Required exactly once and typed as a resource, so the URI is written as a reference to the
   * root services rather than as a literal.
   */
  @Override
  @OslcOccurs(Occurs.ExactlyOne)
  @OslcPropertyDefinition(DorlenexOAuth.PROPERTY_ROOT_SERVICES)
  @OslcValueType(ValueType.Resource)
  public URI getRootServices() {
    return rootServices;
  }

  public void setRootServices(URI rootServices) {
    this.rootServices = rootServices;
  }

  @OslcPropertyDefinition(DorlenexOAuth.PROPERTY_CONSUMER_KEY)
  public String getConsumerKey() {
    return consumerKey;
  }

  public void setConsumerKey(String consumerKey) {
    this.consumerKey = consumerKey;
  }

  /**
   * The key the friend issued to this server, as the OAuth client sends it.
   */
  @Override
  public String getConsumerToken() {
    // Returns the same field as getConsumerKey; this getter carries no property annotation, so the
    // key appears in the shape only once.
    return consumerKey;
  }

  @Override
  @OslcPropertyDefinition(DorlenexOAuth.PROPERTY_CONSUMER_SECRET)
  public String getConsumerSecret() {
    return consumerSecret;
  }

  public void setConsumerSecret(String consumerSecret) {
    this.consumerSecret = consumerSecret;
  }

  /**
   * The bare annotation's default marks this flag read-only; it is a boxed Boolean, so it may be
   * null.
   */
  @OslcPropertyDefinition("http://open-services.net/ns/core#readOnly")
  @OslcReadOnly
  public Boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(Boolean readOnly) {
    this.readOnly = readOnly;
  }

  /**
   * @return the name of a {@link FriendState}, or null before validation
   */
  @OslcName("friendState")
  @OslcPropertyDefinition(DorlenexOAuth.PROPERTY_FRIEND_STATE)
  @OslcReadOnly
  public String getState() {
    return state;
  }

  /**
   * Takes any string; nothing here checks that it names a FriendState, so callers must pass one of
   * its names or null.
   */
  public void setState(String state) {
    this.state = state;
  }

  /**
   * Read-only and written inline as a local resource, so the error's own properties appear inside
   * the friend's representation rather than behind a link.
   */
  @OslcPropertyDefinition(DorlenexOAuth.PROPERTY_FRIEND_STATE_ERROR)
  @OslcReadOnly
  @OslcRepresentation(Representation.Inline)
  @OslcValueType(ValueType.LocalResource)
  public OslcError getStateError() {
    return stateError;
  }

  public void setStateError(OslcError stateError) {
    this.stateError = stateError;
  }
}
