// Stand-in for the Windchill host class com.ptc.jca.mvc.components.JcaComponentConfig.
package com.ptc.jca.mvc.components;

import java.util.ArrayList;
import java.util.List;

import com.ptc.core.ui.resources.ComponentType;
import com.ptc.mvc.components.AttributePanelConfig;
import com.ptc.mvc.components.ColumnConfig;
import com.ptc.mvc.components.ComponentConfig;
import com.ptc.mvc.components.InfoConfig;
import com.ptc.mvc.components.TableConfig;

/** The component configurations of the JCA UI: values are kept as set. */
public class JcaComponentConfig implements TableConfig, ColumnConfig, AttributePanelConfig, InfoConfig {

    private String id;
    private String label;
    private String actionModel;
    private String groupBy;
    private boolean selectable;
    private boolean showCount;
    private boolean showCustomViewLink;
    private String[] types = new String[0];
    private String dataUtilityId;
    private boolean infoPageLink;
    private boolean sortable;
    private int width;
    private ComponentType componentType;
    private String tabSet;
    private boolean hideAddNewTab;
    private final List<ComponentConfig> components = new ArrayList<>();

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void addComponent(ComponentConfig component) {
        components.add(component);
    }

    @Override
    public List<ComponentConfig> getComponents() {
        return components;
    }

    @Override
    public void setActionModel(String actionModel) {
        this.actionModel = actionModel;
    }

    public String getActionModel() {
        return actionModel;
    }

    @Override
    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public String getGroupBy() {
        return groupBy;
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public boolean isShowCount() {
        return showCount;
    }

    @Override
    public void setShowCustomViewLink(boolean showCustomViewLink) {
        this.showCustomViewLink = showCustomViewLink;
    }

    public boolean isShowCustomViewLink() {
        return showCustomViewLink;
    }

    @Override
    public void setTypes(String... types) {
        this.types = types.clone();
    }

    public String[] getTypes() {
        return types.clone();
    }

    @Override
    public void setDataUtilityId(String dataUtilityId) {
        this.dataUtilityId = dataUtilityId;
    }

    public String getDataUtilityId() {
        return dataUtilityId;
    }

    @Override
    public void setInfoPageLink(boolean infoPageLink) {
        this.infoPageLink = infoPageLink;
    }

    public boolean isInfoPageLink() {
        return infoPageLink;
    }

    @Override
    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public boolean isSortable() {
        return sortable;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public void setComponentType(ComponentType componentType) {
        this.componentType = componentType;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    @Override
    public void setTabSet(String tabSet) {
        this.tabSet = tabSet;
    }

    public String getTabSet() {
        return tabSet;
    }

    @Override
    public void setHideAddNewTab(boolean hideAddNewTab) {
        this.hideAddNewTab = hideAddNewTab;
    }

    public boolean isHideAddNewTab() {
        return hideAddNewTab;
    }
}
