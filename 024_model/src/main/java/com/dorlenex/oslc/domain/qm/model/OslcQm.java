/*
 * Defines the OSLC Quality Management vocabulary as string constants, plus one shared Namespace
 * object for it. Each type and property constant is built by appending a local name to
 * NAMESPACE_URI, and the model classes use these constants in their OSLC annotations. Callers
 * reach the namespace through getInstance, or call qname, which delegates to the inherited
 * getQName of that single instance. The instance is created once, during class initialization,
 * with the namespace URI and the oslc_qm prefix.
 */
package com.dorlenex.oslc.domain.qm.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

public class OslcQm extends Namespace {

	/**
	 * DOMAIN and NAMESPACE_URI carry the identical value, so code comparing against either one
	 * sees the same string.
	 */
	public static final String DOMAIN = "http://open-services.net/ns/qm#";
	public static final String NAMESPACE_URI = "http://open-services.net/ns/qm#";
	public static final String NAMESPACE_PREFIX = "oslc_qm";

	/**
	 * Each URI here joins constant strings, which makes it a compile-time constant; that is what
	 * lets TestCase and TestExecutionRecord use these names inside annotation attributes such as
	 * describes, OslcRange and OslcPropertyDefinition.
	 */
	public static final String TYPE_TEST_CASE                    = NAMESPACE_URI + "TestCase";
	public static final String TYPE_TEST_EXECUTION_RECORD        = NAMESPACE_URI + "TestExecutionRecord";
	public static final String TYPE_TEST_PLAN                    = NAMESPACE_URI + "TestPlan";
	public static final String TYPE_TEST_RESULT                  = NAMESPACE_URI + "TestResult";
	public static final String TYPE_TEST_SCRIPT                  = NAMESPACE_URI + "TestScript";

	public static final String PROPERTY_AFFECTED_BY_CHANGE_REQUEST                 = NAMESPACE_URI + "affectedByChangeRequest";
	public static final String PROPERTY_BLOCKED_BY_CHANGE_REQUEST                  = NAMESPACE_URI + "blockedByChangeRequest";
	public static final String PROPERTY_EXECUTES_TEST_SCRIPT                       = NAMESPACE_URI + "executesTestScript";
	public static final String PROPERTY_EXECUTION_INSTRUCTIONS                     = NAMESPACE_URI + "executionInstructions";
	public static final String PROPERTY_PRODUCED_BY_TEST_EXECUTION_RECORD          = NAMESPACE_URI + "producedByTestExecutionRecord";
	public static final String PROPERTY_RELATED_CHANGE_REQUEST                     = NAMESPACE_URI + "relatedChangeRequest";
	public static final String PROPERTY_REPORTS_ON_TEST_CASE                       = NAMESPACE_URI + "reportsOnTestCase";
	public static final String PROPERTY_REPORTS_ON_TEST_PLAN                       = NAMESPACE_URI + "reportsOnTestPlan";
	public static final String PROPERTY_RUNS_ON_TEST_ENVIRONMENT                   = NAMESPACE_URI + "runsOnTestEnvironment";
	public static final String PROPERTY_RUNS_TEST_CASE                             = NAMESPACE_URI + "runsTestCase";
	public static final String PROPERTY_STATUS                                     = NAMESPACE_URI + "status";
	public static final String PROPERTY_TESTS_CHANGE_REQUEST                       = NAMESPACE_URI + "testsChangeRequest";
	public static final String PROPERTY_USES_TEST_CASE                             = NAMESPACE_URI + "usesTestCase";
	public static final String PROPERTY_USES_TEST_SCRIPT                           = NAMESPACE_URI + "usesTestScript";
	public static final String PROPERTY_VALIDATES_REQUIREMENT                      = NAMESPACE_URI + "validatesRequirement";
	public static final String PROPERTY_VALIDATES_REQUIREMENT_COLLECTION           = NAMESPACE_URI + "validatesRequirementCollection";

	public static OslcQm getInstance() {
		return INSTANCE;
	}

	/**
	 * Builds a QName in this namespace for a local part such as TestCase by calling getQName on
	 * the singleton.
	 */
	public static QName qname(String localPart) {
		return getInstance().getQName(localPart);
	}

	/**
	 * Static fields initialize in source order, but the constructor only reads compile-time
	 * constants, which are inlined, so the instance always gets the full URI and prefix.
	 */
	private static final OslcQm INSTANCE = new OslcQm();

	/**
	 * Private, so INSTANCE stays the only object of this class.
	 */
	private OslcQm() {
		super(NAMESPACE_URI, NAMESPACE_PREFIX);
	}
}
