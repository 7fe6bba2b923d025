// Stand-in for the Windchill host class com.ptc.mvc.components.ColumnConfig.
package com.ptc.mvc.components;

/** A table column. */
public interface ColumnConfig extends ComponentConfig {

    void setDataUtilityId(String dataUtilityId);

    void setInfoPageLink(boolean infoPageLink);

    void setSortable(boolean sortable);

    void setWidth(int width);
}
