// Stand-in for the Windchill host class com.ptc.mvc.components.AttributeConfig.
package com.ptc.mvc.components;

/** An attribute shown in a panel. */
public interface AttributeConfig extends ComponentConfig {
}
