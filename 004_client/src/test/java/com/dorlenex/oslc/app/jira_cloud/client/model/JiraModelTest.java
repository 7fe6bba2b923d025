/*
 * Reads hand-written Jira JSON into the model classes and checks what they derive from it:
 * permission lookups and grants, the JSON a remote link builder produces, and issue timestamps
 * whose offsets are written with or without a colon.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.time.Instant;

import org.junit.jupiter.api.Test;

/**
 * Reading Jira's JSON: permissions, remote links.
 */
class JiraModelTest {

    /**
     * Lets JSON be written with single quotes in Java strings; every apostrophe becomes a double
     * quote, so the test text cannot contain one.
     */
    private static JsonObject json(String text) {
        return Json.createReader(new StringReader(text.replace('\'', '"'))).readObject();
    }

    @Test
    void permissionsAreGrantedByAnyOfTheirKeys() {
        // Four grant states: false, true, missing, and a string where a boolean is expected.
        Permissions permissions = new Permissions(json("{'permissions':{"
                + "'ADMINISTER_PROJECTS':{'key':'ADMINISTER_PROJECTS','havePermission':false},"
                + "'ADMINISTER':{'key':'ADMINISTER','havePermission':true},"
                + "'BROWSE_PROJECTS':{'key':'BROWSE_PROJECTS'},"
                + "'LINK_ISSUES':{'key':'LINK_ISSUES','havePermission':'yes'}}}"));

        assertTrue(permissions.getPermission("ADMINISTER").isGranted());
        // A missing havePermission reads as not granted, and a key absent from the map gives null
        // rather than a Permission.
        assertFalse(permissions.getPermission("BROWSE_PROJECTS").isGranted());
        assertNull(permissions.getPermission("SYSTEM_ADMIN"));
        // Project administration is granted although ADMINISTER_PROJECTS is false, because
        // ADMINISTER is true; linking is refused because 'yes' is not a boolean.
        assertTrue(permissions.isServerAdminGranted());
        assertTrue(permissions.isProjectAdminGranted());
        assertFalse(permissions.isUserAppGranted());
        assertFalse(permissions.isLinkingIssuesGranted());
    }

    @Test
    void remoteLinkBuilderNeedsApplicationAndObject() {
        RemoteLink built = RemoteLink.builder().application("OSLC", "com.dorlenex.oslc").object("Req", "https://rm/req/1")
                .objectIcon("https://rm/i.png").build();
        // The icon URL lands under object.icon.url16x16, and an unset relationship leaves no key
        // at all.
        assertEquals("https://rm/i.png", built.getJsonObject().getJsonObject("object").getJsonObject("icon").getString("url16x16"));
        assertFalse(built.getJsonObject().containsKey("relationship"));

        // build() throws NullPointerException when either the application or the object was never
        // set.
        assertThrows(NullPointerException.class, () -> RemoteLink.builder().object("Req", "https://rm/req/1").build());
        assertThrows(NullPointerException.class, () -> RemoteLink.builder().application("OSLC", "t").objectIcon("i").build());
    }

    @Test
    void issueTimestampsKeepTheMinutesOfTheirOffset() {
        // 10:30 at +05:30 is 05:00 UTC for both written forms; dropping the 30 minutes of the
        // offset would give 05:30Z instead.
        IssueFields fields = new IssueFields(json("{'created':'2024-01-15T10:30:00.000+0530','updated':'2024-01-15T10:30:00.000+05:30'}"));
        assertEquals(Instant.parse("2024-01-15T05:00:00Z"), fields.getCreated().toInstant());
        assertEquals(Instant.parse("2024-01-15T05:00:00Z"), fields.getUpdated().toInstant());
    }

}
