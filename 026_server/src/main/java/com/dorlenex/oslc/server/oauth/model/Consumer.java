/*
 * Describes one registered OAuth consumer as an OSLC resource: its identifier and title, the key
 * and secret it authenticates with, flags for trusted and provisional status, a read-only flag and
 * an inline functional user. Each field is a plain property stored by its setter. The annotations
 * on the getters decide the shape and the serialization, and none of the setters checks or derives
 * a value.
 */
package com.dorlenex.oslc.server.oauth.model;

import com.dorlenex.oslc.core.model.Person;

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
 * An OAuth consumer registered with this server, as the consumer service shows it. A trusted
 * consumer may call two-legged, on behalf of its functional user; a provisional one asked for a
 * key and waits for approval.
 */
@OslcName("Consumer")
@OslcNamespace(DorlenexOAuth.NAMESPACE_URI)
@OslcResourceShape(title = "Consumer Resource Shape", describes = DorlenexOAuth.TYPE_CONSUMER)
public class Consumer extends AbstractResource {

  private String identifier;
  private String title;
  /**
   * The key and the secret are each exposed under their own consumer-namespace property, and the
   * shape marks neither as read-only nor gives either an occurs annotation.
   */
  private String consumerKey;
  private String consumerSecret;
  /**
   * The three flags are boxed Booleans, so each can be null as well as true or false; callers
   * testing them must handle null before unboxing.
   */
  private Boolean trusted;
  private Boolean provisional;
  private Boolean readOnly;
  private Person functionalUser;

  /**
   * Read-only but, with no occurs annotation, not declared as required, unlike the title, which
   * the shape demands exactly once.
   */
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

  @OslcPropertyDefinition(DorlenexOAuth.PROPERTY_CONSUMER_KEY)
  public String getConsumerKey() {
    return consumerKey;
  }

  public void setConsumerKey(String consumerKey) {
    this.consumerKey = consumerKey;
  }

  @OslcPropertyDefinition(DorlenexOAuth.PROPERTY_CONSUMER_SECRET)
  public String getConsumerSecret() {
    return consumerSecret;
  }

  public void setConsumerSecret(String consumerSecret) {
    this.consumerSecret = consumerSecret;
  }

  @OslcPropertyDefinition(DorlenexOAuth.PROPERTY_TRUSTED)
  public Boolean isTrusted() {
    return trusted;
  }

  public void setTrusted(Boolean trusted) {
    this.trusted = trusted;
  }

  @OslcPropertyDefinition(DorlenexOAuth.PROPERTY_PROVISIONAL)
  public Boolean isProvisional() {
    return provisional;
  }

  public void setProvisional(Boolean provisional) {
    this.provisional = provisional;
  }

  @OslcPropertyDefinition("http://open-services.net/ns/core#readOnly")
  @OslcReadOnly
  public Boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(Boolean readOnly) {
    this.readOnly = readOnly;
  }

  /**
   * Written inline as a local resource, so the person's own properties appear inside the
   * consumer's representation.
   */
  @OslcPropertyDefinition(DorlenexOAuth.PROPERTY_FUNCTIONAL_USER)
  @OslcRepresentation(Representation.Inline)
  @OslcValueType(ValueType.LocalResource)
  public Person getFunctionalUser() {
    return functionalUser;
  }

  public void setFunctionalUser(Person functionalUser) {
    this.functionalUser = functionalUser;
  }
}
