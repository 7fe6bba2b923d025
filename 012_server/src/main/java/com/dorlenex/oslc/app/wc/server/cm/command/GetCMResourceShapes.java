/*
 * Lists lightweight OSLC resource shapes, one for each soft type allowed for the given change type
 * and dialog. Each shape holds only a URI and a title and has no properties. Clients are expected
 * to fetch a full shape by that URI.
 */
package com.dorlenex.oslc.app.wc.server.cm.command;

import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.model.CMResourceShape;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeObject;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.process.TypeExclusionUtils;
import com.dorlenex.oslc.app.wc.server.process.model.DialogType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.lyo.oslc4j.core.model.ResourceShape;

/**
 * Class to get the oslc resource shapes
 */
public class GetCMResourceShapes implements OslcConnectCommand<Collection<ResourceShape>> {
    private final CMResourceShape shapeType;
    private final String serviceProviderId;
    private final DialogType dialogType;

    /**
     * Constructor for GetCMResourceShapes with parameters
     * @param shapeType
     * @param serviceProviderId
     * @param dialogType
     */
    public GetCMResourceShapes(final CMResourceShape shapeType, final String serviceProviderId,final DialogType dialogType) {
        this.shapeType = shapeType;
        this.serviceProviderId = serviceProviderId;
        this.dialogType = dialogType;
    }

    /**
     * Returns oslc resource shapes
     * @return - collection of oslc resource shapes
     */
    @Override
    public Collection<ResourceShape> call() {
        // Map keys are soft type identifiers and values are display titles; the list follows the
        // map's iteration order, and an empty map gives an empty list.
        final Map<String, String> softTypes = TypeExclusionUtils.getAllowedTypes(shapeType, dialogType);
        List<ResourceShape> resourcesList = new ArrayList<ResourceShape>();
        softTypes.forEach((key,value) -> {
            ResourceShape resourceShape = new ResourceShape();
            // Every URI is built under the generic change object shape name, with the soft type
            // key appended, whatever the requested shape type is.
            resourceShape.setAbout(CmURIFactory.getInstance().getCMResourceShapeSoftType(WindchillChangeObject.class.getSimpleName(), serviceProviderId, key));
            // The map value becomes the title.
            resourceShape.setTitle(value);
            resourcesList.add(resourceShape);
        });
        return resourcesList;
    }
}
