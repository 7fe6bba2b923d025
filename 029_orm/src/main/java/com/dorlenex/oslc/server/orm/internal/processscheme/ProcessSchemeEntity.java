package com.dorlenex.oslc.server.orm.internal.processscheme;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

/**
 * Stored form of a process scheme, keyed by its identifier. The usage holds a URI as text, such as
 * the OSLC default usage that marks the default scheme.
 */
@Entity
@Table(name = "process_scheme")
public class ProcessSchemeEntity {

  @Id
  @NotNull
  @Column
  private String identifier;

  @Column
  private String title;

  @Column(length = 4000)
  private String description;

  @Column(length = 500)
  private String usage;

  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getUsage() {
    return usage;
  }

  public void setUsage(String usage) {
    this.usage = usage;
  }
}
