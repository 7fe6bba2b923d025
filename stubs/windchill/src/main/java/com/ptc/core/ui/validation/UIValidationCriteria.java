// Stand-in for the Windchill host class com.ptc.core.ui.validation.UIValidationCriteria.
package com.ptc.core.ui.validation;

import wt.fc.WTReference;

/** What a validation looks at: the object of the page. */
public class UIValidationCriteria {

    private WTReference contextObject;

    public WTReference getContextObject() {
        return contextObject;
    }

    public void setContextObject(WTReference contextObject) {
        this.contextObject = contextObject;
    }
}
