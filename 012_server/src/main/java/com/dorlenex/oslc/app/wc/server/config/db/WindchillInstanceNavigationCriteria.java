/*
 * Links an OslcLocalConfiguration (role A) to a NavigationCriteria (role B) as a foreign-key link
 * stored in the OslcLocalConfiguration table. Its windchillinstancenavigationcriteria column is
 * the same one named by the local configuration's generated foreign key. Unlike the
 * global-configuration link, this column is not unique, so several local configurations may point
 * at one criteria. A row whose column is null is what the migration query selects.
 */
package com.dorlenex.oslc.app.wc.server.config.db;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.Externalizable;

import wt.fc.ForeignKeyLink;
import wt.filter.NavigationCriteria;
import wt.util.WTException;

/**
 * A instance Navigation Criteria is the implementation of the link
 * between a {@link OslcLocalConfiguration} and a {@link NavigationCriteria}, and it
 * belongs to the {@link OslcLocalConfiguration}
 */
@GenAsBinaryLink(superClass = ForeignKeyLink.class, myRoleIsRoleA = true, roleA = @GeneratedRole(name = "oslclocalconf", type = OslcLocalConfiguration.class, cascade = true), roleB = @GeneratedRole(name = "windchillInstanceNavigationCriteria", type = NavigationCriteria.class, cardinality = Cardinality.ZERO_TO_ONE, owner = false, columnProperties= @ColumnProperties(columnName = "windchillinstancenavigationcriteria")), tableProperties = @TableProperties(tableName = "OslcLocalConfiguration"))

public class WindchillInstanceNavigationCriteria extends _WindchillInstanceNavigationCriteria implements Externalizable
{
  static final long serialVersionUID = 1;

  // Creates the link and fills role A with the local configuration and role B with the navigation
  // criteria through initialize.
  public static WindchillInstanceNavigationCriteria newWindchillInstanceNavigationCriteria(
    OslcLocalConfiguration oslclocalconf, NavigationCriteria windchillInstanceNavigationCriteria)
    throws WTException
  {
    WindchillInstanceNavigationCriteria WindchillInstanceNavigationCriteria_instance = new WindchillInstanceNavigationCriteria();
    WindchillInstanceNavigationCriteria_instance.initialize(oslclocalconf, windchillInstanceNavigationCriteria);
    return WindchillInstanceNavigationCriteria_instance;
  }
}
