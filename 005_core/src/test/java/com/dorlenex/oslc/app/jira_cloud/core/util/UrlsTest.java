/*
 * Pins down three Urls helpers. encodeQueryParam must produce output that UriBuilder passes
 * through without encoding it again. extractTrailingId takes the last path segment of a URL, and
 * isNamespace tells namespace URIs ending in '#' or '/' apart from other strings.
 */
package com.dorlenex.oslc.app.jira_cloud.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.ws.rs.core.UriBuilder;

import org.junit.jupiter.api.Test;

class UrlsTest {

    @Test
    void encodedQueryParamIsSentOnceEncoded() {
        String url = UriBuilder.fromPath("https://dc.example.com")
                .path("/rest/migration/latest/report/id-mappings")
                .queryParam("cloudSiteUrl", Urls.encodeQueryParam("https://site.example.net/a b?x=1&y=#z"))
                .toString();
        // Spaces become %20 and each reserved character appears as a single percent escape, with
        // no %25 left by double encoding.
        assertEquals("https://dc.example.com/rest/migration/latest/report/id-mappings"
                + "?cloudSiteUrl=https%3A%2F%2Fsite.example.net%2Fa%20b%3Fx%3D1%26y%3D%23z", url);
    }

    @Test
    void extractsTrailingId() {
        assertEquals("10001", Urls.extractTrailingId("https://jira.example.com/rest/oslc/issue/10001"));
        // A trailing slash, a query and a fragment are all ignored when picking the last segment.
        assertEquals("10001", Urls.extractTrailingId("https://jira.example.com/issue/10001/?a=b#c"));
        assertEquals("_P4kL8Djd", Urls.extractTrailingId("https://elm/ccm/process/project-areas/_P4kL8Djd"));
        assertNull(Urls.extractTrailingId("https://jira.example.com"));
        assertNull(Urls.extractTrailingId("https://jira.example.com/"));
        // A bare id without scheme and host yields null, as do a URL with no path and a null
        // argument.
        assertNull(Urls.extractTrailingId("10001"));
        assertNull(Urls.extractTrailingId(null));
    }

    @Test
    void recognisesNamespaceUris() {
        assertTrue(Urls.isNamespace("http://open-services.net/ns/cm#"));
        assertTrue(Urls.isNamespace("http://open-services.net/ns/rm/"));
        assertFalse(Urls.isNamespace("http://open-services.net/ns/cm"));
        // Ending in '#' is not enough: a relative string and a urn are both rejected.
        assertFalse(Urls.isNamespace("cm#"));
        assertFalse(Urls.isNamespace("urn:x#"));
        assertFalse(Urls.isNamespace(""));
        assertFalse(Urls.isNamespace(null));
    }
}
