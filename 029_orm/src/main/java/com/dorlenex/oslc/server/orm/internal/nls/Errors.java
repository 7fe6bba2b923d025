/*
 * Defines this module's error ids; getValue and toString render each id through formatValue with
 * the OCFD-ORM prefix, and the static initializer passes every constant to the uniqueness check
 * when the enum loads.
 */
package com.dorlenex.oslc.server.orm.internal.nls;

import com.dorlenex.oslc.server.OslcErrors;

public enum Errors implements OslcErrors.ErrorId {
  OrmAuditStore_EXPORT_CSV_ERROR(1),
  ;

  static {
    // check uniqueness of error ids
    OslcErrors.ErrorId.checkUniqueness(values());
  }


  private final int id;

  Errors(int id) {
    this.id = id;
  }

  @Override
  public String getValue() {
    return formatValue("OCFD-ORM", this.id);
  }

  @Override
  public String toString() {
    return this.getValue();
  }

}
