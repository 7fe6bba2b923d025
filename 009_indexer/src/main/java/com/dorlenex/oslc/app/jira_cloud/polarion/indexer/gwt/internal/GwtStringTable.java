package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The string table of a GWT-RPC request: every string of the payload, in first-use order,
 * referenced by its 1-based index. Null is encoded by the reference 0.
 */
public final class GwtStringTable {

    private final Map<String, Integer> indexes = new HashMap<>();
    private final List<String> values = new ArrayList<>();

    /** The 1-based index of a string, registering it if needed. Null encodes as 0. */
    public int ref(String value) {
        if (value == null) {
            return 0;
        }
        // A repeated string reuses the index it got the first time, so each string appears only
        // once in the table.
        Integer existing = indexes.get(value);
        if (existing != null) {
            return existing;
        }
        values.add(value);
        // The size after the add is the 1-based index, so the first string gets 1.
        int index = values.size();
        indexes.put(value, index);
        return index;
    }

    /** The strings in first-use order. */
    public List<String> entries() {
        // A copy, so callers cannot change the table that the references point into.
        return List.copyOf(values);
    }
}
