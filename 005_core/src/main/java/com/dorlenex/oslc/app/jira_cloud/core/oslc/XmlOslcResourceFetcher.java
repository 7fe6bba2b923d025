package com.dorlenex.oslc.app.jira_cloud.core.oslc;

import java.io.IOException;

/**
 * Fetches an OSLC resource, as an XML/RDF document, by its URL.
 */
@FunctionalInterface
public interface XmlOslcResourceFetcher {

    /**
     * The HTTP header used for OSLC-specific requests and responses.
     */
    String HEADER_OSLC_CORE_VERSION = "OSLC-Core-Version";

    /**
     * OSLC core version 2.0. It is to be used with {@code HEADER_OSLC_CORE_VERSION} to state a request or a response complies
     * to the 2.0 version.
     */
    String OSLC_CORE_VERSION_2 = "2.0";

    /**
     * Fetches the OSLC resource at the provided URL.
     *
     * @param url The URL of the OSLC resource to fetch.
     * @return Its XML document and the entity tag the server returned for this revision of the resource.
     * @throws IOException If an error occurred during a communication with the server.
     */
    XmlOslcResource fetch(String url) throws IOException;
}
