package com.dorlenex.oslc.server.audit.model;

/**
 * A coverage can be specified during the creation of an {@link AuditEvent}
 */
public enum CoverageLevel {

    /**
     * Used for creation or deletion of resources or session events, such as login, logout.
     */
    BASE,
    /**
     * Used when an OSLC resource is created, updated (patch or put) or deleted, containing the changed values.
     */
    ADVANCED,
    /**
     * May be used if a GET occurs or for a query is done, that contains all the details
     */
    FULL,
}
