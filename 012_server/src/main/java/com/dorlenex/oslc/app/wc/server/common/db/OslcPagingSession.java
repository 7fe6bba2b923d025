/*
 * Defines the persisted header row of a paging session: an audit name, the last page requested and
 * the total result count, with OslcPageResults rows pointing to it. newInstance starts both
 * counters at zero and does not store the object. OslcPagingSessionDbOperation later updates
 * currentPage and the modify stamp, and its cleanup uses that stamp to find expired sessions.
 */
package com.dorlenex.oslc.app.wc.server.common.db;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

@GenAsPersistable(
        superClass = WTObject.class,
        properties = {
            @GeneratedProperty(name = "currentPage",    type = Integer.class,                                                    javaDoc = "Audit data, contains the last page called for the current paging session"),
            @GeneratedProperty(name = "name",           type = String.class, constraints = @PropertyConstraints(upperLimit = 500), javaDoc = "Audit data, contains a string to easilly identify the context of this paging session"),
            @GeneratedProperty(name = "totalCount",     type = Integer.class, javaDoc = "The total count of paginated results for this paging session")
        })
public class OslcPagingSession extends _OslcPagingSession {

    static final long serialVersionUID = 1L;

    /**
     * @param name the name used for auditing
     * @return the OslcPagingSession instance
     * @throws WTException if a property cannot be set
     */
    public static OslcPagingSession newInstance(String name) throws WTException {

        OslcPagingSession instance = new OslcPagingSession();
        try {
            instance.setName(name);
            // Zero counters mark a fresh session; OslcPagingSessionDbOperation.getTotalCount also
            // returns 0 for an unknown id, so callers cannot tell the two cases apart.
            instance.setCurrentPage(0);
            instance.setTotalCount(0);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        return instance;
    }

}
