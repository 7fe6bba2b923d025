/*
 * Maps three linking-policy booleans onto bits 1, 2 and 4 of the "b" term. setFlags decodes a
 * parsed number into the policy and getFlags encodes it back.
 */
package com.dorlenex.oslc.server.process.internal.scheme;

import com.dorlenex.oslc.server.process.scheme.model.LinkingPolicy;

class LinkingPolicyBinaryFlagsValueHandler extends BinaryFlagsValueHandler {

    private static final int MASK_BACK_LINKING_DISABLED = 1;
    private static final int MASK_CREATION_DIALOG_DISABLED = 1 << 1;
    private static final int MASK_LINKING_DISABLED = 1 << 2;

    private final LinkingPolicy policy;

    LinkingPolicyBinaryFlagsValueHandler(LinkingPolicy policy) {
        this.policy = policy;
    }

    @Override
    protected void setFlags(long flags) {
        // Set bits turn a setting on, cleared bits leave it untouched, and bits above 4 are
        // ignored, so "6" enables only creation-dialog-disabled and linking-disabled.
        if ((flags & MASK_BACK_LINKING_DISABLED) == MASK_BACK_LINKING_DISABLED) {
            policy.setBackLinkingDisabled(true);
        }
        if ((flags & MASK_CREATION_DIALOG_DISABLED) == MASK_CREATION_DIALOG_DISABLED) {
            policy.setCreationDialogDisabled(true);
        }
        if ((flags & MASK_LINKING_DISABLED) == MASK_LINKING_DISABLED) {
            policy.setLinkingDisabled(true);
        }
    }

    @Override
    protected long getFlags() {
        long flags = 0;
        // Null or false settings contribute no bit, and all three true give 7.
        if (Boolean.TRUE.equals(policy.isBackLinkingDisabled())) {
            flags |= MASK_BACK_LINKING_DISABLED;
        }
        if (Boolean.TRUE.equals(policy.isCreationDialogDisabled())) {
            flags |= MASK_CREATION_DIALOG_DISABLED;
        }
        if (Boolean.TRUE.equals(policy.isLinkingDisabled())) {
            flags |= MASK_LINKING_DISABLED;
        }
        return flags;
    }

}
