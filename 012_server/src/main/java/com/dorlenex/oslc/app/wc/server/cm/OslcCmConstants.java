package com.dorlenex.oslc.app.wc.server.cm;

import java.util.Collections;
import java.util.Map;

/**
 * Constants only; the class cannot be instantiated. ATTRIBUTES_NAMES uses Map.of, which takes at
 * most ten pairs and all ten are in use. A duplicate key fails class initialization, but values
 * such as "theCategory" may repeat.
 */
public class OslcCmConstants {

	private OslcCmConstants() {
		// Do nothing
	}		

	// OSLC Change Management service provider dialogs titles
	public static final String CREATION_DIALOG_TITLE            = "Change Object Creation Dialog";
	/**
	 * Dialog hint sizes are CSS pixel strings.
	 */
	public static final String SELECTION_DIALOG_TITLE           = "Change Object Selection Dialog";
	public static final String PLAN_SELECTION_DIALOG_TITLE      = "Plan Selection Dialog";
	
	// OSLC CORE, CM connectors alias
	public static final String CM_ALIAS = "cm";
	
	// Selection dialog hint height
	public static final String SELECTION_DIALOG_HINT_HEIGHT      = "615px";
	public static final String PLAN_SELECTION_DIALOG_HINT_HEIGHT = "80px";
	public static final String CREATION_DIALOG_HINT_HEIGHT       = "600px";

	// Selection dialog hint width
	public static final String DIALOG_HINT_WIDTH  	    = "680px";
	public static final String PLAN_DIALOG_HINT_WIDTH  	= "500px";
	
	// Property names mapped to Windchill internal attribute names
	public static final Map<String, String> ATTRIBUTES_NAMES = Collections.unmodifiableMap(Map.of(
			// Change Request
			"category", "theCategory",
			"cr_complexity", "theComplexity",
			"priority", "theRequestPriority",
			"recurringCost", "recurringCostEst",
			"nonRecurringCost", "nonRecurringCostEst",
			// Change Review Decision Request
			"businessDecisionCategory", "theBusinessDecisionCategory",
			// Change Notice
			"cn_complexity", "theChangeNoticeComplexity",
			// Problem Report
			"pr_category", "theCategory",
			"confirmationCategory", "theConfirmationCategory",
			"issuePriority", "theIssuePriority"));
	
	// Paths
	public static final String PATH_CM_RESOURCE     = "resource";
	/**
	 * These path segments make up the CM resource and preview URIs. Renaming one changes every URI
	 * built from it.
	 */
	public static final String PATH_CHANGE_REQUEST  = "changeRequest";
	public static final String PATH_CHANGE_NOTICE   = "changeNotice";
	public static final String PATH_PROBLEM_REPORT  = "problemReport";
	/**
	 * Also used as the query parameter name for soft types in resource shape URIs.
	 */
	public static final String PATH_SOFT_TYPE       = "softType";
	public static final String PATH_LAYOUT          = "layout";
	
	// Options of OSLC CM
	public static final String SIMPLIFIED_CREATION_DIALOGS = "SimplifiedCreationDialogs";
	/**
	 * Option keys for OSLC CM.
	 */
	public static final String EXCLUDED_TYPES = "TypeExclusion";
}
