/*
 * Bridges a numeric bit-set value term named "b" to a policy object: subclasses decide which bits
 * map to which settings, and this class parses and formats the number.
 */
package com.dorlenex.oslc.server.process.internal.scheme;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class BinaryFlagsValueHandler extends PolicyValueHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(BinaryFlagsValueHandler.class);

    BinaryFlagsValueHandler() {
        super("b");
    }

    protected abstract void setFlags(long flags);

    @Override
    protected void addValue(String value) {
        try {
            setFlags(Long.parseLong(value));
        } catch (NumberFormatException e) {
            // A value that isn't a valid long is logged and ignored, and the policy stays
            // unchanged.
            LOGGER.warn("Unexpected content for policy binary value: {}", value);
        }
    }

    protected abstract long getFlags();

    @Override
    protected List<String> getValues() {
        long flagsValue = getFlags();
        // Zero, meaning no flag is set, produces no term at all, and a negative value is dropped
        // the same way.
        if (flagsValue > 0) {
            return Collections.singletonList(String.valueOf(getFlags()));
        }
        return Collections.emptyList();
    }

}
