/*
 * Maps three friend-policy booleans onto bits 1, 2 and 4 of the "b" term. setFlags reads a parsed
 * number into the policy and getFlags rebuilds the same number from it, so both must use the same
 * masks.
 */
package com.dorlenex.oslc.server.process.internal.scheme;

import com.dorlenex.oslc.server.process.scheme.model.FriendPolicy;

class FriendPolicyBinaryFlagsValueHandler extends BinaryFlagsValueHandler {

    private static final int MASK_FRIEND_DISABLED = 1;
    private static final int MASK_LINK_APPEARANCE_DISABLED = 1 << 1;
    private static final int MASK_COMPACT_ON_DEMAND = 1 << 2;

    private final FriendPolicy policy;

    FriendPolicyBinaryFlagsValueHandler(FriendPolicy policy) {
        this.policy = policy;
    }

    @Override
    protected void setFlags(long flags) {
        // Bits only ever switch settings on: a cleared bit leaves the policy's current value as it
        // was, and bits above 4 are ignored.
        if ((flags & MASK_FRIEND_DISABLED) == MASK_FRIEND_DISABLED) {
            policy.setFriendDisabled(true);
        }
        if ((flags & MASK_LINK_APPEARANCE_DISABLED) == MASK_LINK_APPEARANCE_DISABLED) {
            policy.setLinkAppearanceDisabled(true);
        }
        if ((flags & MASK_COMPACT_ON_DEMAND) == MASK_COMPACT_ON_DEMAND) {
            policy.setCompactFetchedOnDemand(true);
        }
    }

    @Override
    protected long getFlags() {
        long flags = 0;
        // Null counts as false. For example, friend disabled and compact on demand set together
        // give 1 | 4 = 5.
        if (Boolean.TRUE.equals(policy.isFriendDisabled())) {
            flags |= MASK_FRIEND_DISABLED;
        }
        if (Boolean.TRUE.equals(policy.isLinkAppearanceDisabled())) {
            flags |= MASK_LINK_APPEARANCE_DISABLED;
        }
        if (Boolean.TRUE.equals(policy.isCompactFetchedOnDemand())) {
            flags |= MASK_COMPACT_ON_DEMAND;
        }
        return flags;
    }

}
