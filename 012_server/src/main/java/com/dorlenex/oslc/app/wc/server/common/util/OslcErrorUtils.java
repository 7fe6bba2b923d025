/*
 * Validates required request query parameters. A missing value becomes an OSLC bad request
 * exception, logged through this class's logger.
 */
package com.dorlenex.oslc.app.wc.server.common.util;

import com.dorlenex.oslc.app.wc.server.common.nls.Errors;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OslcErrorUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(OslcErrorUtils.class);

    private OslcErrorUtils() {
    }

    public static void assertRequiredParameter(String name, String value) {
        // For example, if name is oid and value is empty, the call throws a bad request with the
        // message Missing required query parameter: oid.
        if (Strings.isEmpty(value)) {
            String message = NLS.bind("Missing required query parameter: {0}", new Object[] { name });
            OslcError error = OslcErrors.badRequest(Errors.OslcErrorUtils_MISSING_PARAMETER, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }
}
