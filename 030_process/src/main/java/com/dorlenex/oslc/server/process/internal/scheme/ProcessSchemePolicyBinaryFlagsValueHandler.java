/*
 * Maps the strict and private linking flags of a process scheme policy onto bits 1 and 2 of the
 * "b" term, in both directions.
 */
package com.dorlenex.oslc.server.process.internal.scheme;

import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicy;

class ProcessSchemePolicyBinaryFlagsValueHandler extends BinaryFlagsValueHandler {

    private static final int MASK_STRICT_LINKING = 1;
    private static final int MASK_PRIVATE_LINKING = 1 << 1;

    private final ProcessSchemePolicy policy;

    ProcessSchemePolicyBinaryFlagsValueHandler(ProcessSchemePolicy policy) {
        this.policy = policy;
    }

    @Override
    protected void setFlags(long flags) {
        // Only set bits change the policy, so "3" turns both flags on while "0" turns nothing off.
        if ((flags & MASK_STRICT_LINKING) == MASK_STRICT_LINKING) {
            policy.setStrictLinking(true);
        }
        if ((flags & MASK_PRIVATE_LINKING) == MASK_PRIVATE_LINKING) {
            policy.setPrivateLinking(true);
        }
    }

    @Override
    protected long getFlags() {
        long flags = 0;
        // Null counts as not set, and strict linking alone gives 1.
        if (Boolean.TRUE.equals(policy.isStrictLinking())) {
            flags |= MASK_STRICT_LINKING;
        }
        if (Boolean.TRUE.equals(policy.isPrivateLinking())) {
            flags |= MASK_PRIVATE_LINKING;
        }
        return flags;
    }

}
