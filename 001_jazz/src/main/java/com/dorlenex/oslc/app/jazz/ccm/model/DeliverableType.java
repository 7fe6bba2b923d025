/*
 * Deliverable kinds whose toString gives a lowercase token, for example PLANNED_FOR yields
 * planned_for.
 */
package com.dorlenex.oslc.app.jazz.ccm.model;

public enum DeliverableType {

    FOUND_IN ("found_in"),
    PLANNED_FOR ("planned_for");

    private final String value;

    private DeliverableType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
