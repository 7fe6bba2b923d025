/*
 * Links an OslcGlobalConfiguration (role A) to a Baselineable (role B) as a foreign-key link
 * stored in the OslcGlobalConfiguration table. Each global configuration row therefore holds at
 * most one baseline reference, in the windchillinstance column. That column is indexed and unique,
 * so a given baseline can be referenced by only one global configuration. Deleting the
 * configuration cascades to the link.
 */
package com.dorlenex.oslc.app.wc.server.config.db;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.Externalizable;

import wt.fc.ForeignKeyLink;
import wt.util.WTException;
import wt.vc.baseline.Baselineable;

/**
 * A Windchill Instance is the implementation of the link
 * between a {@link OslcGlobalConfiguration} and a {@link Baselineable}, and it
 * belongs to the {@link OslcGlobalConfiguration}
 */
@GenAsBinaryLink(superClass = ForeignKeyLink.class, myRoleIsRoleA = true, roleA = @GeneratedRole(name = "instance", type = OslcGlobalConfiguration.class, cascade = true), roleB = @GeneratedRole(name = "windchillinstance", type = Baselineable.class, cardinality = Cardinality.ZERO_TO_ONE, owner = false, columnProperties= @ColumnProperties(columnName = "windchillinstance", index=true, unique=true)), tableProperties = @TableProperties(tableName = "OslcGlobalConfiguration"))

public class WindchillInstance extends _WindchillInstance implements Externalizable
{
  static final long serialVersionUID = 1;

  // Creates the link and sets both roles through initialize, global configuration first as role A
  // and baseline second as role B.
  public static WindchillInstance newWindchillInstance(
    OslcGlobalConfiguration instance, Baselineable windchillinstance)
    throws WTException
  {
    WindchillInstance WindchillInstance_instance = new WindchillInstance();
    WindchillInstance_instance.initialize(instance, windchillinstance);
    return WindchillInstance_instance;
  }
}
