// Stand-in for the Windchill host class com.ptc.core.ui.validation.UIValidationStatus.
package com.ptc.core.ui.validation;

/** How an action or attribute is shown. */
public enum UIValidationStatus {
    HIDDEN, ENABLED, DISABLED, ATTR_VISIBLE, ATTR_READ_ONLY, ATTR_HIDDEN
}
