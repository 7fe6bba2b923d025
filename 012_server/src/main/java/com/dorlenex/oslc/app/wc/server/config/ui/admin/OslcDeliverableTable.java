/*
 * Builds the global configuration table for a product context. buildComponentConfig declares the
 * two columns and the action model. buildComponentData loads the container's deliverables and tags
 * each with the title of the friend whose rootservices URL has the same context. Configuration
 * cells are handed to the data utility named by GC_DATA_UTILITY, and every header comes from
 * OslcDeliverableRB through getLabel.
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
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.config.db._OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.oauth.db.OslcFriend;
import com.dorlenex.oslc.app.wc.server.oauth.db.OslcFriendDbOperation;
import com.dorlenex.oslc.core.util.Uris;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import wt.inf.container.WTContainer;
import wt.util.WTException;
import wt.util.WTMessage;

@ComponentBuilder("dorlenex.oslcDeliverable.table")
@TypeBased("PDMLinkProduct")
public class OslcDeliverableTable extends AbstractComponentBuilder {

    final static String RESOURCE = OslcDeliverableRB.class.getName();
    /**
     * The column uses this id to find the utility that turns each row into a link component.
     */
    final static String GC_DATA_UTILITY = "dorlenexGlobalConfigurationDataUtility";

    @Override
    public Object buildComponentData(ComponentConfig config, ComponentParams params) throws Exception {
        List<OslcGlobalConfiguration> result = new ArrayList<>();
        String contextOid = (String) params.getParameter("oid");

        // Without a non-empty oid parameter the list stays empty, so the table shows no rows
        // instead of failing.
        if (contextOid != null && contextOid.length() > 0) {
            WTContainer container = WindchillObjectUtils.getContainer(contextOid);
            result = new OslcGlobalConfigurationDbOperation().getDeliverables(Optional.of(container));
        }

        // Sets Friend value
        List<OslcFriend> friends = new OslcFriendDbOperation().getAll();
        for (OslcGlobalConfiguration oslcGlobalConfiguration : result) {
            // URI.create throws IllegalArgumentException on a malformed stored URL, which stops
            // the whole data build.
            URI oslcGC = URI.create(oslcGlobalConfiguration.getConfigurationurl());
            URI uriContext = Uris.getContext(oslcGC);
            for (OslcFriend friend : friends) {
                URI friendURI = URI.create(friend.getRootservices());
                if (uriContext.equals(Uris.getContext(friendURI))) {
                    // There is no break, so when several friends share the context the last one in
                    // the list sets the title. With no match, setFriend is not called.
                    oslcGlobalConfiguration.setFriend(friend.getTitle());
                }
            }
        }
        return result;
    }

    @Override
    public ComponentConfig buildComponentConfig(ComponentParams params) throws WTException {
        ComponentConfigFactory factory = getComponentConfigFactory();
        TableConfig table = factory.newTableConfig();
        // Rows are declared as the persisted global configuration class, which the column ids
        // below refer to.
        table.setTypes(new String[] { _OslcGlobalConfiguration.class.getName() });
        table.setLabel(getLabel(OslcDeliverableRB.oslcDeliverable_TABLE_LABEL));
        table.setSelectable(true);
        table.setActionModel("oslcdeliverable.actionmodel.tabset");
        table.setShowCustomViewLink(true);
        table.setShowCount(true);

        ColumnConfig gcUri = getColumn("configuration", factory, true);
        gcUri.setLabel(getLabel(OslcDeliverableRB.NAME));
        // Cells of this column come from the data utility, not from the raw attribute value.
        gcUri.setDataUtilityId(GC_DATA_UTILITY);
        table.addComponent(gcUri);

        ColumnConfig status = getColumn("status", factory, true);
        status.setLabel(getLabel(OslcDeliverableRB.STATUS));
        table.addComponent(status);

        return table;
    }

    /**
     * Shared by both columns and open to subclasses. It creates the column and applies the
     * sortable flag.
     */
    protected ColumnConfig getColumn(String id, ComponentConfigFactory factory, boolean sortable) {
        ColumnConfig column = factory.newColumnConfig(id, true);
        column.setSortable(sortable);
        return column;
    }

    private final static String getLabel(String messageId) {
        return WTMessage.getLocalizedMessage(RESOURCE, messageId);
    }
}
