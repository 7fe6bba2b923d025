// Stand-in for the Windchill host class com.ptc.core.ui.validation.UIValidationKey.
package com.ptc.core.ui.validation;

/** The action (or attribute) being validated. */
public class UIValidationKey {

    private final String componentId;

    public UIValidationKey(String componentId) {
        this.componentId = componentId;
    }

    public static UIValidationKey newInstance(String componentId) {
        return new UIValidationKey(componentId);
    }

    public String getComponentID() {
        return componentId;
    }
}
