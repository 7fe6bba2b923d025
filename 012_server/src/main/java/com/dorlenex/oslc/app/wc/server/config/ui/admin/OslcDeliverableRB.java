/*
 * Default English texts for the global configuration table. Each RBEntry value is the text, and
 * each constant is the key passed to WTMessage. The table label and the three info page texts
 * share one wording, so changing one does not change the others.
 */
package com.dorlenex.oslc.app.wc.server.config.ui.admin;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

@RBUUID("com.dorlenex.oslc.app.wc.server.config.ui.admin.OslcDeliverableRB")
public final class OslcDeliverableRB extends WTListResourceBundle {

    /******************** OSLC Table **************************/
    @RBEntry("Global Configurations")
    public static final String oslcDeliverable_TABLE_LABEL = "oslcDeliverable_table_label";
    @RBEntry("Global Configurations")
    public static final String oslcDeliverable_TOC_DESCRIPTION = "dorlenex.oslcDeliverableInfoPage.description";
    @RBEntry("Global Configurations")
    public static final String oslcDeliverable_TOC_TOOLTIP = "dorlenex.oslcDeliverableInfoPage.tooltip";
    @RBEntry("Global Configurations")
    public static final String oslcDeliverable_TOC_TITLE = "dorlenex.oslcDeliverableInfoPage.title";

    /**
     * Used as the header of the configuration column, whose cells are drawn by the data utility.
     */
    @RBEntry("Global Configuration")
    public static final String NAME = "oslcGlobalConfiguration.configuration";
    @RBEntry("Status")
    public static final String STATUS = "oslcGlobalConfiguration.status";
    @RBEntry("Synchronize")
    public static final String ACTION = "oslcGlobalConfiguration.action";
    /********************* OSLC Table End **************************/
}
