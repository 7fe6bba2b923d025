// Stand-in for the Windchill host class com.ptc.mvc.components.ComponentConfigFactory.
package com.ptc.mvc.components;

/** Makes component configurations. */
public interface ComponentConfigFactory {

    TableConfig newTableConfig();

    ColumnConfig newColumnConfig(String id, boolean sortable);

    AttributePanelConfig newAttributePanelConfig();

    GroupConfig newGroupConfig();

    AttributeConfig newAttributeConfig();

    InfoConfig newInfoConfig();
}
