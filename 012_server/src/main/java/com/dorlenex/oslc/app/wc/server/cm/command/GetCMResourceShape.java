/*
 * Builds the full OSLC resource shape for one CM change type within a service provider. The call
 * creates a base shape from the type's shape class, then adds the provider and access-context
 * links and enum references. It marks required hard attributes as exactly-one and, for specific
 * change types, adds a super shape, custom attributes and the localized soft type names. The
 * change object shape gets no custom attributes and instead lists the three concrete change types
 * as allowed values of its type property. Required-attribute marking runs before custom attributes
 * are added, so it only sees properties present at that point.
 */
package com.dorlenex.oslc.app.wc.server.cm.command;

import com.ptc.core.meta.common.TypeIdentifier;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.OslcCmConstants;
import com.dorlenex.oslc.app.wc.server.cm.model.CMResourceShape;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeObject;
import com.dorlenex.oslc.app.wc.server.cm.nls.Errors;
import com.dorlenex.oslc.app.wc.server.common.CustomAttributesHelper;
import com.dorlenex.oslc.app.wc.server.common.EnumAttributesHelper;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.constant.WindchillPathConstants;
import com.dorlenex.oslc.app.wc.server.common.db.CustomAttributesDbOperation;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.core.acc.model.Acc;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.util.Locales;

import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Property;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.eclipse.lyo.oslc4j.core.model.ResourceShapeFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.type.ClientTypedUtility;
import wt.type.TypedUtilityServiceHelper;
import wt.util.WTException;

/**
 * Class to get an oslc CM resource shape
 */
public class GetCMResourceShape implements OslcConnectCommand<ResourceShape> {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(GetCMResourceShape.class);
    
    private final CMResourceShape shapeType;
    private final String serviceProviderId;
    /**
     * Null when no soft type was requested; code that tests this field then falls back to the
     * Windchill class name.
     */
    private final String softType;

    /**
     * Constructor for GetCMResourceShape with parameters
     * @param shapeType
     * @param serviceProviderId
     * @param softType
     */
    public GetCMResourceShape(final CMResourceShape shapeType, final String serviceProviderId, final Optional<String> softType) {
        this.shapeType = shapeType;
        this.serviceProviderId = serviceProviderId;
        this.softType = softType.isPresent() ? softType.get() : null;
    }

    /**
     * Returns the oslc resource shape
     * @return - oslc resource shape
     */
    @Override
    public ResourceShape call() {
        final CmURIFactory uriFactory = CmURIFactory.getInstance();
        // Copies the soft type map's keys into a mutable set; an empty map leaves the set empty,
        // so no localized names are added later.
        final Set<String> softTypes = new HashSet<>(new CustomAttributesDbOperation()
                .getWindchillSoftTypes(shapeType.getWindchillObjectClass()).keySet());
        // The shape's path is built from the shape class's simple name and the provider id; for
        // example, a class named X and provider P give X/P.
        final ResourceShape resourceShape = createResourceShape(shapeType.getShapeClass().getSimpleName(), serviceProviderId, shapeType);
        resourceShape.getExtendedProperties().put(WindchillPathConstants.OSLC_TERM_SERVICEPROVIDER_QNAME, uriFactory.getCMServiceProvider(serviceProviderId));
        Acc.setAccessContext(resourceShape, CoreURIFactory.getInstance().getAccessContext(serviceProviderId));
        new EnumAttributesHelper().setEnumAttributesReferencesOnResourceShape(resourceShape, serviceProviderId, softTypes,
                shapeType.getShapeClass());
        // Runs before custom attributes are added, so custom attributes never become exactly-one
        // here.
        getHardAttributeRequiredInfo(resourceShape);
        final List<String> allowedTypes;
        // Only specific change types get a super shape, custom attributes and soft type names; the
        // generic change object shape skips all three.
        if (CMResourceShape.CHANGE_OBJECT != shapeType) {
            // Points the shape at the generic change object shape for the same provider as its
            // super shape.
            resourceShape.getExtendedProperties().put(new QName("http://jazz.net/ns/jrs#", "superShape", "jrs"), uriFactory.getCMResourceShape(WindchillChangeObject.class.getSimpleName(), serviceProviderId));
            new CustomAttributesHelper().setShapeAttributes(resourceShape, "http://namespaces.dorlenex.com/windchill/cm_custom/1.0#", serviceProviderId, softType, softTypes, shapeType);
            allowedTypes = new ArrayList<>(Arrays.asList(shapeType.getType()));
            // Each soft type adds its localized name in the current locale, after the shape's own
            // base type name.
            softTypes.forEach(st -> {
                try {
                    TypeIdentifier actualTypeIdentifier = ClientTypedUtility.getTypeIdentifier(st);
                    allowedTypes.add(TypedUtilityServiceHelper.service.getLocalizedTypeName(actualTypeIdentifier,
                            Locales.getLocale()));
                } catch (WTException | RemoteException e) {
                    // A soft type whose name cannot be resolved is logged and left out; the
                    // remaining names are still added.
                    LOGGER.warn("Unable to get name for soft type {}", st, e);
                }
            });
        } else {
            // The generic shape allows exactly the three concrete change types as values of its
            // type property.
            allowedTypes = Arrays.asList(CMResourceShape.CHANGE_REQUEST.getType(), CMResourceShape.CHANGE_NOTICE.getType(), CMResourceShape.PROBLEM_REPORT.getType());
        }
        // The allowed values for the type property replace whatever the shape class declared.
        resourceShape.getProperty(URI.create("http://purl.org/dc/terms/type")).setAllowedValuesCollection(allowedTypes);
        return resourceShape;
    }

    private ResourceShape createResourceShape(final String shapeId, final String serviceProviderId,
            final CMResourceShape shapeType) {
        try {
            return ResourceShapeFactory.createResourceShape(CmURIFactory.getInstance().getCMBaseURI().toString(),
                    "resourceShape", shapeId + "/" + serviceProviderId, shapeType.getShapeClass());
        } catch (final OslcCoreApplicationException | URISyntaxException e) {
            final String message = "An error occurred while creating the Change Object resource shape.";
            final OslcError error = OslcErrors.serverError(Errors.CMService_RESOURCE_SHAPE_CREATION_ERROR, message).cause(e).build();
            // Creation failures become an OSLC server error carrying the cause, so the caller gets
            // an error response instead of a partial shape.
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }
    
    /**
     * Marks a property as exactly-one when the database reports its mapped attribute as required
     * for the soft type, or for the class when no soft type is set.
     */
    private void getHardAttributeRequiredInfo(ResourceShape resourceShape) {
        List<String> listAttributes = Arrays.asList(resourceShape.getProperties()).stream().map(Property::getName).collect(Collectors.toList());
        // Property names found in the attribute name map are swapped for their mapped names, and
        // any name not in the map is kept as is.
        listAttributes.replaceAll(attr -> attr = OslcCmConstants.ATTRIBUTES_NAMES.get(attr) != null ? OslcCmConstants.ATTRIBUTES_NAMES.get(attr) : attr);
        // Drops names the database test rejects for the soft type, falling back to the Windchill
        // class name when no soft type is set.
        listAttributes.removeIf(attr -> !new CustomAttributesDbOperation().testAttributeSoftType(attr, softType != null ? softType : shapeType.getWindchillObjectClass().getName()));
        // The possibly null soft type is passed together with the class name and the filtered
        // names.
        Set<String> requiredAttributes = new CustomAttributesDbOperation().getRequiredHardAttributes(softType,
                shapeType.getWindchillObjectClass().getName(), listAttributes);
        for (Property property : resourceShape.getProperties()) {
            String attributeName = OslcCmConstants.ATTRIBUTES_NAMES.get(property.getName()) != null
                    ? OslcCmConstants.ATTRIBUTES_NAMES.get(property.getName())
                    : property.getName();
            // Uses the same name mapping as above so that property names match the returned
            // required set.
            if (requiredAttributes.contains(attributeName)) {
                property.setOccurs(Occurs.ExactlyOne);
            }
        }
    }
}
