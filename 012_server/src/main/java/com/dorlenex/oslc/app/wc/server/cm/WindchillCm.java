/*
 * Declares the change-management namespace for Windchill change objects: its URI and prefix, plus
 * full property URIs made by appending local names to that URI. One eagerly created instance,
 * reached through getInstance, passes the URI and prefix to the Namespace base class.
 */
package com.dorlenex.oslc.app.wc.server.cm;

import com.dorlenex.oslc.core.model.Namespace;

public class WindchillCm extends Namespace {
	
	public static final String NAMESPACE_URI = "http://namespaces.dorlenex.com/windchill/cm/1.0#";
	public static final String NAMESPACE_PREFIX = "wc_cm";

	/**
	 * Because the namespace URI ends in '#', each property URI is the namespace followed directly
	 * by the local name, such as ...1.0#name.
	 */
	public static final String PROPERTY_NAME = NAMESPACE_URI + "name";
	public static final String PROPERTY_NUMBER = NAMESPACE_URI + "number";
	public static final String PROPERTY_CYCLE_TIME = NAMESPACE_URI + "cycleTime";
	public static final String PROPERTY_NEED_DATE = NAMESPACE_URI + "needDate";
	public static final String PROPERTY_RESOLUTION_DATE = NAMESPACE_URI + "resolutionDate";
	public static final String PROPERTY_ORGANIZATION_NAME = NAMESPACE_URI + "organization";
	public static final String PROPERTY_ORGANIZATION_IDENTIFIER = NAMESPACE_URI + "organizationId";

	public static final String PROPERTY_BUSINESS_DECISION_CATEGORY = NAMESPACE_URI + "businessDecisionCategory";
	public static final String PROPERTY_BUSINESS_DECISION_SUMMARY = NAMESPACE_URI + "businessDecisionSummary";
	/**
	 * Several local names here, such as category, cr_complexity and priority, match keys of
	 * OslcCmConstants.ATTRIBUTES_NAMES, which maps them to Windchill attribute names.
	 */
	public static final String PROPERTY_CATEGORY = NAMESPACE_URI + "category";
	public static final String PROPERTY_CR_COMPLEXITY = NAMESPACE_URI + "cr_complexity";
	public static final String PROPERTY_PROPOSED_SOLUTION = NAMESPACE_URI + "proposedSolution";
	public static final String PROPERTY_PRIORITY = NAMESPACE_URI + "priority";
	public static final String PROPERTY_RECURRING_COST = NAMESPACE_URI + "recurringCost";
	public static final String PROPERTY_NON_RECURRING_COST = NAMESPACE_URI + "nonRecurringCost";
	public static final String PROPERTY_REVIEW_DESCRIPTION = NAMESPACE_URI + "reviewDescription";

	public static final String PROPERTY_CN_COMPLEXITY = NAMESPACE_URI + "cn_complexity";

	/**
	 * pr_category, confirmationCategory and issuePriority are also ATTRIBUTES_NAMES keys;
	 * pr_category maps to theCategory, the same attribute as category.
	 */
	public static final String PROPERTY_PR_CATEGORY = NAMESPACE_URI + "pr_category";
	public static final String PROPERTY_CONFIRMATION_CATEGORY = NAMESPACE_URI + "confirmationCategory";
	public static final String PROPERTY_OCCURENCEDATE = NAMESPACE_URI + "occurenceDate";
	public static final String PROPERTY_ISSUE_PRIORITY = NAMESPACE_URI + "issuePriority";
	public static final String PROPERTY_RECURRING = NAMESPACE_URI + "recurring";
	public static final String PROPERTY_REQUESTER = NAMESPACE_URI + "requester";

	private static final WindchillCm INSTANCE = new WindchillCm();
	
	public static WindchillCm getInstance() {
		return INSTANCE;
	}

	private WindchillCm() {
		super(NAMESPACE_URI, NAMESPACE_PREFIX);
	}
}
