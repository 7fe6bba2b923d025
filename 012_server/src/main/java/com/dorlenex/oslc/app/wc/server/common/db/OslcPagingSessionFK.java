/*
 * Declares the foreign-key link from each OslcPageResults row to its OslcPagingSession. The link
 * is kept in the OslcPageResults table itself through the windchillinstance column, not in a
 * separate link table. Role A is the page result and role B is the session, and a result refers to
 * at most one session.
 */
package com.dorlenex.oslc.app.wc.server.common.db;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.Externalizable;

import wt.fc.ForeignKeyLink;
import wt.util.WTException;

@GenAsBinaryLink(
        superClass = ForeignKeyLink.class,
        tableProperties = @TableProperties( tableName = "OslcPageResults"),
        roleA = @GeneratedRole(
                name = "OslcPagingSession",
                type = OslcPageResults.class,
                cascade = true),
        roleB = @GeneratedRole(
                name = "windchillinstance",
                type = OslcPagingSession.class,
                cardinality = Cardinality.ZERO_TO_ONE,
                owner = false,
                cascade = true,
                columnProperties = @ColumnProperties(columnName="windchillinstance")),
        myRoleIsRoleA = true)

public class OslcPagingSessionFK extends _OslcPagingSessionFK implements Externalizable {

    static final long serialVersionUID = 1L;

    // Wraps initialize on a new instance; the first parameter takes the OslcPageResults row and
    // the second the OslcPagingSession it points to.
    public static OslcPagingSessionFK newOslcPagingSessionFK(OslcPageResults OslcPagingSession, OslcPagingSession windchillinstance)
                                                                                                 throws WTException {
        OslcPagingSessionFK __instance = new OslcPagingSessionFK();
        __instance.initialize(OslcPagingSession, windchillinstance);
        return __instance;
    }
}
