/*
 * String constants for lifecycle state names, ordered alphabetically by constant name, and the
 * private constructor keeps the class from being instantiated. Every value is upper case and most
 * equal their constant name. The link between name and value is not uniform, however, so callers
 * must use the constant rather than build a value from a name.
 */
package com.dorlenex.oslc.app.wc.server.wt.schema;

public class WindchillResourceState {
	
	private WindchillResourceState() {
		
	}
	
	public static final String ACCEPTED = "ACCEPTED";
	/**
	 * Look-alike names are separate values: APPROVAL, APPROVED and PENDING_APPROVAL are three
	 * different strings, as are CLOSED, CLOSURE and CLOSUREREVIEW.
	 */
	public static final String APPROVAL = "APPROVAL";
	public static final String APPROVED = "APPROVED";
	public static final String ASSEMBLY = "ASSEMBLY";
	public static final String ASSIGNED = "ASSIGNED";
	public static final String CANCELLED = "CANCELLED";
	public static final String CLOSED = "CLOSED";
	public static final String CLOSURE = "CLOSURE";
	public static final String CLOSUREREVIEW = "CLOSUREREVIEW";
	public static final String COMPLETED = "COMPLETED";
	public static final String CONCEPT = "CONCEPT";
	public static final String CONFIRMATION = "CONFIRMATION";
	public static final String CONTRACTING = "CONTRACTING";
	public static final String CREATION = "CREATION";
	public static final String DECISION = "DECISION";
	public static final String DECONTAMINATION = "DECONTAMINATION";
	public static final String DEFERRED = "DEFERRED";
	/**
	 * The value is longer than the name: DEFINING maps to DEFINING REQUIREMENTS, so comparing a
	 * state to the text DEFINING will not match this constant.
	 */
	public static final String DEFINING = "DEFINING REQUIREMENTS";
	public static final String DELAYED = "DELAYED";
	public static final String DELIVERED = "DELIVERED";
	public static final String DESIGN = "DESIGN";
	public static final String DEVELOPMENT = "DEVELOPMENT";
	public static final String DISPOSITION = "DISPOSITION";
	public static final String DISPOSITIONPLAN = "DISPOSITIONPLAN";
	public static final String DISREGARD = "DISREGARD";
	public static final String DRAFT = "DRAFT";
	public static final String DRAFTDELIVERED = "DRAFTDELIVERED";
	public static final String DROPPED = "DROPPED";
	public static final String EFFECTIVENESS = "EFFECTIVENESS";
	/**
	 * An underscore in a name stands for a space in the value; for example, EFFECTIVENESS_APPROVAL
	 * is EFFECTIVENESS APPROVAL. Compound names without an underscore, such as
	 * INVESTIGATIONAPPROVAL below, have no space either.
	 */
	public static final String EFFECTIVENESS_APPROVAL = "EFFECTIVENESS APPROVAL";
	public static final String EVALUATING_RESPONSES = "EVALUATING RESPONSES";
	public static final String EVALUATION = "EVALUATION";
	public static final String EXPORTING = "EXPORTING";
	public static final String FAILED = "FAILED";
	public static final String FINAL = "FINAL";
	public static final String IMPLEMENTATION = "IMPLEMENTATION";
	public static final String IMPORTING = "IMPORTING";
	public static final String IN_ANALYSIS = "IN ANALYSIS";
	/**
	 * IN_PROGRESS, INWORK and WIP are three distinct values, with no mapping between them here.
	 */
	public static final String IN_PROGRESS = "IN PROGRESS";
	public static final String INTAKE = "INTAKE";
	public static final String INVESTIGATION = "INVESTIGATION";
	public static final String INVESTIGATIONAPPROVAL = "INVESTIGATIONAPPROVAL";
	public static final String INWORK = "INWORK";
	public static final String ISSUED = "ISSUED";
	public static final String ISSUEREQUIRED = "ISSUEREQUIRED";
	public static final String LOCKED = "LOCKED";
	public static final String MANUFACTURING = "MANUFACTURING";
	public static final String MRB = "MRB";
	public static final String OBSOLESCENCE = "OBSOLESCENCE";
	public static final String OBSOLETE = "OBSOLETE";
	/**
	 * The value holds a space, ON HOLD, not an underscore.
	 */
	public static final String ON_HOLD = "ON HOLD";
	public static final String OPEN = "OPEN";
	public static final String OPEN_FOR_RESPONSES = "OPEN FOR RESPONSES";
	public static final String PACKAGING = "PACKAGING";
	public static final String PENDING = "PENDING";
	public static final String PENDING_APPROVAL = "PENDING APPROVAL";
	public static final String PLAN = "PLAN";
	public static final String PLAN_APPROVAL = "PLAN APPROVAL";
	public static final String PLANNING = "PLANNING";
	public static final String POPULATED = "POPULATED";
	public static final String PREPRODUCTION = "PREPRODUCTION";
	/**
	 * PREVIEW contains REVIEW, so a contains test for REVIEW would match both, although they are
	 * separate values.
	 */
	public static final String PREVIEW = "PREVIEW";
	public static final String PRICING = "PRICING";
	public static final String PROCUREMENT = "PROCUREMENT";
	public static final String PRODUCT_EVALUATION = "PRODUCT EVALUATION";
	public static final String PRODUCT_INVESTIGATION = "PRODUCT INVESTIGATION";
	public static final String PRODUCTION = "PRODUCTION";
	/**
	 * PRODUCTION, PRODUCTIONCHANGE and PRODUCTIONRELEASED differ only by suffix, so a startsWith
	 * test on PRODUCTION would match all three.
	 */
	public static final String PRODUCTIONCHANGE = "PRODUCTIONCHANGE";
	public static final String PRODUCTIONRELEASED = "PRODUCTIONRELEASED";
	public static final String PROPOSAL = "PROPOSAL";
	public static final String PROTOTYPE = "PROTOTYPE";
	/**
	 * Same pattern as PRODUCTION: PROTOTYPE, PROTOTYPEINWORK and PROTOTYPERELEASED are distinct
	 * values that share a prefix.
	 */
	public static final String PROTOTYPEINWORK = "PROTOTYPEINWORK";
	public static final String PROTOTYPERELEASED = "PROTOTYPERELEASED";
	public static final String PUBLISHED = "PUBLISHED";
	public static final String PURGING = "PURGING";
	public static final String RECEIVING = "RECEIVING";
	public static final String REDISPOSITION = "REDISPOSITION";
	public static final String REJECTED = "REJECTED";
	public static final String RELEASED = "RELEASED";
	public static final String REOPENED = "REOPENED";
	public static final String REQUEST = "REQUEST";
	public static final String RESEARCH = "RESEARCH";
	public static final String RESOLVED = "RESOLVED";
	public static final String RESPONSE = "RESPONSE";
	public static final String REVIEW = "REVIEW";
	public static final String REVIEWED = "REVIEWED";
	/**
	 * REWORK and REWORKREQUIRED are separate states, as are REVIEW and REVIEWED above.
	 */
	public static final String REWORK = "REWORK";
	public static final String REWORKREQUIRED = "REWORKREQUIRED";
	public static final String SENDING = "SENDING";
	public static final String SENT = "SENT";
	public static final String SHIPPED = "SHIPPED";
	public static final String SHIPPING = "SHIPPING";
	public static final String SOLUTION = "SOLUTION";
	public static final String SUBMISSION = "SUBMISSION";
	public static final String SUBMITTING = "SUBMITTING";
	/**
	 * SUMMARY AND REVIEW has spaces, while UNDERREVIEW and UNDERAPPROVAL below are single words.
	 */
	public static final String SUMMARY_AND_REVIEW = "SUMMARY AND REVIEW";
	public static final String TESTING = "TESTING";
	public static final String UNDERAPPROVAL = "UNDERAPPROVAL";
	public static final String UNDERREVIEW = "UNDERREVIEW";
	public static final String UNLOCKED = "UNLOCKED";
	/**
	 * This value has a space, whereas ISSUEREQUIRED and REWORKREQUIRED are joined words.
	 */
	public static final String VERIFICATION_REQUIRED = "VERIFICATION REQUIRED";
	public static final String WIP = "WIP";
	public static final String WITHDRAWN = "WITHDRAWN";

}
