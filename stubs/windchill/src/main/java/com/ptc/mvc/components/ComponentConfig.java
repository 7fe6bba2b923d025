// Stand-in for the Windchill host class com.ptc.mvc.components.ComponentConfig.
package com.ptc.mvc.components;

/** The configuration of a UI component. */
public interface ComponentConfig {

    String getId();

    void setId(String id);

    String getLabel();

    void setLabel(String label);
}
