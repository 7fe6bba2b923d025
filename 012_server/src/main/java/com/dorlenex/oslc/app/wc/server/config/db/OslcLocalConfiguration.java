/*
 * Defines a local configuration as a persisted navigation criteria that lives in a container. The
 * annotation generates its base class with an optional description of up to 3000 characters and a
 * required configurationType of up to 50. It also generates foreign keys to the creating and
 * modifying users and to a second navigation criteria. Names are unique within a container,
 * because the composite unique key pairs the name with the container reference id. Callers obtain
 * new objects through the static factory, then read the filter and display type from them.
 */
package com.dorlenex.oslc.app.wc.server.config.db;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.filter.NavigationCriteria;
import wt.inf.container.WTContained;
import wt.org.WTUser;
import wt.util.LocalizableMessage;
import wt.util.WTException;

/**
 * An OSLC Local Configuration is a Windchill navigation criteria stored in a container.
 */
@GenAsPersistable( superClass = NavigationCriteria.class, interfaces = WTContained.class,
                   properties = { @GeneratedProperty( name = "description", type = String.class, constraints = @PropertyConstraints( required = false, upperLimit = 3000 ) ),
                               @GeneratedProperty( name = "configurationType", type = String.class, constraints = @PropertyConstraints( required = true, upperLimit = 50) )},
                   foreignKeys = {
                         @GeneratedForeignKey( name = "CreatorlocalConfiguration", foreignKeyRole = @ForeignKeyRole( name = "creatorInstance", type = WTUser.class, columnProperties = @ColumnProperties( columnName = "creator" ), cascade = false, owner = false ), myRole = @MyRole( name = "oslclocalconfiguration", cascade = true ) ),
                         @GeneratedForeignKey( name = "ModifierInstancelocalConfiguration", foreignKeyRole = @ForeignKeyRole( name = "modifierInstance", type = WTUser.class, columnProperties = @ColumnProperties( columnName = "modifier" ), cascade = false, owner = false ), myRole = @MyRole( name = "oslclocalconfiguration", cascade = true ) ),
                         @GeneratedForeignKey( name = "WindchillInstanceNavigationCriteria", foreignKeyRole = @ForeignKeyRole( name = "windchillInstanceNavigationCriteria", type = NavigationCriteria.class, columnProperties = @ColumnProperties( columnName = "windchillinstancenavigationcriteria" ), cascade = false, owner = false ), myRole = @MyRole( name = "oslclocalconf", cascade = true ) ) },
                   tableProperties = @TableProperties( compositeUnique1 = "name+containerReference.key.id" ) )
public class OslcLocalConfiguration extends _OslcLocalConfiguration {

   static final long serialVersionUID = 1;
   public static final String FILTER = "filter";

   // Builds an instance with the no-argument constructor and then calls initialize() before
   // returning it, so callers get an initialized object rather than a bare constructed one.
   public static OslcLocalConfiguration newInstance() throws WTException {

      OslcLocalConfiguration instance = new OslcLocalConfiguration();
      instance.initialize();

      return instance;
   }

   // The lambda ignores its locale argument, so the same English text is returned for every
   // locale.
   public LocalizableMessage getDisplayType() {
      return l -> "OSLC Windchill Context";
   }
   // Returns the name of the navigation criteria reached through the
   // windchillInstanceNavigationCriteria foreign key, not this object's own name. The result
   // depends on that link being set.
   public String getFilter() {
      return getWindchillInstanceNavigationCriteria().getName();
   }
}
