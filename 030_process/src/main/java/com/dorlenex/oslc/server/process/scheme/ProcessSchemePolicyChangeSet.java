/*
 * Merges the policy entries removed and added when moving from one process scheme to another into
 * one change per policy key. Each change holds an optional previous and current value, and the set
 * also records the affected project areas.
 */
package com.dorlenex.oslc.server.process.scheme;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ProcessSchemePolicyChangeSet {

    public static final class ValueChange {
        private final Optional<String> currentValue;
        private final Optional<String> previousValue;

        private ValueChange(String previousValue, String currentValue) {
            this.previousValue = Optional.ofNullable(previousValue);
            this.currentValue = Optional.ofNullable(currentValue);
        }

        public Optional<String> getCurrentValue() {
            return currentValue;
        }

        public Optional<String> getPreviousValue() {
            return previousValue;
        }

    }

    private final String oldScheme;
    private final String newScheme;
    private final Collection<String> projectAreas;
    private final Map<ProcessSchemePolicyStore.PolicyKey, ValueChange> changes;

    /**
     * A key found in both maps becomes one change from the removed value to the added one. That
     * key is taken out of policiesToRemove, so the caller's map is modified, and the keys left
     * there then get an empty current value. For remove {k1→a, k2→b} and add {k1→c}, the changes
     * are k1: a→c and k2: b→none. A key that is only added has an empty previous value.
     */
    public static ProcessSchemePolicyChangeSet of(String oldScheme, String newScheme,
            Map<ProcessSchemePolicyStore.PolicyKey, String> policiesToRemove,
            Map<ProcessSchemePolicyStore.PolicyKey, String> policiesToAdd, Collection<String> projectAreas) {
        Objects.requireNonNull(oldScheme, "oldScheme cannot be null");
        Objects.requireNonNull(newScheme, "newScheme cannot be null");
        Objects.requireNonNull(policiesToRemove, "policiesToRemove cannot be null");
        Objects.requireNonNull(policiesToAdd, "policiesToAdd cannot be null");
        Objects.requireNonNull(projectAreas, "projectAreas cannot be null");
        var changes = new HashMap<ProcessSchemePolicyStore.PolicyKey, ValueChange>();
        policiesToAdd.forEach((policyKey, value) -> {
            changes.put(policyKey, new ValueChange(policiesToRemove.remove(policyKey), value));
        });
        policiesToRemove.forEach((policyKey, value) -> changes.put(policyKey, new ValueChange(value, null)));
        return new ProcessSchemePolicyChangeSet(oldScheme, newScheme, projectAreas, changes);
    }

    private ProcessSchemePolicyChangeSet(String oldScheme, String newScheme,
            Collection<String> projectAreas,
            Map<ProcessSchemePolicyStore.PolicyKey, ValueChange> changes) {
        // The project areas are wrapped, not copied, so later changes to the caller's collection
        // stay visible through getProjectAreas, while callers cannot modify either field through
        // this object.
        this.projectAreas = Collections.unmodifiableCollection(projectAreas);
        this.changes = Collections.unmodifiableMap(changes);
        this.oldScheme = oldScheme;
        this.newScheme = newScheme;
    }

    public String getOldScheme() {
        return oldScheme;
    }

    public String getNewScheme() {
        return newScheme;
    }

    public Collection<String> getProjectAreas() {
        return projectAreas;
    }

    public Map<ProcessSchemePolicyStore.PolicyKey, ValueChange> getChanges() {
        return changes;
    }
}
