// Stand-in for the Windchill host class com.ptc.core.ui.validation.DefaultSimpleValidationFilter.
package com.ptc.core.ui.validation;

/** Base of the action filters; by default an action is enabled. */
public class DefaultSimpleValidationFilter {

    public UIValidationStatus preValidateAction(UIValidationKey validationKey, UIValidationCriteria validationCriteria) {
        return UIValidationStatus.ENABLED;
    }
}
