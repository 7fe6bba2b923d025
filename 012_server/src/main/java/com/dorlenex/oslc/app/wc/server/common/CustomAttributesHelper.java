/*
 * Copies a Windchill object's custom attribute values into an OSLC resource's extended properties,
 * and adds custom attribute definitions as properties of a resource shape. Values found in the
 * attribute's enumeration become allowed-value URIs ending in the attribute name, a dot and the
 * Base64 of the value. AttributesTypeHelper.getEnumValueFromURI reverses that form. Other values
 * are converted by AttributesTypeHelper.getOslcValue. Enumeration lookups for both values and
 * shapes go through EnumAttributesHelper.
 */
package com.dorlenex.oslc.app.wc.server.common;

import com.ptc.core.meta.common.TypeIdentifier;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.common.db.CustomAttributesDbOperation;
import com.dorlenex.oslc.app.wc.server.common.model.CustomAttributeDTO;
import com.dorlenex.oslc.app.wc.server.common.model.CustomAttributeDefinitionDTO;
import com.dorlenex.oslc.app.wc.server.common.model.WindchillResourceShape;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Property;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.Persistable;
import wt.type.ClientTypedUtility;
import wt.util.WTException;

/**
 * Sets the Custom Attributes for an OSLC resource
 * 
 *
 */
public class CustomAttributesHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(CustomAttributesHelper.class);

	/**
	 * Each custom attribute stored for the object becomes at most one extended property, keyed by
	 * a QName built from the given namespace, attribute name and prefix.
	 */
	public void setAttributes(AbstractResource oslcResource, Persistable windchillObject, String windchillObjectNamespace, String windchillObjectNamespacePrefix) {
		List<CustomAttributeDTO> customAttributes = new CustomAttributesDbOperation().getAttributes(windchillObject);
		for (CustomAttributeDTO customAttribute : customAttributes) {
			String attributeName = customAttribute.getName();
			// The Java class name is the default. It is replaced by the soft type's internal name
			// when the type lookup succeeds, and kept if a WTException is thrown.
			String softTypeName = windchillObject.getClass().getTypeName();
			try {
				TypeIdentifier tiObj = ClientTypedUtility.getTypeIdentifier(windchillObject);
				softTypeName = tiObj.getTypeInternalName();
			} catch (WTException e) {
				// ignored
			}			
			Set<String> softTypes = new HashSet<>();
			softTypes.add(softTypeName);
			// The map's keys are the stored values of the enumeration for this attribute and soft
			// type.
			LinkedHashMap<Object, String> enumValues = new EnumAttributesHelper().getAttributeEnumerationValues(customAttribute.getInternalName(), softTypes);
			// The allowed-value URI is used only when the value is non-null and is one of the
			// enumeration keys.
			if (!enumValues.isEmpty() && customAttribute.getValue() != null && enumValues.containsKey(customAttribute.getValue())) {
				String serviceProviderId = ObIdUtils.getUfid(WindchillObjectUtils.getContainer(windchillObject));
				// For example, attribute color with value Red gives a final segment of color.UmVk,
				// under the resource class's simple name and the container's UFID.
				URI attributeValue = CmURIFactory.getInstance().getCMAllowedValueURI(oslcResource.getClass().getSimpleName(), serviceProviderId,
						attributeName + "." + Base64.getEncoder().encodeToString(customAttribute.getValue().toString().getBytes())); //$NON-NLS-1$
				oslcResource.getExtendedProperties().put(
						new QName(windchillObjectNamespace, attributeName, windchillObjectNamespacePrefix),
						attributeValue);
			} else {
				// A null result is skipped, so no property is written. This happens for a null
				// value, or a hyperlink whose link does not match the URL pattern.
				Object attributeValue = new AttributesTypeHelper().getOslcValue(customAttribute.getValue());
				if (attributeValue != null) {
					LOGGER.debug("setting value {} for attribute {} of object {}", attributeValue, attributeName, windchillObject); //$NON-NLS-1$
					oslcResource.getExtendedProperties().put(
							new QName(windchillObjectNamespace, attributeName, windchillObjectNamespacePrefix),
							attributeValue);				
				}
			}
			
		}
	}

	/**
	 * Adds one read-only property per custom attribute definition of the object type and soft
	 * types.
	 */
	public void setShapeAttributes(ResourceShape resourceShape, String windchillObjectNamespace, String serviceProviderId, String windchillObjectType, Set<String> softTypes, WindchillResourceShape shapeType) {
		List<CustomAttributeDefinitionDTO> customAttributes = new CustomAttributesDbOperation().getAttributeDefinitions(windchillObjectType, softTypes);
		// Required attributes are looked up using the definitions' internal names.
		Set<String> requiredAttributes = new CustomAttributesDbOperation().getRequiredAttributes(windchillObjectType,
				shapeType.getWindchillObjectClass().getName(), customAttributes.stream().map(CustomAttributeDefinitionDTO::getInternalName).collect(Collectors.toList()));
		for (CustomAttributeDefinitionDTO customAttributeDefinition : customAttributes) {
			Property attributeProperty = new Property();
			String attributeName = customAttributeDefinition.getOslcName();
			attributeProperty.setValueType(customAttributeDefinition.getValueType() );
			attributeProperty.setName(attributeName);
			// The namespace is concatenated directly with the name, so it must already end with
			// its separator, such as '#'.
			attributeProperty.setPropertyDefinition(URI.create(windchillObjectNamespace + attributeName));
			attributeProperty.setTitle(customAttributeDefinition.getTitle() + getTitleSuffix(customAttributeDefinition));
			LOGGER.debug("setting custom attribute {} in shape {} ", attributeProperty.getTitle(), resourceShape.getTitle()); //$NON-NLS-1$
			
			// An attribute in the required set is given ExactlyOne; every other attribute is given
			// ZeroOrOne.
			if (requiredAttributes.contains(attributeName)) {
				attributeProperty.setOccurs(Occurs.ExactlyOne);
			} else {
				attributeProperty.setOccurs(Occurs.ZeroOrOne);
			}
			attributeProperty.setReadOnly(true);
			// With a non-null object type, the caller's softTypes set is cleared and left holding
			// only that type for the enumeration lookup.
			if (windchillObjectType != null) {
				softTypes.clear();
				softTypes.add(windchillObjectType);
			}
			new EnumAttributesHelper().setEnumProperty(attributeName, attributeProperty, serviceProviderId, softTypes, shapeType.getShapeClass());

			resourceShape.addProperty(attributeProperty);
		}
	}

	/**
	 * add the unit symbol if any, and the mention if the windchill type is not supported by the connector
	 * 
	 * @param customAttributeDefinition
	 * @return the suffix, empty if none applies
	 */
	private String getTitleSuffix(CustomAttributeDefinitionDTO customAttributeDefinition) {
		// With unit mm and an unsupported type, the suffix is " (mm) (unsupported)". With no unit
		// and a supported type, it is empty.
		String suffix = Strings.isEmpty(customAttributeDefinition.getBaseUnitSymbol()) ? "" : " ("+customAttributeDefinition.getBaseUnitSymbol()+")";
		suffix += customAttributeDefinition.isSupportedAttributeType() ? "" : " (unsupported)";
		return suffix;
	}

}
