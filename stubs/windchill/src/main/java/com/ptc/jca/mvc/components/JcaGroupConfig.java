// Stand-in for the Windchill host class com.ptc.jca.mvc.components.JcaGroupConfig.
package com.ptc.jca.mvc.components;

import com.ptc.mvc.components.GroupConfig;

/** A group of a JCA panel. */
public class JcaGroupConfig extends JcaComponentConfig implements GroupConfig {

    private boolean gridLayout;

    public void setIsGridLayout(boolean gridLayout) {
        this.gridLayout = gridLayout;
    }

    public boolean isGridLayout() {
        return gridLayout;
    }
}
