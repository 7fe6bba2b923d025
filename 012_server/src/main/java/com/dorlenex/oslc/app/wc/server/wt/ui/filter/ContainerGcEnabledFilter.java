/*
 * Shows the action only when isGcEnabled is true for the context container, with no permission
 * check.
 */
package com.dorlenex.oslc.app.wc.server.wt.ui.filter;

import com.ptc.core.ui.validation.DefaultSimpleValidationFilter;
import com.ptc.core.ui.validation.UIValidationCriteria;
import com.ptc.core.ui.validation.UIValidationKey;
import com.ptc.core.ui.validation.UIValidationStatus;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;

import wt.fc.WTReference;
import wt.inf.container.WTContainer;

public class ContainerGcEnabledFilter extends DefaultSimpleValidationFilter {

    @Override
    public UIValidationStatus preValidateAction(UIValidationKey validationKey, UIValidationCriteria validationCriteria) {
        WTReference ref = validationCriteria.getContextObject();
        // The context object is cast straight to a container, so this filter suits actions whose
        // context is a container.
        WTContainer container = (WTContainer) ref.getObject();
        if (WindchillObjectUtils.isGcEnabled(container)) {
            return UIValidationStatus.ATTR_VISIBLE;
        } else {
            return UIValidationStatus.HIDDEN;
        }
    }

}
