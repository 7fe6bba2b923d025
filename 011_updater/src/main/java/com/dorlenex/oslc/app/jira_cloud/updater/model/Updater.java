package com.dorlenex.oslc.app.jira_cloud.updater.model;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/** Updates resources based on their values.<br> <code>T</code> is the type of resources to update */
public abstract class Updater<T> implements BiConsumer<Integer, T> {
    /**
     * May be null when an updater only validates and reports no results.
     */
    private final Consumer<RemoteUpdateResult<T>> resultConsumer;

    protected Updater(Consumer<RemoteUpdateResult<T>> resultConsumer) {
        this.resultConsumer = resultConsumer;
    }

    protected Consumer<RemoteUpdateResult<T>> getResultConsumer() {
        return resultConsumer;
    }

    /** Flushes resources waiting to be submitted */
    public abstract void flush();

    /** @return Total number of resources successfully updated */
    public abstract int getSuccesses();

    /** @return Total number of resources whose update failed */
    public abstract int getFailures();
}
