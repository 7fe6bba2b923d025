/*
 * Shows the action only for context objects that BasicUtils accepts as enabled, and hides it
 * otherwise.
 */
package com.dorlenex.oslc.app.wc.server.wt.ui.filter;

import com.ptc.core.ui.validation.DefaultSimpleValidationFilter;
import com.ptc.core.ui.validation.UIValidationCriteria;
import com.ptc.core.ui.validation.UIValidationKey;
import com.ptc.core.ui.validation.UIValidationStatus;
import com.dorlenex.oslc.app.wc.server.common.util.BasicUtils;

import wt.fc.WTReference;

public class LinkMenuFilter extends DefaultSimpleValidationFilter {

    @Override
    public UIValidationStatus preValidateAction(UIValidationKey key, UIValidationCriteria criteria) {
        // Starting from HIDDEN means any object not confirmed as enabled keeps the action out of
        // view.
        UIValidationStatus status = UIValidationStatus.HIDDEN;
        WTReference ref = criteria.getContextObject();
        if (BasicUtils.isEnabledContextObject(ref)) {
            status = UIValidationStatus.ATTR_VISIBLE;
        }
        return status;
    }
}
