/*
 * Windchill list resource bundle that maps six message keys to their default texts. There is a
 * description and a tooltip for each of the change request, change notice and problem report
 * menus, with the text held in the RBEntry annotation.
 */
package com.dorlenex.oslc.app.wc.server.cm.ui;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 *
 * Resource bundle for the OSLC menu entries of the Change Items
 * 
 */
@RBUUID("com.dorlenex.oslc.app.wc.server.cm.ui.ChangeItemRB")
public final class ChangeItemRB extends WTListResourceBundle {

	/**
	 * The constant's value is the lookup key. The displayed text is the annotation value, which is
	 * the same for all three descriptions.
	 */
	@RBEntry("OSLC Connect for Windchill")
	public static final String OSLCCHANGEREQUEST_MENU_DESCRIPTION = "object.oslcChangeRequest.description"; //$NON-NLS-1$

	/**
	 * The tooltip text is repeated word for word for the change notice and problem report tooltips
	 * below.
	 */
	@RBEntry("OSLC Connect for Windchill menu entries for associating configurations and links to the change item")
	public static final String OSLCCHANGEREQUEST_MENU_TOOLTIP = "object.oslcChangeRequest.tooltip"; //$NON-NLS-1$

	@RBEntry("OSLC Connect for Windchill")
	public static final String OSLCCHANGENOTICE_MENU_DESCRIPTION = "object.oslcChangeNotice.description"; //$NON-NLS-1$

	@RBEntry("OSLC Connect for Windchill menu entries for associating configurations and links to the change item")
	public static final String OSLCCHANGENOTICE_MENU_TOOLTIP = "object.oslcChangeNotice.tooltip"; //$NON-NLS-1$

	@RBEntry("OSLC Connect for Windchill")
	public static final String OSLCPROBLEMREPORT_MENU_DESCRIPTION = "object.oslcProblemReport.description"; //$NON-NLS-1$

	@RBEntry("OSLC Connect for Windchill menu entries for associating configurations and links to the change item")
	public static final String OSLCPROBLEMREPORT_MENU_TOOLTIP = "object.oslcProblemReport.tooltip"; //$NON-NLS-1$

}
