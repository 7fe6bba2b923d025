/*
 * Builds the Windchill MVC table that lists the OSLC links of the object whose page is shown.
 * buildComponentData reads the oid request parameter, reduces it to the object's numeric id and
 * asks OslcLinkDbOperation for that id's links. buildComponentConfig defines a selectable, counted
 * table grouped by link type, with a link type column and a linked artifact column. The class is
 * abstract, so each subclass supplies the component id and object type it is registered for.
 */
package com.dorlenex.oslc.app.wc.server.process.ui.link;

import com.ptc.mvc.components.AbstractComponentBuilder;
import com.ptc.mvc.components.ColumnConfig;
import com.ptc.mvc.components.ComponentConfig;
import com.ptc.mvc.components.ComponentConfigFactory;
import com.ptc.mvc.components.ComponentParams;
import com.ptc.mvc.components.TableConfig;
import com.ptc.netmarkets.model.NmOid;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDbOperation;

import wt.fc.QueryResult;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Builds table of links
 */
public abstract class OslcLinkTable extends AbstractComponentBuilder {
    /**
     * Bundle name used by getLabel; it matches the class name under which OslcLinkRB declares its
     * entries.
     */
    static final String RESOURCE = OslcLinkRB.class.getName();
    static final String PREVIEW_DATA_UTILITY = "dorlenexPreviewDataUtility";
    public Object buildComponentData(ComponentConfig componentconfig, ComponentParams componentparams)
        throws Exception {
        QueryResult result = null;
        
        String contextOid = (String) componentparams.getParameter("oid");
        // Without a non-empty oid nothing is queried, and the method returns null instead of an
        // empty result.
        if(contextOid != null && contextOid.length() > 0){
            NmOid nmOid = NmOid.newNmOid(contextOid);
            // Only the numeric instance id goes to the query, so links are looked up by id alone,
            // without the object's class.
            long instanceId = nmOid.getOidObject().getId();
            result =  new OslcLinkDbOperation().getLinks(instanceId);
        }
        
        return result;
    }

    public ComponentConfig buildComponentConfig(ComponentParams componentParams)
        throws WTException {
        ComponentConfigFactory factory = getComponentConfigFactory();
        TableConfig table = factory.newTableConfig();
        table.setTypes(new String[]{OslcLink.class.getName()});
        table.setLabel(getLabel(OslcLinkRB.OSLCLINK_TABLE_LABEL));
        table.setSelectable(true);
        table.setActionModel("oslclink.actionmodel.infopage");
        table.setShowCount(true);
        table.setShowCustomViewLink(false);
       
        // link type
        table.setGroupBy("linktype");
        // Both columns start unsortable from getColumn and then turn sorting on. Both send their
        // cell rendering to the same data utility id.
        ColumnConfig linkType =  getColumn( "linktype", factory);
        linkType.setLabel(getLabel(OslcLinkRB.TYPE));
        linkType.setDataUtilityId(PREVIEW_DATA_UTILITY);
        linkType.setSortable(true);
        table.addComponent(linkType);
        
        // resource linked 
        ColumnConfig resourceLinked    =  getColumn( "conceptresource", factory );
        resourceLinked.setLabel(getLabel(OslcLinkRB.RESOURCE_LINKED));
        // Shows the artifact cell as a link to an info page.
        resourceLinked.setInfoPageLink(true);
        resourceLinked.setSortable(true);
        resourceLinked.setDataUtilityId(PREVIEW_DATA_UTILITY);
        table.addComponent(resourceLinked);
        
        return table;
    }

    /**
     * getColumn and getSortableColumn differ only in the starting sortable flag, which callers may
     * still change, as both columns here do.
     */
    protected ColumnConfig getColumn(String id, ComponentConfigFactory factory ) {
        ColumnConfig column = factory.newColumnConfig(id, true);
        column.setSortable(false);
        return column;
    }
    
    
    protected ColumnConfig getSortableColumn(String id, ComponentConfigFactory factory ) {
        ColumnConfig column = factory.newColumnConfig(id, true);
        column.setSortable(true);
        return column;
    }
  
    /**
     * Looks up the localized text for a key in the OslcLinkRB bundle.
     */
    private static final String getLabel(String propertyName){
        return WTMessage.getLocalizedMessage( RESOURCE, propertyName);
    }
}
