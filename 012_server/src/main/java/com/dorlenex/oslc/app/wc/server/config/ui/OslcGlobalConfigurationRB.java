/*
 * Holds the English user interface texts for the configuration association menus, as a list
 * resource bundle whose RBEntry annotations give the texts and whose string constants give the
 * lookup keys. Three object kinds, change notice, change request and problem report, each get a
 * description, tooltip and title with identical wording, and one extra entry labels a table
 * column.
 */
package com.dorlenex.oslc.app.wc.server.config.ui;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * The RBUUID value is exactly this class's fully qualified name.
 */
@RBUUID("com.dorlenex.oslc.app.wc.server.config.ui.OslcGlobalConfigurationRB")
public final class OslcGlobalConfigurationRB extends WTListResourceBundle {

    /**
     * Change notice group: every key starts with changeNotice and ends with the part it labels,
     * description, tooltip or title.
     */
    @RBEntry("Configuration Association")
    public static final String CHANGE_NOTICE_OSLCCONFIGURATION_MENU_DESCRIPTION = "changeNotice.oslcConfigurationMenuChangeNotice.description";

    @RBEntry("Add a Configuration to the part for creating links to artifacts within a configuration")
    public static final String CHANGE_NOTICE_OSLCCONFIGURATION_MENU_TOOLTIP = "changeNotice.oslcConfigurationMenuChangeNotice.tooltip";

    @RBEntry("Unique configuration associated to the part for creating links to artifacts within a configuration")
    public static final String CHANGE_NOTICE_OSLCCONFIGURATION_MENU_TITLE = "changeNotice.oslcConfigurationMenuChangeNotice.title";

    /**
     * Change request group, reusing the change notice texts word for word, so a wording change
     * must be made in each group.
     */
    @RBEntry("Configuration Association")
    public static final String CHANGE_REQUEST_OSLCCONFIGURATION_MENU_DESCRIPTION = "changeRequest.oslcConfigurationMenuChangeRequest.description";

    @RBEntry("Add a Configuration to the part for creating links to artifacts within a configuration")
    public static final String CHANGE_REQUEST_OSLCCONFIGURATION_MENU_TOOLTIP = "changeRequest.oslcConfigurationMenuChangeRequest.tooltip";

    @RBEntry("Unique configuration associated to the part for creating links to artifacts within a configuration")
    public static final String CHANGE_REQUEST_OSLCCONFIGURATION_MENU_TITLE = "changeRequest.oslcConfigurationMenuChangeRequest.title";

    /**
     * Problem report group, following the same key pattern and texts.
     */
    @RBEntry("Configuration Association")
    public static final String PROBLEM_REPORT_OSLCCONFIGURATION_MENU_DESCRIPTION = "problemReport.oslcConfigurationMenuProblemReport.description";

    @RBEntry("Add a Configuration to the part for creating links to artifacts within a configuration")
    public static final String PROBLEM_REPORT_OSLCCONFIGURATION_MENU_TOOLTIP = "problemReport.oslcConfigurationMenuProblemReport.tooltip";

    @RBEntry("Unique configuration associated to the part for creating links to artifacts within a configuration")
    public static final String PROBLEM_REPORT_OSLCCONFIGURATION_MENU_TITLE = "problemReport.oslcConfigurationMenuProblemReport.title";
    
    /**
     * The only key not tied to a menu; it labels a column.
     */
    @RBEntry("Configuration")
    public static final String OSLCCONFIGURATION_CONFIGURATION_COLUMN_LABEL = "oslcconfiguration.configuration.column.label";
    

}
