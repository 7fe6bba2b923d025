/*
 * Sets visibility from two checks on the context container. Administrators see the action
 * read-only when isGcEnabled is false and not at all when it is true, and other users never see
 * it.
 */
package com.dorlenex.oslc.app.wc.server.wt.ui.filter;

import com.ptc.core.ui.validation.DefaultSimpleValidationFilter;
import com.ptc.core.ui.validation.UIValidationCriteria;
import com.ptc.core.ui.validation.UIValidationKey;
import com.ptc.core.ui.validation.UIValidationStatus;
import com.dorlenex.oslc.app.wc.server.common.util.ContainerPermissions;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;

import wt.fc.WTReference;
import wt.inf.container.WTContainer;
import wt.util.WTException;

public class ContainerGcDisabledFilter extends DefaultSimpleValidationFilter {

    @Override
    public UIValidationStatus preValidateAction(UIValidationKey validationKey, UIValidationCriteria validationCriteria) {
        WTReference ref = validationCriteria.getContextObject();
        // The context object is cast straight to a container, so this filter expects a container
        // as its context.
        WTContainer container = (WTContainer) ref.getObject();
        try {
            if (ContainerPermissions.isContainerAdmin(container)) {
                if (WindchillObjectUtils.isGcEnabled(container)) {
                    return UIValidationStatus.HIDDEN;
                } else {
                    return UIValidationStatus.ATTR_READ_ONLY;
                }
            }
        } catch (WTException e) {
            // hide
        }

        // Non-administrators, and any WTException from the checks, end here as hidden.
        return UIValidationStatus.HIDDEN;
    }
}
