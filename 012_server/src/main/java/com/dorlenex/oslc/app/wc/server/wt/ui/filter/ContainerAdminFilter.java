/*
 * Shows an action only to administrators of the container behind the context object, which may be
 * the container itself or an object contained in one.
 */
package com.dorlenex.oslc.app.wc.server.wt.ui.filter;

import com.ptc.core.ui.validation.DefaultSimpleValidationFilter;
import com.ptc.core.ui.validation.UIValidationCriteria;
import com.ptc.core.ui.validation.UIValidationKey;
import com.ptc.core.ui.validation.UIValidationStatus;
import com.dorlenex.oslc.app.wc.server.common.util.ContainerPermissions;

import wt.fc.Persistable;
import wt.fc.WTReference;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.util.WTException;

public class ContainerAdminFilter extends DefaultSimpleValidationFilter {

    @Override
    public UIValidationStatus preValidateAction(UIValidationKey validationKey, UIValidationCriteria validationCriteria) {
        WTReference ref = validationCriteria.getContextObject();
        WTContainer container = null;
        Persistable persistable = ref.getObject();
        if (persistable instanceof WTContainer) {
            container = (WTContainer) persistable;
        } else if (persistable instanceof WTContained) {
            container = ((WTContained) persistable).getContainer();
        }
        try {
            // Context objects that are neither containers nor contained leave container null and
            // end up HIDDEN, and so does a WTException from the permission check.
            if (container != null && ContainerPermissions.isContainerAdmin(container)) {
                return UIValidationStatus.ATTR_VISIBLE;
            }
        } catch (WTException e) {
            // hide
        }

        // Hidden is the result for every case not shown to be an administrator.
        return UIValidationStatus.HIDDEN;
    }
}
