/*
 * Carries the security settings as an OSLC resource: sets of whitelisted and friend URIs, a set of
 * shared cookie names, and nullable Boolean switches for frame ancestors, child sources,
 * same-site, advanced login, the default trust manager and whitelisting friends. Collection fields
 * are kept as sets but exposed as arrays. Every collection getter, adder and setter passes the
 * current field to ResourceFields, and the adders and setters store whatever it returns. Each
 * getter is annotated with a property from the security namespace, so the object can be read and
 * written as RDF.
 */
package com.dorlenex.oslc.server.security.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.net.URI;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;

@OslcNamespace(DorlenexSecurity.NAMESPACE_URI)
@OslcResourceShape(describes = DorlenexSecurity.TYPE_SECURITY_CONFIGURATION, title = "Security Configuration Resource Shape")
public class SecurityConfiguration extends AbstractResource {

  /**
   * Starts as null and is only assigned from ResourceFields results, so a getter can run before
   * any add or set has happened.
   */
  private Set<URI> whitelist;
  private Set<URI> friends;
  /**
   * Boxed Booleans separate an unset value (null) from an explicit false. A caller that unboxes
   * one of these getters directly gets a NullPointerException when the value is unset.
   */
  private Boolean whitelistFriends;
  private Boolean frameAncestors;
  private Boolean childSrc;
  private Boolean sameSite;
  private Boolean advancedLogin;
  private Boolean defaultTrustManager;
  private Set<String> sharedCookies;

  @OslcPropertyDefinition(DorlenexSecurity.PROPERTY_WHITELIST)
  public URI[] getWhitelist() {
    return ResourceFields.get(whitelist, URI.class);
  }

  /**
   * Adds one URI by handing the current set and the new value to ResourceFields and replacing the
   * field with the result.
   */
  public void addWhitelist(URI whitelist) {
    this.whitelist = ResourceFields.add(this.whitelist, whitelist);
  }

  public void setWhitelist(URI[] whitelist) {
    this.whitelist = ResourceFields.set(this.whitelist, whitelist);
  }

  /**
   * Sets the property name explicitly to the singular "friend" instead of deriving it from the
   * plural getter name.
   */
  @OslcName("friend")
  @OslcPropertyDefinition(DorlenexSecurity.PROPERTY_FRIEND)
  public URI[] getFriends() {
    return ResourceFields.get(friends, URI.class);
  }

  public void addFriend(URI friend) {
    this.friends = ResourceFields.add(this.friends, friend);
  }

  public void setFriends(URI[] friends) {
    this.friends = ResourceFields.set(this.friends, friends);
  }

  @OslcPropertyDefinition(DorlenexSecurity.PROPERTY_WHITELIST_FRIENDS)
  public Boolean isWhitelistFriends() {
    return whitelistFriends;
  }

  public void setWhitelistFriends(Boolean whitelistFriends) {
    this.whitelistFriends = whitelistFriends;
  }

   @OslcPropertyDefinition(DorlenexSecurity.PROPERTY_FRAME_ANCESTORS)
  public Boolean isFrameAncestors() {
    return frameAncestors;
  }

  public void setFrameAncestors(Boolean frameAncestors) {
    this.frameAncestors = frameAncestors;
  }

   @OslcPropertyDefinition(DorlenexSecurity.PROPERTY_CHILD_SRC)
  public Boolean isChildSrc() {
    return childSrc;
  }

  public void setChildSrc(Boolean childSrc) {
    this.childSrc = childSrc;
  }

  @OslcPropertyDefinition(DorlenexSecurity.PROPERTY_SAME_SITE)
  public Boolean isSameSite() {
    return sameSite;
  }

  public void setSameSite(Boolean sameSite) {
    this.sameSite = sameSite;
  }

  @OslcPropertyDefinition(DorlenexSecurity.PROPERTY_DEFAULT_TRUST_MANAGER)
  public Boolean isDefaultTrustManager() {
    return defaultTrustManager;
  }

  public void setDefaultTrustManager(Boolean defaultTrustManager) {
    this.defaultTrustManager = defaultTrustManager;
  }

  @OslcPropertyDefinition(DorlenexSecurity.PROPERTY_ADVANCED_LOGIN)
  public Boolean isAdvancedLogin() {
    return advancedLogin;
  }

  public void setAdvancedLogin(Boolean advancedLogin) {
    this.advancedLogin = advancedLogin;
  }
  
  /**
   * As with friends, names the property "sharedCookie" instead of deriving it from the plural
   * getter name.
   */
  @OslcName("sharedCookie")
  @OslcPropertyDefinition(DorlenexSecurity.PROPERTY_SHARED_COOKIE)
  public String[] getSharedCookies() {
    return ResourceFields.get(sharedCookies, String.class);
  }

  public void addSharedCookie(String sharedCookie) {
    this.sharedCookies = ResourceFields.add(this.sharedCookies, sharedCookie);
  }

  public void setSharedCookies(String[] sharedCookies) {
    this.sharedCookies = ResourceFields.set(this.sharedCookies, sharedCookies);
  }

}
