package com.dorlenex.oslc.app.wc.server.common.db;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import wt.fc.WTObject;
import wt.locks.Lockable;
import wt.util.WTException;

/**
 * Lockable persistent object whose name is unique, so there can be only one row per identifier.
 * The name is limited to 200 characters and is required.
 */
@GenAsPersistable(superClass = WTObject.class, interfaces = Lockable.class, properties = {
    @GeneratedProperty(name = "name", type = String.class, constraints = @PropertyConstraints(upperLimit = 200, required = true), columnProperties = @ColumnProperties(unique = true), javaDoc = "Lock identifier") })
public class OslcLock extends _OslcLock {

  static final long serialVersionUID = 1;

  /**
   * Default constructor for persistence framework.
   */
  public OslcLock() {
  }

  /**
   * Constructor.
   *
   * @param identifier
   *          lock identifier.
   */
  public OslcLock(final String identifier) {
    // Sets the name directly and, unlike newInstance, does not call initialize().
    this.name = identifier;
  }

  /**
   * Creates a new {@link OslcLock} instance with the default initialization.
   *
   * @return the {@link OslcLock} instance initialized.
   * @throws WTException
   *           if an error occurs.
   */
  public static OslcLock newInstance() throws WTException {
    // The name stays unset here and must be set before persisting, since it is required.
    OslcLock instance = new OslcLock();
    instance.initialize();
    return instance;
  }

}
