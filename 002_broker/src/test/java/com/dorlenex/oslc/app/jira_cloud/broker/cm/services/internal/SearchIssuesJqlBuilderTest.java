/*
 * Checks the JQL that SearchIssuesJqlBuilder produces for the issue selection search. The helper
 * fixes project 10000, whose key lookup gives ALPHA, and turns an empty build result into null.
 * The tests cover how a search pattern is read, the inputs that yield no query at all, and how
 * version fields become clauses.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * The JQL of the issue selection dialog's search.
 */
class SearchIssuesJqlBuilderTest {

    private static String jql(String pattern, List<String> types, Boolean filterVersions, List<String> versions, List<String> fields) {
        // Only project 10000 resolves to a key, so a bare number can be expanded to ALPHA-number.
        SearchIssuesJqlBuilder builder = new SearchIssuesJqlBuilder("10000", pattern, types, filterVersions, versions, fields,
                id -> "10000".equals(id) ? Optional.of("ALPHA") : Optional.empty());
        // An empty Optional means the search can match nothing; null lets the tests assert that
        // case.
        return builder.build().map(result -> result.jql().toString()).orElse(null);
    }

    @Test
    void patternSelectsKeyNumberOrSummary() {
        List<String> types = List.of("10001", "10002");
        String base = "(project = 10000) AND (issuetype IN (\"10001\",\"10002\"))";
        assertEquals(base, jql(null, types, null, null, null));
        // Text shaped like an issue key is used as the key unchanged, even for another project.
        assertEquals(base + " AND (key = BETA-12)", jql("BETA-12", types, null, null, null));
        // A bare number may be a key number or summary text, so both are tried: ALPHA-12 or
        // summary ~ "12".
        assertEquals(base + " AND ((key = ALPHA-12) OR (summary ~ \"12\"))", jql("12", types, null, null, null));
        assertEquals(base + " AND (summary ~ \"login page\")", jql("login page", types, null, null, null));
    }

    @Test
    void noTypesOrNoVersionFieldsMatchNothing() {
        // An empty type list yields no query at all.
        assertEquals(null, jql("x", List.of(), null, null, null));
        // Filtering versions with no version fields also yields no query.
        assertEquals(null, jql("x", List.of("10001"), true, List.of("1.0"), List.of()));
    }

    @Test
    void versionsFilterEachField() {
        // The field versions maps to affectedVersion and fixVersions to fixVersion, and the two
        // clauses are combined with OR.
        assertEquals("(project = 10000) AND (issuetype IN (\"10001\")) AND ((affectedVersion IN (\"1.0\",\"1.1\")) OR (fixVersion IN (\"1.0\",\"1.1\")))",
                jql(null, List.of("10001"), true, List.of("1.0", "1.1"), List.of("versions", "fixVersions")));
        // With filtering off, the field is still listed in the result's fields but adds no clause
        // to the JQL.
        SearchIssuesJqlBuilder unfiltered = new SearchIssuesJqlBuilder("10000", null, List.of("10001"), false, List.of(),
                List.of("fixVersions"), id -> Optional.empty());
        SearchIssuesJqlBuilder.Result result = unfiltered.build().orElseThrow();
        assertTrue(result.fields().contains("fixVersions") && !result.jql().toString().contains("fixVersions"), result.toString());
    }
}
