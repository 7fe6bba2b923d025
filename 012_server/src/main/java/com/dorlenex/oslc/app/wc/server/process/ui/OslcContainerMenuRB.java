/*
 * Maps lookup keys to default display text for OSLC menus and navigation actions in the Windchill
 * UI, as a list resource bundle in which each annotated String constant pairs a key with its text.
 * Most labels come twice, once under a "product." and once under a "library." key prefix, with
 * identical text. Top-level OSLC menu entries use "object." keys, and navigation actions use
 * "dorlenex." keys.
 */
package com.dorlenex.oslc.app.wc.server.process.ui;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * The bundle identifier repeats this class's package and name verbatim.
 */
@RBUUID("com.dorlenex.oslc.app.wc.server.process.ui.OslcContainerMenuRB")
public final class OslcContainerMenuRB extends WTListResourceBundle {
	
	/**
	 * Each constant's value is the lookup key, and the RBEntry text is the label shown for it.
	 * Product and library keys are separate entries, so editing one label leaves its twin
	 * unchanged.
	 */
	@RBEntry("Windchill Contexts")
	public static final String OSLCLOCALCONFIG_MENU_DESCRIPTION_PRODUCT = "product.oslcLocalConfigurationMenu.description";
	
	@RBEntry("Windchill Contexts")
	public static final String OSLCLOCALCONFIG_MENU_DESCRIPTION_LIBRARY = "library.oslcLocalConfigurationMenu.description";
	
	@RBEntry("Add OSLC Windchill Context")
	public static final String OSLCLOCALCONFIG_MENU_TOOLTIP_PRODUCT = "product.oslcLocalConfigurationMenu.tooltip";
	
	@RBEntry("Add OSLC Windchill Context")
	public static final String OSLCLOCALCONFIG_MENU_TOOLTIP_LIBRARY = "library.oslcLocalConfigurationMenu.tooltip";
	
	@RBEntry("Add Windchill Context")
	public static final String OSLCLOCALCONFIG_MENU_TITLE_PRODUCT = "product.oslcLocalConfigurationMenu.title";
	
	@RBEntry("Add Windchill Context")
	public static final String OSLCLOCALCONFIG_MENU_TITLE_LIBRARY = "library.oslcLocalConfigurationMenu.title";
	
    
	/**
	 * Project association entries follow the same description, tooltip and title set per context
	 * as the local configuration entries above, with "oslcProjectAssociationMenu" as the key's
	 * middle segment.
	 */
	@RBEntry("Project Associations")
	public static final String OSLCPROJECTASSOCIATION_MENU_DESCRIPTION_PRODUCT = "product.oslcProjectAssociationMenu.description";
    
	@RBEntry("Project Associations")
	public static final String OSLCPROJECTASSOCIATION_MENU_DESCRIPTION_LIBRARY = "library.oslcProjectAssociationMenu.description";
    
	@RBEntry("Add Association")
	public static final String OSLCPROJECTASSOCIATION_MENU_TOOLTIP_PRODUCT = "product.oslcProjectAssociationMenu.tooltip";
    
	@RBEntry("Add Association")
	public static final String OSLCPROJECTASSOCIATION_MENU_TOOLTIP_LIBRARY = "library.oslcProjectAssociationMenu.tooltip";
    
	@RBEntry("Add Remote Project")
	public static final String OSLCPROJECTASSOCIATION_MENU_TITLE_PRODUCT = "product.oslcProjectAssociationMenu.title";
    
	@RBEntry("Add Remote Project")
	public static final String OSLCPROJECTASSOCIATION_MENU_TITLE_LIBRARY = "library.oslcProjectAssociationMenu.title";
    
	/**
	 * These title and description keys carry the same text but stay distinct, so each can be
	 * relabeled on its own.
	 */
	@RBEntry("OSLC Configuration Management")
	public static final String OSLCGLOBALCONFIGURATION_TITLE_PRODUCT = "product.oslcGlobalConfigurationMenu.title";
    
	@RBEntry("OSLC Configuration Management")
	public static final String OSLCGLOBALCONFIGURATION_TITLE_LIBRARY = "library.oslcGlobalConfigurationMenu.title";
    
	@RBEntry("OSLC Configuration Management")
	public static final String OSLCGLOBALCONFIGURATION_MENU_DESCRIPTION_PRODUCT = "product.oslcGlobalConfigurationMenu.description";
    
	@RBEntry("OSLC Configuration Management")
	public static final String OSLCGLOBALCONFIGURATION_MENU_DESCRIPTION_LIBRARY = "library.oslcGlobalConfigurationMenu.description";
    
	/**
	 * These keys use the "object." prefix and name the context in the middle segment
	 * ("oslcProduct", "oslcLibrary") rather than in the prefix.
	 */
	@RBEntry("OSLC Connect for Windchill")
	public static final String OSLC_MENU_DESCRIPTION_PRODUCT = "object.oslcProduct.description";
	
	@RBEntry("OSLC Connect for Windchill")
	public static final String OSLC_MENU_DESCRIPTION_LIBRARY = "object.oslcLibrary.description";

	@RBEntry("OSLC Connect for Windchill menu entries for associating configurations and global configuration settings")
	public static final String OSLC_MENU_TOOLTIP_PRODUCT = "object.oslcProduct.tooltip";
	
	@RBEntry("OSLC Connect for Windchill menu entries for associating configurations and global configuration settings")
	public static final String OSLC_MENU_TOOLTIP_LIBRARY = "object.oslcLibrary.tooltip";
    
	/**
	 * These keys are labeled "Global Configurations" but belong to the "oslcDeliverableMenu"
	 * segment, separate from the "oslcGlobalConfigurationMenu" keys above.
	 */
	@RBEntry("Global Configurations")
	public static final String OSLCDELIVERABLE_MENU_DESCRIPTION_PRODUCT = "product.oslcDeliverableMenu.description";
    
	@RBEntry("Global Configurations")
	public static final String OSLCDELIVERABLE_MENU_DESCRIPTION_LIBRARY = "library.oslcDeliverableMenu.description";
    
	@RBEntry("Add OSLC Global Configurations")
	public static final String OSLCDELIVERABLE_MENU_TOOLTIP_PRODUCT = "product.oslcDeliverableMenu.tooltip";
    
	@RBEntry("Add OSLC Global Configurations")
	public static final String OSLCDELIVERABLE_MENU_TOOLTIP_LIBRARY = "library.oslcDeliverableMenu.tooltip";
    
	@RBEntry("Add Global Configurations")
	public static final String OSLCDELIVERABLE_MENU_TITLE_PRODUCT = "product.oslcDeliverableMenu.title";
	
	@RBEntry("Add Global Configurations")
	public static final String OSLCDELIVERABLE_MENU_TITLE_LIBRARY = "library.oslcDeliverableMenu.title";
    

	/**
	 * Labels of the navigation actions the installer adds (type "dorlenex", see dorlenex-actions.xml).
	 */
	@RBEntry("OSLC Administration")
	public static final String OSLC_ADMINISTRATION_DESCRIPTION = "dorlenex.oslcAdministration.description";

	/**
	 * Only description keys are defined for the navigation entries; none has a tooltip or title
	 * constant.
	 */
	@RBEntry("Collaboration Links")
	public static final String OSLC_LINKS_DESCRIPTION = "dorlenex.oslcLinks.description";

	@RBEntry("OSLC Configurations")
	public static final String OSLC_CONFIGURATIONS_DESCRIPTION = "dorlenex.oslcConfigurations.description";
}
