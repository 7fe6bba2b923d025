package com.dorlenex.oslc.app.wc.server.common.util;

import com.dorlenex.oslc.app.wc.server.common.nls.Errors;
import com.dorlenex.oslc.app.wc.server.common.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.owasp.WindchillObidPolicy;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTReference;
import wt.federation.FederationUtilities;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * Object identifier utilities.
 */
public class ObIdUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ObIdUtils.class);

    /**
     * constant identifying a character in a string
     */
    private static final String COLON_STRING = ":";

    private ObIdUtils() {
    }

    /**
     * from a long obid (xxxxx@xxxx), get the short part of the obid (xxxxxx)
     * 
     * @param id id in full format
     * @return id in short format
     */
    public static String getShortObid(String id) {
        try {
            // A null or empty id is returned unchanged.
            if (!Strings.nonEmpty(id)) {
                return id;
            } else if (!id.contains("@")) {
                return id;
            } else {
                // Cuts at the last colon, whatever follows it. Example: "A:1:2@x" gives "A:1". An
                // id with "@" but no colon makes substring(0, -1) throw, which is turned into a
                // bad request below.
                return id.substring(0, id.lastIndexOf(COLON_STRING));
            }
        } catch (IndexOutOfBoundsException ex) {
            String message = NLS.bind(Messages.ObidUtils_INVALID_PARAMETER, new Object[] { id });
            OslcError error = OslcErrors.badRequest(Errors.ObidUtils_INVALID_PARAMETER, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * get short obid from a WTReference
     * 
     * @param objectReference WTReference
     * @return Type-Object format object ID
     */
    public static String getShortObid(WTReference objectReference) {
        return getShortObid(getUfid(objectReference));
    }

    /**
     * Sanitizes an object identifier and checks that it is a valid obid, e.g. WCTYPE|wt.part.WTPart:17319725
     * 
     * @param identifier the object identifier
     * @return the sanitized object identifier
     */
    public static String getObid(String identifier) {
        // The value is sanitized before it is validated. The error message reports the sanitized
        // value, not the raw input.
        String oid = WindchillObidPolicy.sanitize(identifier);
        if (!WindchillObidPolicy.isvalidObid(oid)) {
            String message = NLS.bind(Messages.ObidUtils_INVALID_PARAMETER, new Object[] { oid });
            OslcError error = OslcErrors.badRequest(Errors.ObidUtils_INVALID_PARAMETER_2, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        return oid;
    }

    /**
     * from an object obid (WCTYPE|<...>|<id>), return the long oid (<id>)
     * 
     * @param oid
     * @return long oid
     */
    public static long getLongOidFromStringOid(String oid) {
        // Resolves the object first, then reads the numeric id from its persist info.
        return WindchillObjectUtils.getPersistable(oid).getPersistInfo().getObjectIdentifier().getId();
    }

    /**
     * from a persistable object, get its long oid (<id>)
     * 
     * @param persistable
     * @return long oid
     */
    public static long getLongOid(Persistable persistable) {
        return persistable.getPersistInfo().getObjectIdentifier().getId();
    }

    /**
     * @param persistable
     * @return formated UFID (long format)
     */
    public static String getUfid(Persistable persistable) {
        try {
            // Wrapping the object in a reference lets both overloads share one UFID path. Runtime
            // Windchill errors are mapped to a server error as well.
            ObjectReference objRef = ObjectReference.newObjectReference(persistable);
            return getUfid(objRef);
        } catch (WTException | WTRuntimeException e) {
            String message = Messages.ObIdUtils_UFID_PERSISTABLE_ERROR;
            OslcError error = OslcErrors.serverError(Errors.ObIdUtils_UFID_PERSISTABLE_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * @param objectReference
     * @return formated UFID (long format)
     */
    public static String getUfid(WTReference objectReference) {
        try {
            return FederationUtilities.getUfid(objectReference);
        } catch (WTException | WTRuntimeException e) {
            String message = Messages.ObIdUtils_UFID_REFERENCE_ERROR;
            OslcError error = OslcErrors.serverError(Errors.ObIdUtils_UFID_REFERENCE_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * @param persistable
     * @return formated UFID (short format)
     */
    public static String getShortObid(Persistable persistable) {
        return getShortObid(getUfid(persistable));
    }

    /**
     * from a persistable object according to a part instantiating it, get the short obid of the part master
     * 
     * @param part
     * @return Type-ObjectIdentifier format object ID related to part master
     */
    public static String getPartMasterShortObid(WTPart part) {
        // The id comes from the master, so it does not depend on which iteration of the part is
        // passed.
        return getShortObid(part.getMaster());
    }

    /**
     * from a persistable object according to a part instantiating it, get the short obid of the part master
     * 
     * @param objectReference reference to a part or a part master
     * @return Type-ObjectIdentifier format object ID related to part master
     */
    public static String getPartMasterShortObid(WTReference objectReference){
        // Resolves the reference. Any object other than a part or a part master is a bad request.
        Persistable persistable = objectReference.getObject();
        if (persistable instanceof WTPart) {
            return getShortObid(((WTPart) persistable).getMaster());
        } else if (persistable instanceof WTPartMaster) {
            return getShortObid(persistable);
        }
        OslcError error = OslcErrors.badRequest(Errors.ObidUtils_INVALID_PARAMETER_TYPE,
                Messages.ObidUtils_INVALID_PARAMETER_TYPE).build();
        throw OslcResponses.of(error, LOGGER).buildException();
    }
}
