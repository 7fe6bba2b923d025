/*
 * Declares a persistable bookkeeping row for one feed domain, tracking when the base and the
 * change log were last computed and how far each reached. Apart from the domain, every property is
 * optional and is filled in as work progresses: timestamps, the base cutoff event, the last base
 * member id, the last event order, a corruption flag, the last build user and a rebuild request
 * time. The row is not container-scoped, and domain is unique, so there is at most one row per
 * domain string.
 */
package com.dorlenex.oslc.app.wc.server.trs.db;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import java.net.URI;
import java.sql.Timestamp;

import wt.fc.WTObject;
import wt.util.WTException;

/**
 * Only domain is required; it is unique and capped at 200 characters. baseCutoffEvent and
 * lastEventOrder are Integers and lastBaseMemberId is a Long, so they can hold null until the
 * first computation writes them.
 */
@SuppressWarnings("cast")
@GenAsPersistable(
    superClass = WTObject.class, 
    properties = {
        @GeneratedProperty(name = "domain", type = String.class, constraints = @PropertyConstraints(upperLimit = 200, required = true),  javaDoc = "Feed domain namespace (URL)", columnProperties = @ColumnProperties(unique = true)),
        @GeneratedProperty(name = "baseUpdate", type = Timestamp.class, javaDoc = "Last base computation time"),
        @GeneratedProperty(name = "baseCutoffEvent", type = Integer.class, javaDoc = "PK of the corresponding base cutoff event"),
        @GeneratedProperty(name = "lastBaseMemberId", type = Long.class, javaDoc = "Last base member id"),
        @GeneratedProperty(name = "changeLogUpdate", type = Timestamp.class, javaDoc = "Last ChangeLog computation"),
        @GeneratedProperty(name = "lastEventOrder", type = Integer.class, javaDoc = "Last event order"),
        @GeneratedProperty(name = "corrupted", type = Boolean.class, javaDoc = "Whether or not the store/event-store is corrupted"),
        @GeneratedProperty(name = "lastBuildUser", type = String.class, constraints = @PropertyConstraints(upperLimit = 200), javaDoc = "The last TRS functional user to perform a rebuild"),
        @GeneratedProperty(name = "rebuildRequest", type = Timestamp.class, javaDoc = "The date at which a rebuild was triggered.") })
public class OslcTrsServiceControl extends _OslcTrsServiceControl {
    static final long serialVersionUID = 1;

    public OslcTrsServiceControl() {
    }

    // The URI is stored as its string form, so a null URI throws NullPointerException here, and a
    // URI whose string exceeds 200 characters breaks the domain limit.
    public OslcTrsServiceControl(URI domain) {
        this.domain = domain.toString();
    }

    public static OslcTrsServiceControl newOslcTrsServiceControl() throws WTException {
        // The factory leaves domain unset although it is required and unique, so the caller must
        // assign a domain not already stored before saving the row.
        OslcTrsServiceControl instance = new OslcTrsServiceControl();
        instance.initialize();
        return instance;
    }
}
