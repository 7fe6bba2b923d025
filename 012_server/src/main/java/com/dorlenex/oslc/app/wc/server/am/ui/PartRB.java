/*
 * Declares a Windchill list resource bundle with two keys for menu text: a description and a
 * tooltip. Each RBEntry annotation gives the default text for the key string below it.
 */
package com.dorlenex.oslc.app.wc.server.am.ui;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

@RBUUID("com.dorlenex.oslc.app.wc.server.am.ui.PartRB")
public final class PartRB extends WTListResourceBundle {
   
	@RBEntry("OSLC Connect for Windchill")
	public static final String OSLCPART_MENU_DESCRIPTION = "object.oslcPart.description";
	
	@RBEntry("OSLC Connect for Windchill menu entries for associating configurations and links to the part")
	public static final String OSLCPART_MENU_TOOLTIP = "object.oslcPart.tooltip";
}
