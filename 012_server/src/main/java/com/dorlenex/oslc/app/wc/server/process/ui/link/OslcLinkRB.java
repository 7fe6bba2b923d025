/*
 * Declares the text for the collaboration links screens as a Windchill list resource bundle. Each
 * constant's value is the lookup key, and its @RBEntry annotation carries the default English
 * text. OslcLinkTable gets its table caption and both column headers by passing this class's name
 * and one of these keys to WTMessage.getLocalizedMessage.
 */
package com.dorlenex.oslc.app.wc.server.process.ui.link;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * The RBUUID value equals the fully qualified class name, which is the bundle name OslcLinkTable
 * passes when it resolves keys.
 */
@RBUUID("com.dorlenex.oslc.app.wc.server.process.ui.link.OslcLinkRB")
public final class OslcLinkRB extends WTListResourceBundle{
    /**
     * Caption of the links table, set in OslcLinkTable.buildComponentConfig.
     */
    @RBEntry("Collaboration Links")
    public static final String OSLCLINK_TABLE_LABEL = "oslclink_table_label";
    
    /**
     * Part, change request, change notice and problem report each get a description, a tooltip and
     * a title under their own key prefix, and all twelve entries give the same text.
     */
    @RBEntry("Collaboration Links")
    public static final String OSLCLINK_PART_TOC_DESCRIPTION = "part.oslcLinkInfoPage.description";
    
    @RBEntry("Collaboration Links")
    public static final String OSLCLINK_PART_TOC_TOOLTIP = "part.oslcLinkInfoPage.tooltip";
    
    @RBEntry("Collaboration Links")
    public static final String OSLCLINK_PART_TOC_TITLE = "part.oslcLinkInfoPage.title";
    
    @RBEntry("Collaboration Links")
    public static final String OSLCLINK_CR_TOC_DESCRIPTION = "changeRequest.oslcLinkInfoPage.description";
    
    @RBEntry("Collaboration Links")
    public static final String OSLCLINK_CR_TOC_TOOLTIP = "changeRequest.oslcLinkInfoPage.tooltip";
    
    @RBEntry("Collaboration Links")
    public static final String OSLCLINK_CR_TOC_TITLE = "changeRequest.oslcLinkInfoPage.title";
    
    @RBEntry("Collaboration Links")
    public static final String OSLCLINK_CN_TOC_DESCRIPTION = "changeNotice.oslcLinkInfoPage.description";
    
    @RBEntry("Collaboration Links")
    public static final String OSLCLINK_CN_TOC_TOOLTIP = "changeNotice.oslcLinkInfoPage.tooltip";
    
    @RBEntry("Collaboration Links")
    public static final String OSLCLINK_CN_TOC_TITLE = "changeNotice.oslcLinkInfoPage.title";
    
    @RBEntry("Collaboration Links")
    public static final String OSLCLINK_PR_TOC_DESCRIPTION = "problemReport.oslcLinkInfoPage.description";
    
    @RBEntry("Collaboration Links")
    public static final String OSLCLINK_PR_TOC_TOOLTIP = "problemReport.oslcLinkInfoPage.tooltip";
    
    @RBEntry("Collaboration Links")
    public static final String OSLCLINK_PR_TOC_TITLE = "problemReport.oslcLinkInfoPage.title";
    
    /**
     * Header of the linked artifact column, which OslcLinkTable builds from the conceptresource
     * attribute.
     */
    @RBEntry("Artifact")
    public static final String RESOURCE_LINKED = "oslclink.resource.link";
    
    /**
     * Header of the link type column, which is also the column the table groups by.
     */
    @RBEntry("Link Type")
    public static final String TYPE            = "oslclink.type";
    
    @RBEntry("Creator")
    public static final String CREATOR         = "oslclink.creator";
    
    @RBEntry("Artifact Container")
    public static final String RESOURCE_SERVICEPROVIDER          = "oslcadapter.resource.provider";
    
    /**
     * The create action has a title, tooltip and description, and the icon entry holds an image
     * file name rather than display text.
     */
    @RBEntry("Add Link to Artifact")
    public static final String OSLCLINK_CREATE_TITLE             = "oslclink.create.title";
    
    @RBEntry("Create a new link to an artifact")
    public static final String OSLCLINK_CREATE_TOOLTIP             = "oslclink.create.tooltip";

    @RBEntry("Add Link to Artifact")
    public static final String OSLCLINK_CREATE_DESCRIPTION             = "oslclink.create.description";

    @RBEntry("add16x16.gif")
    public static final String OSLCLINK_CREATE_ICON             = "oslclink.create.icon";
    
    /**
     * The keys of the three delete messages are bare digits, so code should refer to them through
     * these constants.
     */
    @RBEntry("Delete operation run successfully.")
    public static final String DELETE_LINKS_NUMBER_SUCCESS_TITLE = "0";
    
    @RBEntry("The link has been deleted.")
    public static final String DELETE_LINK_NUMBER_SUCCESS = "1";
    
    /**
     * The {0} placeholder takes the first format argument, so an argument of 3 gives "The 3
     * link(s) have been deleted."
     */
    @RBEntry("The {0} link(s) have been deleted.")
    public static final String DELETE_LINKS_NUMBER_SUCCESS = "2";
}
