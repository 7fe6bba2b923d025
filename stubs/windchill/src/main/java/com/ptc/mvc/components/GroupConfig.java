// Stand-in for the Windchill host class com.ptc.mvc.components.GroupConfig.
package com.ptc.mvc.components;

/** A group of attributes in a panel. */
public interface GroupConfig extends ContainerConfig {
}
