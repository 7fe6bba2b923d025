// Stand-in for the Windchill host class com.ptc.mvc.components.TableConfig.
package com.ptc.mvc.components;

/** A table: its columns and options. */
public interface TableConfig extends ContainerConfig {

    void setActionModel(String actionModel);

    void setGroupBy(String column);

    void setSelectable(boolean selectable);

    void setShowCount(boolean showCount);

    void setShowCustomViewLink(boolean show);

    void setTypes(String... types);
}
