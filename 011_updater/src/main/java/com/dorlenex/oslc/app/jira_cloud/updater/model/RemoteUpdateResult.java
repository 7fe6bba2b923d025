/*
 * Carries the outcome of one submitted batch: the rows it covered, keyed by row index, an optional
 * exception that turns the status from UPDATED into FAILED_UPDATE, and the updater's running
 * success and failure totals at the moment the batch was counted.
 */
package com.dorlenex.oslc.app.jira_cloud.updater.model;

import com.dorlenex.oslc.app.jira_cloud.core.excel.RowStatus;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/** Result of an HTTP resource update (failure or success) */
public class RemoteUpdateResult<T> {
    private final Optional<Exception> exception;
    private final Map<Integer, T> resources;
    private final int successes;
    private final int failures;

    public RemoteUpdateResult(Map<Integer, T> resources, Exception exception, int successes, int failures) {
        // Wraps the given map in a read-only view rather than copying it, and requires a non-null
        // map.
        this.resources = Collections.unmodifiableMap(Objects.requireNonNull(resources, "resources cannot be null"));
        // An empty batch is rejected, so every result names at least one row.
        if (resources.isEmpty()) {
            throw new IllegalArgumentException("resources cannot be empty");
        }
        // A null exception means success, and getStatus looks only at whether one is present.
        this.exception = Optional.ofNullable(exception);
        this.successes = successes;
        this.failures = failures;
    }

    public RemoteUpdateResult(Map<Integer, T> resources, int successes, int failures) {
        this(resources, null, successes, failures);
    }

    public Map<Integer, T> getResources() {
        return resources;
    }

    public RowStatus getStatus() {
        return exception.isEmpty() ? RowStatus.UPDATED : RowStatus.FAILED_UPDATE;
    }

    public Optional<Exception> getException() {
        return exception;
    }

    public int getSuccesses() {
        return successes;
    }

    public int getFailures() {
        return failures;
    }
}
