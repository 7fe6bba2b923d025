package com.dorlenex.oslc.app.jira_cloud.core.util;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON serialization / deserialization helpers, built upon the Jackson API.
 */
public class Jsons {

    /**
     * The default JSON mapper, based on the Jackson API.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper();

    private Jsons() {
    }

}
