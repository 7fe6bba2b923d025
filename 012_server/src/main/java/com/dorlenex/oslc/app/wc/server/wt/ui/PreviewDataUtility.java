/*
 * Supplies table cell values for OslcLink rows, and getDataValue always returns a
 * GUIComponentArray. For the "linktype" column the array holds a label-only component, and for
 * "conceptresource" it holds a preview component whose target may carry a configuration context.
 * For any other column, or for an object that is not an OslcLink, the array stays empty.
 * getHyperlinkWithConfiguration looks up the stored configuration for the linked object, and
 * isNotDefault decides whether that configuration is added to the resource URL.
 */
package com.dorlenex.oslc.app.wc.server.wt.ui;

import com.ptc.core.components.descriptor.ModelContext;
import com.ptc.core.components.factory.dataUtilities.DefaultDataUtility;
import com.ptc.core.components.rendering.guicomponents.GUIComponentArray;
import com.ptc.core.meta.common.Hyperlink;
import com.dorlenex.oslc.app.wc.server.common.util.BasicUtils;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.core.process.model.AssociationType;
import com.dorlenex.oslc.core.process.model.LinkType;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;

import wt.util.WTException;

public class PreviewDataUtility extends DefaultDataUtility {

    /**
     * Query parameter name under which the configuration link is added to the concept resource
     * URL.
     */
    public static final String CONFIG_CONTEXT_PARAMETER = "oslc_config.context";

    @Override
    public Object getDataValue(String column, Object object, ModelContext modelContext) throws WTException {
        GUIComponentArray guiComponentArray = new GUIComponentArray();
        if (object instanceof OslcLink) {
            OslcLink link = (OslcLink) object;
            if ("linktype".equals(column)) {
                DisabledHyperlinkDisplayComponent disabledHyperlinkComponent = new DisabledHyperlinkDisplayComponent(link.getLinktype(),
                        new DisabledHyperlinkDisplayComponentRenderer());
                guiComponentArray.addGUIComponent(disabledHyperlinkComponent);
            }
            if ("conceptresource".equals(column)) {

                // The object identifier of the adapter link's persisted object becomes the
                // artifact id that the renderer uses for its compact endpoint and indicator
                // lookups.
                String artifactId = link.getWindchillinstanceadapterlink().getPersistInfo().getObjectIdentifier().toString();

                PreviewUrlDisplayComponent previewComponent =
                        new PreviewUrlDisplayComponent(getHyperlinkWithConfiguration(link), new PreviewUrlDisplayComponentRenderer(),
                                artifactId, URI.create(link.getLinktypeuri()));
                guiComponentArray.addGUIComponent(previewComponent);
            }
        }
        return guiComponentArray;
    }

    private Hyperlink getHyperlinkWithConfiguration(OslcLink link) throws WTException {
        OslcGlobalConfiguration conf =
                new OslcGlobalConfigurationDbOperation().getConfigurationForWTObject(link.getWindchillinstanceadapterlinkReference(), link);
        String newLinkUrl = null;
        // Parts, and objects with no configuration or the default one, keep the plain concept
        // resource URL, because newLinkUrl stays null and the fallback in the return applies.
        if (!(BasicUtils.isPart(link.getWindchillinstanceadapterlinkReference().getObject())) && isNotDefault(conf)) {
            try {
                URIBuilder uriBuilder = new URIBuilder(link.getConceptresource());
                // noneMatch is also true for an empty stream, so a link type URI with no known
                // link type still gets the parameter; it is skipped only when a matched type
                // carries RELATED_TO.
                if (LinkType.forPropertyDefinition(URI.create(link.getLinktypeuri())).stream()
                        .noneMatch(l -> l.getAssociationTypes().contains(AssociationType.RELATED_TO))) {
                    // setParameter replaces any existing oslc_config.context value instead of
                    // adding a second one, and other query parameters are kept.
                    uriBuilder.setParameter(CONFIG_CONTEXT_PARAMETER, conf.getConfiguration().getLink());
                }

                newLinkUrl = uriBuilder.build().toString();
            } catch (URISyntaxException ex) {
                throw new WTException(ex);
            }
        }
        return new Hyperlink(newLinkUrl != null ? newLinkUrl : link.getConceptresource(), link.getConceptresourcename());
    }

    private boolean isNotDefault(OslcGlobalConfiguration configuration) {
        // A null configuration, or one whose link is the literal "default", counts as default.
        if (configuration != null && !"default".equals(configuration.getConfiguration().getLink())) {
            return true;
        }
        return false;
    }
}
