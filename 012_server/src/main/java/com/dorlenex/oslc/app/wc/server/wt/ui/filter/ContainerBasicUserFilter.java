package com.dorlenex.oslc.app.wc.server.wt.ui.filter;

import com.ptc.core.ui.validation.DefaultSimpleValidationFilter;
import com.ptc.core.ui.validation.UIValidationCriteria;
import com.ptc.core.ui.validation.UIValidationKey;
import com.ptc.core.ui.validation.UIValidationStatus;
import com.dorlenex.oslc.app.wc.server.common.util.ContainerPermissions;

import wt.fc.WTReference;
import wt.inf.container.WTContainer;
import wt.util.WTException;

/**
 * A validation filter that hides the action for container administrators and shows it read-only to other users.
 */
public class ContainerBasicUserFilter extends DefaultSimpleValidationFilter {

    @Override
    public UIValidationStatus preValidateAction(UIValidationKey validationKey, UIValidationCriteria validationCriteria) {
        WTReference ref = validationCriteria.getContextObject();
        // The context object must be a container, or the cast throws ClassCastException.
        WTContainer container = (WTContainer) ref.getObject();
        try {
            if (ContainerPermissions.isContainerAdmin(container)) {
                return UIValidationStatus.HIDDEN;
            }
        } catch (WTException e) {
            // treat as a basic user
        }

        return UIValidationStatus.ATTR_READ_ONLY;
    }

}
