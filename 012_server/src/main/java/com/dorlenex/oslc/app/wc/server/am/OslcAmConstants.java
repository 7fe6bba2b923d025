package com.dorlenex.oslc.app.wc.server.am;

import java.net.URI;

public class OslcAmConstants {

    /**
     * A hidden constructor to avoid instantiation.
     */
    private OslcAmConstants() {
    }

    /**
     * Architecture Management resource type URI.
     */
    public static final URI TYPE_AM_RESOURCE_URI = URI.create("http://open-services.net/ns/am#Resource");

    /**
     * The path to an AM resource.
     */
    public static final String PATH_AM_RESOURCE = "resource";

    /**
     * The path to an AM Version resource.
     */
    public static final String PATH_AM_VERSION_RESOURCE = "version";

    /**
     * The alias used for Architecture Management.
     */
    public static final String ARCHITECTURE_MANAGEMENT_ALIAS = "am";

    /**
     * Selection dialog title for Architecture Management.
     */
    public static final String SELECTION_DIALOG_TITLE = "Architecture Management Selection Dialog";

    /**
     * Creation dialog title for Architecture Management.
     */
    public static final String CREATION_DIALOG_TITLE = "Architecture Management Creation Dialog";

    /**
     * Creation dialog hint height.
     */
    public static final String CREATION_DIALOG_HINT_HEIGHT = "100px";

    /**
     * Dialog sizes are kept as strings with their "px" unit, not as numbers.
     */
    public static final String DIALOG_HINT_WIDTH = "680px";

    public static final String DIALOG_HINT_HEIGHT = "500px";
    
    /**
     * Prefix paired with WINDCHILL_AM_CUSTOM_NAMESPACE for custom AM properties.
     */
    public static final String WINDCHILL_AM_CUSTOM_PREFIX = "wc_am_cus";
    
    public static final String WINDCHILL_AM_CUSTOM_NAMESPACE = "http://namespaces.vendor.example/windchill/am_custom#";
}
