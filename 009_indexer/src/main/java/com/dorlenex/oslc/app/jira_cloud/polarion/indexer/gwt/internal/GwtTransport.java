package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal;

import java.io.Closeable;
import java.io.IOException;

/**
 * The HTTP exchanges of a GWT application: the static assets served by Polarion and the RPC
 * endpoint.
 */
public interface GwtTransport extends Closeable {

    /** The module base URL: the path the static assets are served under. */
    String moduleBase();

    /** The strong name of the serialization policy deployed with the module. */
    String policyStrongName() throws IOException;

    /** The serialization policy deployed with the module. */
    GwtSerializationPolicy policy() throws IOException;

    /** An XSRF token. */
    String xsrfToken() throws IOException;

    /** Posts one GWT-RPC request body and returns the response body. */
    String post(String requestBody) throws IOException;
}
