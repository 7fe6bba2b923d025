package com.dorlenex.oslc.app.wc.server.common.util;

import com.ptc.core.meta.common.TypeIdentifier;
import com.dorlenex.oslc.app.wc.server.process.TypeExclusionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.WTChangeIssue;
import wt.change2.WTChangeIssueMaster;
import wt.change2.WTChangeOrder2;
import wt.change2.WTChangeOrder2Master;
import wt.change2.WTChangeRequest2;
import wt.change2.WTChangeRequest2Master;
import wt.fc.WTReference;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.session.SessionHelper;
import wt.type.ClientTypedUtility;
import wt.util.WTException;

/**
 * Basic and miscellaneous Windchill utilities
 */
public class BasicUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(BasicUtils.class);

    private BasicUtils() {
    }

    /**
     * Check if the Windchill object is a part or part master.
     *
     * @param referencedObject a referenced object
     * @return true if the referenced object is a part or a part master, false otherwise
     */
    public final static boolean isAmDomain(Object referencedObject) {
        // Same test as isPart: a part version and its master both count, and null gives false.
        if ((referencedObject instanceof WTPart) || (referencedObject instanceof WTPartMaster)) {
            return true;
        }

        return false;
    }

    /**
     * Check if the Windchill object is a CM object (change request or change order or problem report or their master).
     *
     * @param referencedObject a referenced object
     * @return true if the referenced object is a CM object, false otherwise
     */
    public final static boolean isCmDomain(Object referencedObject) {
        // Accepts both the version and the master of change requests, change orders and problem
        // reports. Null gives false, since instanceof is false for null.
        if ((referencedObject instanceof WTChangeRequest2) || (referencedObject instanceof WTChangeOrder2) || (referencedObject instanceof WTChangeRequest2Master) || (referencedObject instanceof WTChangeOrder2Master) || (referencedObject instanceof WTChangeIssue) || (referencedObject instanceof WTChangeIssueMaster)) {
            return true;
        }

        return false;
    }

    /**
     * Check if the Windchill object is a change request (an object or its master).
     *
     * @param referencedObject a referenced object
     * @return true if the referenced object is a change request, false otherwise
     */
    public final static boolean isChangeRequest(Object referencedObject) {
        if ((referencedObject instanceof WTChangeRequest2) || (referencedObject instanceof WTChangeRequest2Master)) {
            return true;
        }

        return false;
    }

    /**
     * Check if the Windchill object is a change order (an object or its master).
     *
     * @param referencedObject a referenced object
     * @return true if the referenced object is a change order, false otherwise
     */
    public final static boolean isChangeNotice(Object referencedObject) {
        if ((referencedObject instanceof WTChangeOrder2) || (referencedObject instanceof WTChangeOrder2Master)) {
            return true;
        }

        return false;
    }

    /**
     * Check if the Windchill object is a problem report (an object or its master).
     *
     * @param referencedObject a referenced object
     * @return true if the referenced object is a problem report, false otherwise
     */
    public final static boolean isProblemReport(Object referencedObject) {
        if ((referencedObject instanceof WTChangeIssue) || (referencedObject instanceof WTChangeIssueMaster)) {
            return true;
        }

        return false;
    }

    /**
     * Check if the Windchill object is a part or part master.
     *
     * @param referencedObject a referenced object
     * @return true if the referenced object is a part or part master, false otherwise
     */
    public final static boolean isPart(Object referencedObject) {
        if ((referencedObject instanceof WTPart) || (referencedObject instanceof WTPartMaster)) {
            return true;
        }

        return false;
    }

    /**
     * Try to use the principal name without exposing the user {ufid}.
     *
     * @return the user name, without exposing the user {ufid}.
     */
    public static String getUserName() throws WTException {
        WTPrincipal principal = SessionHelper.getPrincipal();
        // Users answer with their authentication name. Other principals, such as groups, fall back
        // to getName, whose content depends on the principal type.
        if (principal instanceof WTUser) {
            return ((WTUser) principal).getAuthenticationName();
        }
        return principal.getName(); // may be login name, display name, etc, depending on group security
    }

    /**
     * Check if a Windchill type can be used for OSLC annotation
     *
     * @param contextObj the object
     * @return true if the object can be used, false otherwise
     */
    public static boolean isEnabledContextObject(WTReference contextObj) {
        try {
            TypeIdentifier tid = ClientTypedUtility.getTypeIdentifier(contextObj.getObject());
            // An excluded type returns false whatever its class. The match is on the internal type
            // name, not the Java class.
            if(TypeExclusionUtils.getExcludedTypes().contains(tid.getTypeInternalName())) {
                return false;
            }
        } catch (Exception e) {
            // A failure while reading the type or the exclusion list is only logged. The object
            // then falls through to the class test below instead of being excluded.
            LOGGER.error("An error occurred while trying to determine if type {} is OSLC enabled.", contextObj.getObject().getClass().getName(), e);
        }

        // Only the version classes pass here: part, change order, change request and problem
        // report. Masters are rejected, unlike in isCmDomain.
        return (contextObj.getObject() instanceof WTPart || contextObj.getObject() instanceof WTChangeOrder2 || contextObj.getObject() instanceof WTChangeRequest2 || contextObj.getObject() instanceof WTChangeIssue);
    }

}
