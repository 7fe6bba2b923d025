/*
 * Maps one row of the consumer table to an OAuth consumer record keyed by its consumer key, with
 * an index on name. OrmConsumerStore converts it to and from the library's consumer type. The
 * Boolean fields are wrappers, so a row may hold null, and the store later reads that null as
 * false.
 */
package com.dorlenex.oslc.server.orm.internal.consumers;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

@Entity
@Table(
    name = "consumer",
    indexes = @Index(name = "consumer_name_i", columnList = "name"))
public class ConsumerEntity {

  @NotNull
  @Column
  private String name;

  @Id
  @NotNull
  @Column(name = "consumer_key")
  private String consumerKey;

  @NotNull
  @Column(name = "consumer_secret", length = 500)
  private String consumerSecret;

  @NotNull
  @Column
  private Boolean trusted;

  @NotNull
  @Column
  private Boolean provisional;

  @Column(name = "functional_user")
  private String functionalUser;

  /**
   * Nullable with no not-null check, unlike trusted and provisional; the column name defaults to
   * the field name.
   */
  @Column
  private Boolean readOnly;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getConsumerKey() {
    return consumerKey;
  }

  public void setConsumerKey(String consumerKey) {
    this.consumerKey = consumerKey;
  }

  public String getConsumerSecret() {
    return consumerSecret;
  }

  public void setConsumerSecret(String consumerSecret) {
    this.consumerSecret = consumerSecret;
  }

  public Boolean isTrusted() {
    return trusted;
  }

  public void setTrusted(Boolean trusted) {
    this.trusted = trusted;
  }

  public Boolean isProvisional() {
    return provisional;
  }

  public void setProvisional(Boolean provisional) {
    this.provisional = provisional;
  }

  public String getFunctionalUser() {
    return functionalUser;
  }

  public void setFunctionalUser(String functionalUser) {
    this.functionalUser = functionalUser;
  }

  public Boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(Boolean readOnly) {
    this.readOnly = readOnly;
  }
}
