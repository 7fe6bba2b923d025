/*
 * Carries the display values of one global configuration: its URL, its name, an object id and a
 * friend title supplied by the caller. All four are fixed once in the constructor. The id comes
 * from getUfid, which turns any Windchill persistable into its federation identifier.
 */
package com.dorlenex.oslc.app.wc.server.config.ui.admin;

import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.federation.FederationUtilities;
import wt.util.WTException;
import wt.util.WTRuntimeException;

public class GlobalConfigurationDTO {

    private final String link;
    private final String friend;
    private final String label;
    private final String oid;

    public GlobalConfigurationDTO(String friend, OslcGlobalConfiguration gc) {
        this.link = gc.getConfigurationurl();
        this.friend = friend;
        this.label = gc.getConfigurationname();
        // This can be null, so anything that reads getOid must allow for a missing id.
        this.oid = getUfid(gc);
    }

    public String getLink() {
        return link;
    }

    public String getFriend() {
        return friend;
    }

    public String getLabel() {
        return label;
    }

    public String getOid() {
        return oid;
    }

    /**
     * @param persistable
     * @return The unique identifier.
     */
    public static String getUfid(Persistable persistable) {
        try {
            ObjectReference objRef = ObjectReference.newObjectReference(persistable);
            return FederationUtilities.getUfid(objRef);
        }
        catch (WTException | WTRuntimeException e) {
            // Checked and runtime Windchill errors are both caught here, and the caller gets null
            // instead of an exception.
            return null;
        }
    }
}
