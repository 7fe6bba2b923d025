/*
 * Holds constants for a custom change-management namespace, its URI ending in '#' and its short
 * prefix, plus the local names of the Windchill change resource types; the private constructor
 * prevents instances.
 */
package com.dorlenex.oslc.app.wc.server.cm;

public class DorlenexNamespaceOslcChangeManagement {

	// Third parties Namespaces
    public static final String WINDCHILL_CM_CUSTOM_NAMESPACE = "http://namespaces.dorlenex.com/windchill/cm_custom/1.0#";
    public static final String WINDCHILL_CM_CUSTOM_PREFIX = "wc_cm_cus";

    // RESOURCE URI
    public static final String WINDCHILL_CHANGEREQUEST = "WindchillChangeRequest";
    public static final String WINDCHILL_CHANGENOTICE = "WindchillChangeNotice";
    public static final String WINDCHILL_PROBLEMREPORT = "WindchillProblemReport";
    public static final String WINDCHILL_CHANGEOBJECT = "WindchillChangeObject";
 
    private DorlenexNamespaceOslcChangeManagement() {
        // constants only
    }
}
