/*
 * Builds the Windchill context table for a product context. buildComponentConfig declares five
 * sortable columns and the action model. buildComponentData returns the container's local
 * configurations as a QueryResult, and the headers come from OslcLocalConfigRB through getLabel.
 */
package com.dorlenex.oslc.app.wc.server.config.ui.admin;

import com.ptc.mvc.components.AbstractComponentBuilder;
import com.ptc.mvc.components.ColumnConfig;
import com.ptc.mvc.components.ComponentBuilder;
import com.ptc.mvc.components.ComponentConfig;
import com.ptc.mvc.components.ComponentConfigFactory;
import com.ptc.mvc.components.ComponentParams;
import com.ptc.mvc.components.TableConfig;
import com.ptc.mvc.components.TypeBased;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.config.db._OslcLocalConfiguration;

import wt.fc.QueryResult;
import wt.inf.container.WTContainer;
import wt.util.WTException;
import wt.util.WTMessage;

@ComponentBuilder("dorlenex.oslcLocalConfiguration.table")
@TypeBased("PDMLinkProduct")
public class OslcLocalConfigTable extends AbstractComponentBuilder {

    final static String RESOURCE = OslcLocalConfigRB.class.getName();

    @Override
    public Object buildComponentData(ComponentConfig config, ComponentParams params) throws Exception {
        // This stays null when no usable oid is given, so the builder returns null and not an
        // empty result.
        QueryResult result = null;
        String contextOid = (String) params.getParameter("oid");

        // An empty oid is treated like a missing one, and no container lookup is tried.
        if (contextOid != null && contextOid.length() > 0) {
            WTContainer container = WindchillObjectUtils.getContainer(contextOid);
            result = new OslcLocalConfigurationDbOperation().getAll(container);
        }
        return result;
    }

    @Override
    public ComponentConfig buildComponentConfig(ComponentParams params) throws WTException {
        ComponentConfigFactory factory = getComponentConfigFactory();
        TableConfig table = factory.newTableConfig();
        // Rows are declared as the persisted local configuration class, which the column ids below
        // name.
        table.setTypes(new String[] { _OslcLocalConfiguration.class.getName() });
        table.setLabel(getLabel(OslcLocalConfigRB.oslcLocalConfig_TABLE_LABEL));
        table.setSelectable(true);
        table.setActionModel("oslclocalconfiguration.actionmodel.tabset");
        table.setShowCount(true);
        table.setShowCustomViewLink(true);

        ColumnConfig configName = getColumn("name", factory, true);
        configName.setLabel(getLabel(OslcLocalConfigRB.NAME));
        // Only the name column has its width set; the others keep the table's default.
        configName.setWidth(50);
        table.addComponent(configName);

        // No label is set here, unlike the other four columns.
        ColumnConfig configlink = getColumn("infoPageAction", factory, true);
        table.addComponent(configlink);

        ColumnConfig configOslcType = getColumn("configurationType", factory, true);
        configOslcType.setLabel(getLabel(OslcLocalConfigRB.CONFIGURATION_TYPE));
        table.addComponent(configOslcType);

        ColumnConfig windchillFilter = getColumn("filter", factory, true);
        windchillFilter.setLabel(getLabel(OslcLocalConfigRB.FILTER));
        table.addComponent(windchillFilter);

        ColumnConfig configDesc = getColumn("description", factory, true);
        configDesc.setLabel(getLabel(OslcLocalConfigRB.DESCRIPTION));
        table.addComponent(configDesc);

        return table;
    }

    /**
     * This is the same helper as in OslcDeliverableTable. It creates a column by id and applies
     * the sortable flag.
     */
    protected ColumnConfig getColumn(String id, ComponentConfigFactory factory, boolean sortable) {
        ColumnConfig column = factory.newColumnConfig(id, true);
        column.setSortable(sortable);
        return column;
    }

    /**
     * Returns the localized text for a key of OslcLocalConfigRB.
     */
    private final static String getLabel(String messageId) {
        return WTMessage.getLocalizedMessage(RESOURCE, messageId);
    }
}
