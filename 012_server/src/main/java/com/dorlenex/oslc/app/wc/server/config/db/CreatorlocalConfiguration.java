/*
 * Declares a persisted link from an OslcLocalConfiguration, as role A, to the WTUser who created
 * it, held as a foreign key in the creator column of the OslcLocalConfiguration table. The link
 * cascades from the configuration side, while the user role allows zero or one user and does not
 * own the link. newCreatorlocalConfiguration builds a link by passing both role objects to
 * initialize.
 */
package com.dorlenex.oslc.app.wc.server.config.db;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.Externalizable;

import wt.fc.ForeignKeyLink;
import wt.org.WTUser;
import wt.util.WTException;

/**
 * Links an OslcLocalConfiguration to the user who created it.
 */
@GenAsBinaryLink(
        superClass = ForeignKeyLink.class,
        myRoleIsRoleA = true,
        tableProperties = @TableProperties(
                tableName = "OslcLocalConfiguration"),
        roleA = @GeneratedRole(
                name = "oslclocalconfiguration",
                type = OslcLocalConfiguration.class,
                cascade = true),
        roleB = @GeneratedRole(
                name = "creatorInstance",
                type = WTUser.class,
                cardinality = Cardinality.ZERO_TO_ONE,
                owner = false,
                columnProperties = @ColumnProperties(
                        columnName = "creator")))

public class CreatorlocalConfiguration extends _CreatorlocalConfiguration implements Externalizable {
   static final long serialVersionUID = 1L;

   public static CreatorlocalConfiguration newCreatorlocalConfiguration(OslcLocalConfiguration oslclocalconfiguration, WTUser creatorInstance)
         throws WTException {
      // The configuration goes first and the user second, matching role A and role B in the
      // annotation.
      CreatorlocalConfiguration CreatorlocalConfiguration_instance = new CreatorlocalConfiguration();
      CreatorlocalConfiguration_instance.initialize(oslclocalconfiguration, creatorInstance);
      return CreatorlocalConfiguration_instance;
   }

}
