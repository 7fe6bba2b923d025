// Stand-in for the Windchill host class com.ptc.mvc.components.ContainerConfig.
package com.ptc.mvc.components;

import java.util.List;

/** A component configuration holding other ones. */
public interface ContainerConfig extends ComponentConfig {

    void addComponent(ComponentConfig component);

    List<ComponentConfig> getComponents();
}
