/*
 * Carries the change events read by one poll, together with the order to start the next poll from.
 * The order is empty when the store reported none. The list is kept as passed, not copied.
 */
package com.dorlenex.oslc.server.trs.internal.services;

import java.util.List;
import java.util.Optional;

import org.eclipse.lyo.core.trs.ChangeEvent;

public class RefreshChangeLogResult {

    private final List<ChangeEvent> changeEvents;
    private final Optional<Integer> nextPageOrder;

    /**
     * Package-private, so only code in this package builds results; a null order becomes an empty
     * Optional.
     */
    RefreshChangeLogResult(List<ChangeEvent> changeEvents, Integer nextPageOrder) {
        this.nextPageOrder = Optional.ofNullable(nextPageOrder);
        this.changeEvents = changeEvents;
    }

    public List<ChangeEvent> getChangeEvents() {
        return this.changeEvents;
    }

    public Optional<Integer> getNextPageOrder() {
        return this.nextPageOrder;
    }

}
