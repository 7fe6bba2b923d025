// Stand-in for the Windchill host class com.ptc.jca.mvc.components.JcaComponentConfigFactory.
package com.ptc.jca.mvc.components;

import com.ptc.mvc.components.AttributeConfig;
import com.ptc.mvc.components.AttributePanelConfig;
import com.ptc.mvc.components.ColumnConfig;
import com.ptc.mvc.components.ComponentConfigFactory;
import com.ptc.mvc.components.GroupConfig;
import com.ptc.mvc.components.InfoConfig;
import com.ptc.mvc.components.TableConfig;

/** Makes JCA component configurations. */
public class JcaComponentConfigFactory implements ComponentConfigFactory {

    @Override
    public TableConfig newTableConfig() {
        return new JcaComponentConfig();
    }

    @Override
    public ColumnConfig newColumnConfig(String id, boolean sortable) {
        JcaComponentConfig column = new JcaComponentConfig();
        column.setId(id);
        column.setSortable(sortable);
        return column;
    }

    @Override
    public AttributePanelConfig newAttributePanelConfig() {
        return new JcaComponentConfig();
    }

    @Override
    public GroupConfig newGroupConfig() {
        return new JcaGroupConfig();
    }

    @Override
    public AttributeConfig newAttributeConfig() {
        return new JcaAttributeConfig();
    }

    @Override
    public InfoConfig newInfoConfig() {
        return new JcaComponentConfig();
    }
}
