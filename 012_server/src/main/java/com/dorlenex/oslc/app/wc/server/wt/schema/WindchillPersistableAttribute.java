/*
 * Base holder of attribute path names shared by persistable object kinds. It covers persistence
 * stamps, naming, organization, and change request, change notice and problem report fields. Only
 * the constants matter; the protected constructor lets subclasses exist without offering a public
 * way to build an instance.
 */
package com.dorlenex.oslc.app.wc.server.wt.schema;

public abstract class WindchillPersistableAttribute {

	protected WindchillPersistableAttribute() {

	}

	public static final String ATTRIBUTE_OBID = "obid";
	public static final String ATTRIBUTE_CLASS = "class";

	public static final String ATTRIBUTE_WINDCHILL_CLASS_NAME = "className";

	/**
	 * Creator and modifier are key ids under iterationInfo.
	 */
	public static final String ATTRIBUTE_CREATOR = "iterationInfo.creator.key.id";
	public static final String ATTRIBUTE_MODIFIER = "iterationInfo.modifier.key.id";

	/**
	 * Stamp, counter and identifier paths all live under thePersistInfo; ATTRIBUTE_OBJECT_ID reads
	 * the id inside theObjectIdentifier.
	 */
	public static final String ATTRIBUTE_CREATED = "thePersistInfo.createStamp";
	public static final String ATTRIBUTE_MODIFIED = "thePersistInfo.modifyStamp";
	public static final String ATTRIBUTE_UPDATED = "thePersistInfo.updateStamp";
	public static final String ATTRIBUTE_UPDATECOUNT = "thePersistInfo.updateCount";
	public static final String ATTRIBUTE_OBJECT_ID = "thePersistInfo.theObjectIdentifier.id";

	public static final String ATTRIBUTE_DESCRIPTION = "longDescription";
	public static final String ATTRIBUTE_NAME = "master>name";
	public static final String ATTRIBUTE_NUMBER = "master>number";
	public static final String ATTRIBUTE_CYCLE_TIME = "cycleTime";

	public static final String ATTRIBUTE_NEED_DATE = "needDate";
	public static final String ATTRIBUTE_RESOLUTION_DATE = "resolutionDate";

	/**
	 * The organization name is the plain attribute name, unlike the master>name path used by
	 * ATTRIBUTE_NAME.
	 */
	public static final String ATTRIBUTE_ORGANIZATION_NAME = "name";
	public static final String ATTRIBUTE_ORGANIZATION_IDENTIFIER = "organizationIdentifier.uniqueIdentifier";

	/**
	 * Status here is the state.state path; WindchillPartAttribute hides it with the checkout
	 * state.
	 */
	public static final String ATTRIBUTE_STATUS = "state.state";
	public static final String ATTRIBUTE_BUSINESS_DECISION_CATEGORY = "theBusinessDecisionCategory";
	public static final String ATTRIBUTE_BUSINESS_DECISION_SUMMARY = "businessDecisionSummary";
	/**
	 * ATTRIBUTE_CATEGORY and ATTRIBUTE_PR_CATEGORY hold the same string theCategory, so either
	 * name selects the same attribute.
	 */
	public static final String ATTRIBUTE_CATEGORY = "theCategory";
	public static final String ATTRIBUTE_CR_COMPLEXITY = "theComplexity";
	public static final String ATTRIBUTE_CR_PRIORITY = "theRequestPriority";

	public static final String ATTRIBUTE_RECURRING_COST = "recurringCostEst";
	public static final String ATTRIBUTE_NON_RECURRING_COST = "nonRecurringCostEst";
	public static final String ATTRIBUTE_REVIEW_DESCRIPTION = "reviewDescription";
	public static final String ATTRIBUTE_CN_COMPLEXITY = "theChangeNoticeComplexity";

	public static final String ATTRIBUTE_PR_CATEGORY = "theCategory";
	public static final String ATTRIBUTE_PR_CONFIRMATION_CATEGORY = "theConfirmationCategory";
	public static final String ATTRIBUTE_PR_OCCURENCE_DATE = "occurrenceDate";
	public static final String ATTRIBUTE_PR_ISSUE_PRIORITY = "theIssuePriority";
	public static final String ATTRIBUTE_PR_RECURRING = "recurring";
	public static final String ATTRIBUTE_PR_REQUESTER = "requester";


	// Do not generate column number 'NUMBER()' in select when select is done on a group of subtypes with attributes defined in subtypes.
	public static final boolean API_PARAMETER_NO_SELECT_GENERATED = false;


}
