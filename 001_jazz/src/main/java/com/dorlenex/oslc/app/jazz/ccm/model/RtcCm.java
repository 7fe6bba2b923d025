/*
 * Singleton namespace for the rtc_cm vocabulary, holding the deliverable type and property URIs
 * that DeliverableLink and the configuration requests use.
 */
package com.dorlenex.oslc.app.jazz.ccm.model;

import com.dorlenex.oslc.core.model.Namespace;

public class RtcCm extends Namespace {

    public static final String NAMESPACE_URI = "http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/";
    public static final String NAMESPACE_PREFIX = "rtc_cm";

    // Non-OSLC Types/Properties

    public static final String TYPE_DELIVERABLE = NAMESPACE_URI + "Deliverable";
    public static final String PROPERTY_DELIVERABLE = NAMESPACE_URI + "deliverable";

    /**
     * The private constructor makes this the one instance, reached through getInstance.
     */
    private static final RtcCm INSTANCE = new RtcCm();

    public static RtcCm getInstance() {
        return INSTANCE;
    }

    private RtcCm() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }
}
