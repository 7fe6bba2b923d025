// Stand-in for the Windchill host class com.ptc.mvc.components.AttributePanelConfig.
package com.ptc.mvc.components;

import com.ptc.core.ui.resources.ComponentType;

/** A panel of attribute groups. */
public interface AttributePanelConfig extends ContainerConfig {

    void setActionModel(String actionModel);

    void setComponentType(ComponentType type);
}
