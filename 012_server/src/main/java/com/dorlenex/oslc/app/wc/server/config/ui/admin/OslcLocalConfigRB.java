/*
 * Default English texts for the Windchill context table and its create action. Each constant is
 * the key looked up through WTMessage. The table label and the three info page texts share one
 * wording.
 */
package com.dorlenex.oslc.app.wc.server.config.ui.admin;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

@RBUUID("com.dorlenex.oslc.app.wc.server.config.ui.admin.OslcLocalConfigRB")
public final class OslcLocalConfigRB extends WTListResourceBundle {

    /******************** OSLC Table **************************/
    @RBEntry("Windchill Contexts")
    public static final String oslcLocalConfig_TABLE_LABEL = "oslcLocalConfiguration_table_label";

    @RBEntry("Windchill Contexts")
    public static final String oslcLocalConfig_PART_TOC_DESCRIPTION = "dorlenex.oslcLocalConfigInfoPage.description";

    @RBEntry("Windchill Contexts")
    public static final String oslcLocalConfig_PART_TOC_TOOLTIP = "dorlenex.oslcLocalConfigInfoPage.tooltip";

    @RBEntry("Windchill Contexts")
    public static final String oslcLocalConfig_PART_TOC_TITLE = "dorlenex.oslcLocalConfigInfoPage.title";

    @RBEntry("Artifact")
    public static final String RESOURCE_LINKED = "oslcLocalConfiguration.resource.link";

    @RBEntry("Name")
    public static final String NAME = "oslcLocalConfiguration.name";

    @RBEntry("Type")
    public static final String CONFIGURATION_TYPE = "oslcLocalConfiguration.configuration_type";

    @RBEntry("Filter")
    public static final String FILTER = "oslcLocalConfiguration.filter";

    @RBEntry("Description")
    public static final String DESCRIPTION = "oslcLocalConfiguration.description";

    @RBEntry("Creator")
    public static final String CREATOR = "oslcLocalConfiguration.creator";

    /**
     * The title and the description of the create action carry the same text, while the tooltip
     * says Create.
     */
    @RBEntry("Add OSLC Windchill Context")
    public static final String oslcLocalConfig_CREATE_TITLE = "oslcLocalConfig.create.title";

    @RBEntry("Create OSLC Windchill Context")
    public static final String oslcLocalConfig_CREATE_TOOLTIP = "oslcLocalConfig.create.tooltip";

    @RBEntry("Add OSLC Windchill Context")
    public static final String oslcLocalConfig_CREATE_DESCRIPTION = "oslcLocalConfiguration.create.description";

    /**
     * This entry holds an image file name rather than display text, but it is looked up like any
     * other entry.
     */
    @RBEntry("add16x16.gif")
    public static final String oslcLocalConfig_CREATE_ICON = "oslcLocalConfiguration.create.icon";

    /******************** OSLC Table END **************************/

    @RBEntry("Delete operation ran successfully.")
    public static final String DELETE_CONF_NUMBER_SUCCESS_TITLE = "0";

    /**
     * {0} is filled with the count when the message is formatted. With 3, it reads "The 3 OSLC
     * Windchill Context(s) have been deleted."
     */
    @RBEntry("The {0} OSLC Windchill Context(s) have been deleted.")
    public static final String DELETE_CONF_NUMBER_SUCCESS = "2";

}
