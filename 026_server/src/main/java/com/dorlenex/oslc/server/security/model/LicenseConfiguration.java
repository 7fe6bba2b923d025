/*
 * Holds the data reported about the license: a host name, a mail link, a name and a Feedback
 * resource that collects errors, warnings and successes. Annotations map each getter to an RDF
 * property, so the object can be serialized as an OSLC resource of the license configuration type.
 * The three-argument setMbox builds a mailto link and stores it through the one-argument setter.
 */
package com.dorlenex.oslc.server.security.model;

import com.dorlenex.oslc.server.model.Feedback;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(DorlenexSecurity.NAMESPACE_URI)
@OslcResourceShape(describes = DorlenexSecurity.TYPE_LICENSE_CONFIGURATION, title = "License Configuration Resource Shape")
public class LicenseConfiguration extends AbstractResource {

  private String hostName;
  private String mbox;
  private String name;
  private Feedback feedback;

  /**
   * Marked as occurring exactly once, and LicenseConfigurator also rejects a configuration whose
   * host name is still null.
   */
  @OslcPropertyDefinition(DorlenexSecurity.PROPERTY_HOSTNAME)
  @OslcOccurs(Occurs.ExactlyOne)
  public String getHostName() {
    return hostName;
  }

  public void setHostName(String hostname) {
    this.hostName = hostname;
  }

  @OslcPropertyDefinition("http://xmlns.com/foaf/0.1/mbox")
  public String getMbox() {
    return mbox;
  }

  public void setMbox(String mbox) {
    this.mbox = mbox;
  }

  /**
   * Convenient method to set the mailto link. Special characters will be URL encoded as needed.
   * 
   * @param recipient
   *          the recipient
   * @param subject
   *          the subject
   * @param body
   *          the body
   */
  public void setMbox(String recipient, String subject, String body) {
    // Only the subject and body are encoded; the recipient is appended as given.
    StringBuilder sb = new StringBuilder("mailto:");
    sb.append(recipient);
    sb.append("?subject=").append(urlEncode(subject));
    sb.append("&body=").append(urlEncode(body));
    setMbox(sb.toString());
  }

  /**
   * URLEncoder produces form encoding, where a space becomes '+'. A literal '+' is already encoded
   * to "%2B" at that point, so the replace only affects spaces: "a b+c" becomes "a+b%2Bc" and then
   * "a%20b%2Bc".
   */
  private String urlEncode(String s) {
    // URL encode and replace '+' by "%20"
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
  }

  @OslcPropertyDefinition("http://xmlns.com/foaf/0.1/name")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The feedback is typed as a local resource, so it is written inline with this resource.
   */
  @OslcPropertyDefinition("http://www.dorlenex.com/ns/feedback#feedback")
  @OslcValueType(ValueType.LocalResource)
  public Feedback getFeedback() {
    return feedback;
  }

  public void setFeedback(Feedback feedback) {
    this.feedback = feedback;
  }

}
