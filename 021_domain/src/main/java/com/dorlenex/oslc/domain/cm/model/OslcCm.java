/*
 * Defines the change management vocabulary as string constants, plus one namespace object for
 * building qualified names. Each type and property identifier is DOMAIN with a local name
 * appended, and DOMAIN is also the namespace URI, so every identifier here shares one base string.
 * Callers either read the constants directly or call qname, which reaches the one instance created
 * when the class loads and passes the local part to the inherited getQName. The private
 * constructor keeps that instance the only one, fixed to the URI and prefix declared below.
 */
package com.dorlenex.oslc.domain.cm.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

/**
 * OSLC Change Management Namespace
 *
 */
public class OslcCm extends Namespace {

	// Domain
	public static final String DOMAIN = "http://open-services.net/ns/cm#";

	// Namespace
	public static final String NAMESPACE_URI    = DOMAIN;
	/**
	 * Prefix paired with NAMESPACE_URI when the private constructor calls super.
	 */
	public static final String NAMESPACE_PREFIX = "oslc_cm";

	/**
	 * Resource type identifiers: TYPE_CHANGE_REQUEST, for example, is DOMAIN followed directly by
	 * ChangeRequest, with no separator added because DOMAIN already ends in the hash.
	 */
	public static final String TYPE_CHANGE_REQUEST = DOMAIN + "ChangeRequest";
	public static final String TYPE_DELIVERABLE = DOMAIN + "Deliverable";

	/**
	 * Property identifiers are built the same way; local names keep the casing shown, such as
	 * inprogress in lowercase, so any comparison against them must match exactly.
	 */
	public static final String PROPERTY_AFFECTED_BY_DEFECT = DOMAIN + "affectedByDefect";
	public static final String PROPERTY_AFFECTS_PLAN_ITEM = DOMAIN + "affectsPlanItem";
	public static final String PROPERTY_AFFECTS_REQUIREMENT = DOMAIN + "affectsRequirement";
	public static final String PROPERTY_AFFECTS_TEST_RESULT = DOMAIN + "affectsTestResult";
	public static final String PROPERTY_APPROVED = DOMAIN + "approved";
	public static final String PROPERTY_BLOCKS_TEST_EXECUTION_RECORD = DOMAIN + "blocksTestExecutionRecord";
	public static final String PROPERTY_CLOSE_DATE = DOMAIN + "closeDate";
	public static final String PROPERTY_CLOSED = DOMAIN + "closed";
	public static final String PROPERTY_DEFECT = DOMAIN + "defect";
	public static final String PROPERTY_FIXED = DOMAIN + "fixed";
	public static final String PROPERTY_IMPLEMENTS_REQUIREMENT = DOMAIN + "implementsRequirement";
	public static final String PROPERTY_INPROGRESS = DOMAIN + "inprogress";
	public static final String PROPERTY_PLAN_ITEM = DOMAIN + "planItem";
	public static final String PROPERTY_RELATED_ARCHITECTURE_ELEMENT = DOMAIN + "relatedArchitectureElement";
	public static final String PROPERTY_RELATED_CHANGE_REQUEST = DOMAIN + "relatedChangeRequest";
	public static final String PROPERTY_RELATED_TEST_CASE = DOMAIN + "relatedTestCase";
	public static final String PROPERTY_RELATED_TEST_EXECUTION_RECORD = DOMAIN + "relatedTestExecutionRecord";
	public static final String PROPERTY_RELATED_TEST_PLAN = DOMAIN + "relatedTestPlan";
	public static final String PROPERTY_RELATED_TEST_SCRIPT = DOMAIN + "relatedTestScript";
	public static final String PROPERTY_REQUIREMENTS_CHANGE_REQUEST = DOMAIN + "requirementsChangeRequest";
	public static final String PROPERTY_REVIEWED = DOMAIN + "reviewed";
	public static final String PROPERTY_STATUS = DOMAIN + "status";
	public static final String PROPERTY_TASK = DOMAIN + "task";
	public static final String PROPERTY_TESTED_BY_TEST_CASE = DOMAIN + "testedByTestCase";
	public static final String PROPERTY_TRACKED_WORK_ITEM = DOMAIN + "trackedWorkItem";
	public static final String PROPERTY_TRACKS_CHANGE_SET = DOMAIN + "tracksChangeSet";
	public static final String PROPERTY_TRACKS_REQUIREMENT = DOMAIN + "tracksRequirement";
	public static final String PROPERTY_TRACKS_WORK_ITEM = DOMAIN + "tracksWorkItem";
	public static final String PROPERTY_VERIFIED = DOMAIN + "verified";

	// Singleton instance
	private static final OslcCm INSTANCE = new OslcCm();
	
	public static OslcCm getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Lets callers that hold only a local part get a qualified name without a reference to the
	 * instance; the result depends on the URI and prefix given to super in the constructor.
	 */
	public static QName qname(String localPart) {
		return getInstance().getQName(localPart);
	}
	
	private OslcCm() {
		super(NAMESPACE_URI, NAMESPACE_PREFIX);
	}
}
