/*
 * Defines the Windchill process vocabulary namespace and its prefix. Each type and property URI is
 * built by appending a local name to DOMAIN, and the constructor registers the URI and prefix with
 * the Namespace superclass.
 */
package com.dorlenex.oslc.app.wc.server.process;

import com.dorlenex.oslc.core.model.Namespace;

public class WindchillProcess extends Namespace {

    public static final String DOMAIN = "http://namespaces.dorlenex.com/windchill/process#";

    public static final String NAMESPACE_URI = DOMAIN;
    public static final String NAMESPACE_PREFIX = "wc_process";

    public static final String TYPE_EXCLUSION_TYPE = DOMAIN + "TypeExclusion";
    public static final String TYPE_LINKING_SETTINGS = DOMAIN + "LinkingSettings";

    public static final String PROPERTY_DIALOG_AVAILABILITY = DOMAIN + "dialogAvailability";
    public static final String PROPERTY_SIMPLIFIED_CREATION_DIALOG = DOMAIN + "simplifiedCreation";
    public static final String PROPERTY_TYPE_EXCLUSION = DOMAIN + "typeExclusion";

    public WindchillProcess() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }
}
