/*
 * Defines the persisted row that holds one result of a paged query: its value, its position within
 * a page and the page number, tied to an OslcPagingSession by a foreign key. newInstance fills in
 * all four fields in memory only. The row is written when it is passed to a store call such as
 * OslcPageResultsDbOperation.store.
 */
package com.dorlenex.oslc.app.wc.server.common.db;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The composite index on the session id plus page matches the lookup in
 * OslcPageResultsDbOperation.consume, which filters on exactly those two columns. value is limited
 * to 500 characters, and all three properties are marked required.
 */
@GenAsPersistable(
        superClass = WTObject.class,
        tableProperties = @TableProperties(compositeIndex1 = "windchillinstanceReference.key.id+page"),
        //Foreign key
        foreignKeys=@GeneratedForeignKey(
                foreignKeyRole=@ForeignKeyRole(
                        name="windchillinstance" ,type=OslcPagingSession.class, cascade=true, owner = false, columnProperties=@ColumnProperties(columnName="windchillinstance")
                ),
                myRole=@MyRole( cascade=true, name = "OslcPagingSession" ),
                name="OslcPagingSessionFK"
        ),
        properties = {
                @GeneratedProperty(name = "value",  type = String.class, constraints = @PropertyConstraints(upperLimit = 500, required = true), javaDoc = "The value of a query result, most often an oid"),
                @GeneratedProperty(name = "rowOrder",  type = Integer.class,   constraints = @PropertyConstraints(required = true), javaDoc = "The order of a query result inside a page"),
                @GeneratedProperty(name = "page",          type = Integer.class, constraints = @PropertyConstraints(required = true), javaDoc = "The page number"),
        }
)
public class OslcPageResults extends _OslcPageResults {

    static final long serialVersionUID = 1L;

    // A property veto from any setter is rethrown as WTException; for example,
    // newInstance(session, oid, 2, 0) builds the first row of page 2.
    public static OslcPageResults newInstance(OslcPagingSession pagingSession, String value, int pageNumber, int rowOrder) throws WTException {

        OslcPageResults instance = new OslcPageResults();
        try {
            instance.setPage(pageNumber);
            instance.setValue(value);
            instance.setRowOrder(rowOrder);
            instance.setWindchillinstance(pagingSession);

        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        return instance;
    }
}
