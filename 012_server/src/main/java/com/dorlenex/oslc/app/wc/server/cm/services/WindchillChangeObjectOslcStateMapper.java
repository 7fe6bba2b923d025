/*
 * Static predicates that turn a Windchill change object's status string into OSLC CM state flags
 * by substring matching.
 */
package com.dorlenex.oslc.app.wc.server.cm.services;

import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeObject;

public class WindchillChangeObjectOslcStateMapper {
	/**
	 * Private constructor: only static methods are used.
	 */
	private WindchillChangeObjectOslcStateMapper() {
	}

	/**
	 * A null status is false for every state; matching is substring, so "NOT_APPROVED" counts as
	 * approved.
	 */
	private static boolean containsStatus(WindchillChangeObject changeObject, String status) {
		return (changeObject.getStatus() != null) && changeObject.getStatus().contains(status);
	}

	public static boolean changerequestIsApproved(WindchillChangeObject changeObject) {
		return containsStatus(changeObject, "APPROVED");
	}

	public static Boolean changerequestIsReviewed(WindchillChangeObject changeObject) {
		return containsStatus(changeObject, "REVIEWED");
	}

	public static Boolean changerequestIsFixed(WindchillChangeObject changeObject) {
		// Fixed is mapped from RESOLVED.
		return containsStatus(changeObject, "RESOLVED");
	}

	public static Boolean changerequestIsClosed(WindchillChangeObject changeObject) {
		return containsStatus(changeObject, "CLOSED");
	}

	public static Boolean changerequestIsVerified(WindchillChangeObject changeObject) {
		// Verified is mapped from ACCEPTED.
		return containsStatus(changeObject, "ACCEPTED");
	}

	public static Boolean changerequestIsInProgress(WindchillChangeObject changeObject) {
		// True unless resolved or closed, so a null status counts as in progress.
		return !changerequestIsFixed(changeObject) && !changerequestIsClosed(changeObject);
	}
}
