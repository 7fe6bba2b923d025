/*
 * Declares the persisted link from an OslcLink to a Windchill Baselineable object, generated as a
 * foreign-key link kept in the OslcLink table instead of a separate link table. The OslcLink is
 * role A, marked cascade; the Baselineable is role B, zero or one, not owning, held in the column
 * windchillinstanceadapterlink.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.Externalizable;

import wt.fc.ForeignKeyLink;
import wt.util.WTException;
import wt.vc.baseline.Baselineable;

@GenAsBinaryLink(superClass = ForeignKeyLink.class, myRoleIsRoleA = true, tableProperties = @TableProperties(tableName = "OslcLink"), roleA = @GeneratedRole(name = "oslclink", type = OslcLink.class, cascade = true), roleB = @GeneratedRole(name = "windchillinstanceadapterlink", type = Baselineable.class, cardinality = Cardinality.ZERO_TO_ONE, owner = false, columnProperties = @ColumnProperties(columnName = "windchillinstanceadapterlink")))
public class WindchillInstanceAdapterLink extends _WindchillInstanceAdapterLink implements Externalizable {

    static final long serialVersionUID = 1;

    // Links are built through this factory, which passes both role objects to the generated
    // initialize before returning the new instance.
    public static WindchillInstanceAdapterLink newWindchillInstanceAdapterLink(OslcLink oslclink, Baselineable windchillinstanceadapterlink) throws WTException {

        WindchillInstanceAdapterLink WindchillInstanceAdapterLink_instance = new WindchillInstanceAdapterLink();
        WindchillInstanceAdapterLink_instance.initialize(oslclink, windchillinstanceadapterlink);
        return WindchillInstanceAdapterLink_instance;
    }
}
