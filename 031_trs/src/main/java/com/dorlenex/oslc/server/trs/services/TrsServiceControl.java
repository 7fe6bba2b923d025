/*
 * Holds the mutable TRS state for one domain: when the base was last built, the change event used
 * as the base cutoff, the last base member ID, when the change log was last updated, the last
 * event order and the last builder user. Only the domain is fixed at construction. Every other
 * field stays null or zero until its setter is called. Whether the base exists is derived from the
 * base update date rather than stored separately.
 */
package com.dorlenex.oslc.server.trs.services;

import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;

import java.net.URI;
import java.util.Date;

public class TrsServiceControl {

    private final URI domain;

    private Date baseUpdate;
    private ChangeEventSeed baseCutoffEvent;
    /**
     * Zero until set, because a Java long field defaults to 0.
     */
    private long lastBaseMemberId;

    private Date changeLogUpdate;
    /**
     * Zero until set. AbstractTrsStore treats an order equal to Integer.MAX_VALUE as an overflow.
     */
    private int lastEventOrder;

    private String lastBuilderUser;

    public TrsServiceControl(URI domain) {
        this.domain = domain;
    }

    public boolean isBaseComputed() {
        // Base counts as computed exactly when a base update date is set. Setting the date back to
        // null makes this false again.
        if (baseUpdate != null)
            return true;
        return false;
    }

    public URI getDomain() {
        return domain;
    }

    public Date getBaseUpdate() {
        return baseUpdate;
    }

    public void setBaseUpdate(Date baseUpdate) {
        this.baseUpdate = baseUpdate;
    }

    public ChangeEventSeed getBaseCutoffEvent() {
        return baseCutoffEvent;
    }

    public void setBaseCutoffEvent(ChangeEventSeed baseCutoffEvent) {
        this.baseCutoffEvent = baseCutoffEvent;
    }

    public long getLastBaseMemberId() {
        return lastBaseMemberId;
    }

    public void setLastBaseMemberId(long id) {
        lastBaseMemberId = id;
    }

    public Date getChangeLogUpdate() {
        return changeLogUpdate;
    }

    public void setChangeLogUpdate(Date changeLogUpdate) {
        this.changeLogUpdate = changeLogUpdate;
    }

    public int getLastEventOrder() {
        return lastEventOrder;
    }

    public void setLastEventOrder(int lastEventOrder) {
        this.lastEventOrder = lastEventOrder;
    }

    public String getLastBuilderUser() {
        return lastBuilderUser;
    }

    public void setLastBuilderUser(String lastBuilderUser) {
        this.lastBuilderUser = lastBuilderUser;
    }

}
