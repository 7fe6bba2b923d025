// Stand-in for the Windchill host class com.ptc.mvc.components.InfoConfig.
package com.ptc.mvc.components;

/** An information page. */
public interface InfoConfig extends ComponentConfig {

    void setTabSet(String tabSet);

    void setHideAddNewTab(boolean hide);
}
