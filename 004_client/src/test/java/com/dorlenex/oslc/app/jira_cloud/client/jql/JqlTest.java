/*
 * Checks the JQL builder by the text it renders: operands are parenthesised once combined,
 * repeated AND stays one flat chain, strings are quoted and escaped, some field names render under
 * another label, bad input throws when the value or clause is built, and values compare by
 * rendered text and kind.
 */
package com.dorlenex.oslc.app.jira_cloud.client.jql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorlenex.oslc.core.process.query.OrderByType;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Building JQL text: precedence, quoting, field labels, the values refused, and value equality.
 */
class JqlTest {

    @Test
    void rendersPrecedenceWithParenthesesAndKeepsChainsFlat() {
        JqlExpression project = Jql.field("project").equalsTo(Jql.string("ALPHA"));
        JqlExpression done = Jql.field("status").equalsTo(Jql.identifier("Done"));
        JqlExpression noFix = Jql.field("fixVersions").isEmpty();

        // Nesting an AND under OR parenthesises the AND group as a whole and each operand inside
        // it, and fixVersions renders as fixVersion.
        assertEquals("(project = \"ALPHA\") OR ((status = Done) AND (fixVersion IS EMPTY))",
                project.or(done.and(noFix)).toString());
        // Calling and() on an AND result extends the same chain, so the three operands sit side by
        // side with no extra grouping.
        assertEquals("(project = \"ALPHA\") AND (status = Done) AND (fixVersion IS EMPTY)",
                project.and(done).and(noFix).toString());
        // IN lists join values with commas and no spaces, versions renders as affectedVersion, and
        // ORDER BY follows the whole condition.
        assertEquals("(project = \"ALPHA\") AND (affectedVersion IN (\"1.0\",\"2.0\")) ORDER BY updated DESC",
                project.and(Jql.field("versions").in(List.of(Jql.string("1.0"), Jql.string("2.0"))))
                        .orderBy(Jql.field("updated"), OrderByType.DESCENDING).toString());
        // A lone clause gets no parentheses, and an identifier is written bare.
        assertEquals("issuetype NOT IN (10001) ORDER BY key ASC",
                Jql.field("issuetype").notIn(List.of(Jql.identifier("10001")))
                        .orderBy(Jql.field("key"), OrderByType.ASCENDING).toString());
    }

    @Test
    void escapesStringsAndRefusesWhatCannotBeWrittenSafely() {
        // The input say "hi" to C:\ renders inside double quotes, with each quote and each
        // backslash preceded by a backslash.
        assertEquals("summary ~ \"say \\\"hi\\\" to C:\\\\\"",
                Jql.field("summary").contains(Jql.string("say \"hi\" to C:\\")).toString());

        // Each of these throws when built: this field name, an identifier with spaces, a string
        // with a line break, an empty IN list, and a null value.
        assertThrows(IllegalArgumentException.class, () -> Jql.field("customfield_10000"));
        assertThrows(IllegalArgumentException.class, () -> Jql.identifier("a OR b"));
        assertThrows(IllegalArgumentException.class, () -> Jql.string("two\nlines"));
        assertThrows(IllegalArgumentException.class, () -> Jql.field("status").in(List.of()));
        assertThrows(NullPointerException.class, () -> Jql.field("status").equalsTo(null));
    }

    @Test
    void valuesAreEqualWhenTheyRenderTheSameJqlOfTheSameKind() {
        // Equal text of the same kind gives equal values and hash codes, a string and an
        // identifier both spelling Done differ, and built clauses compare equal as well.
        assertEquals(Jql.string("2024-01-02 10:00"), Jql.string("2024-01-02 10:00"));
        assertEquals(Jql.string("x").hashCode(), Jql.string("x").hashCode());
        assertNotEquals(Jql.string("2024-01-02 10:00"), Jql.string("2024-01-02 10:01"));
        assertNotEquals(Jql.string("Done"), Jql.identifier("Done"));
        assertEquals(Jql.field("project").equalsTo(Jql.identifier("A")), Jql.field("project").equalsTo(Jql.identifier("A")));
    }

}
