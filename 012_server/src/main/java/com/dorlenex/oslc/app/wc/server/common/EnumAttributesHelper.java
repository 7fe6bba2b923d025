/*
 * Collects the legal values of Windchill soft-type attributes and turns them into OSLC
 * allowed-value resources. getAttributeEnumerationValues loads the attribute for each soft type
 * and merges keys and display labels from enumerated, partially enumerated or discrete value sets.
 * setEnumProperty turns that map into AllowedValue resources on a shape property.
 * setEnumAttributesReferencesOnOslcResource runs the same lookup and points a resource's value at
 * the matching allowed-value URI. Both build the URI as property name, a dot, then the Base64 of
 * the value's string, so a value only links to its shape entry when both sides encode the same
 * string.
 */
package com.dorlenex.oslc.app.wc.server.common;

import com.ptc.core.lwc.common.LWCEnumerationEntryIdentifier;
import com.ptc.core.lwc.server.LWCEnumerationEntryValuesFactory;
import com.ptc.core.lwc.server.PersistableAdapter;
import com.ptc.core.meta.common.DataSet;
import com.ptc.core.meta.common.DiscreteSet;
import com.ptc.core.meta.common.DisplayOperationIdentifier;
import com.ptc.core.meta.common.EnumeratedSet;
import com.ptc.core.meta.common.EnumerationEntryIdentifier;
import com.ptc.core.meta.common.Hyperlink;
import com.ptc.core.meta.common.PartialEnumeratedSet;
import com.ptc.core.meta.common.impl.ModeledEnumerationEntryIdentifier;
import com.ptc.core.meta.container.common.AttributeTypeSummary;
import com.ptc.core.meta.descriptor.server.impl.EnumerationEntryValuesFactory;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.OslcCmConstants;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeObject;
import com.dorlenex.oslc.app.wc.server.common.db.CustomAttributesDbOperation;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.AnyResource;
import org.eclipse.lyo.oslc4j.core.model.Property;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

import wt.fc.Persistable;
import wt.meta.LocalizedValues;
import wt.util.WTException;

public class EnumAttributesHelper {

	@SuppressWarnings("unchecked")
	public URI setEnumAttributesReferencesOnOslcResource(String attributeName, String value, Persistable windchillObject, Class<? extends WindchillChangeObject> oslcObjectType) {
		// The soft types searched are the keys of the map returned for the object's class.
		Set<String> softTypes = new CustomAttributesDbOperation().getWindchillSoftTypes(windchillObject.getClass()).keySet();
		// The name is translated through ATTRIBUTES_NAMES only for the lookup; the URI below still
		// uses the name as given.
		Map<Object, String> enumValuesTest = getAttributeEnumerationValues(
				(OslcCmConstants.ATTRIBUTES_NAMES.get(attributeName) != null ? OslcCmConstants.ATTRIBUTES_NAMES.get(attributeName) : attributeName),
				softTypes);
		// Null is returned when no soft type yields legal values for the attribute, or when the
		// value is null or empty.
		if (!enumValuesTest.isEmpty() && Strings.nonEmpty(value)) {
			String serviceProviderId = ObIdUtils.getUfid(WindchillObjectUtils.getContainer(windchillObject));
			// Example: attribute "priority" and value "High" give the suffix "priority.SGlnaA==".
			return CmURIFactory.getInstance().getCMAllowedValueURI(oslcObjectType.getSimpleName(), serviceProviderId, attributeName+"."+Base64.getEncoder().encodeToString(value.getBytes()));
		}
		return null;
	}
	
	public void setEnumAttributesReferencesOnResourceShape(ResourceShape resourceShape, String serviceProviderId, Set<String> softTypes, Class<?> shapeClass) {
		for (Property property : resourceShape.getProperties()) {
			String attributeName = OslcCmConstants.ATTRIBUTES_NAMES.get(property.getName()) != null ? OslcCmConstants.ATTRIBUTES_NAMES.get(property.getName()) : property.getName();
			// This is null only when the property itself has no name.
			if (attributeName != null) {
				setEnumProperty(attributeName, property, serviceProviderId, softTypes, shapeClass);
			}
		}
	}
	
	public void setEnumProperty(String attributeName, Property property, String serviceProviderId, Set<String> softTypes, Class<?> shapeClass) {
		LinkedHashMap<Object, String> enumKeyValues = getAttributeEnumerationValues(attributeName, softTypes);
		if (!enumKeyValues.isEmpty()) {
			List<AnyResource> allowedValues = new ArrayList<>();
			enumKeyValues.forEach((key, value) -> {
				// Entries with a null key get no allowed value.
				if (key != null) {				
					AnyResource allowedValue = new AnyResource();
					allowedValue.setAbout(CmURIFactory.getInstance().getCMAllowedValueURI(shapeClass.getSimpleName(), serviceProviderId, property.getName()+"."+Base64.getEncoder().encodeToString(key.toString().getBytes())));
					// Discrete values carry no label, so the title falls back to the key's text,
					// or to the link for a Hyperlink key.
					String val = value != null ? value : key.toString();
					if (value == null && key instanceof Hyperlink) val = ((Hyperlink) key).getLink();
					ResourceProperties.setString(allowedValue, "http://purl.org/dc/terms/title", val);
					allowedValue.addType(URI.create("http://www.dorlenex.com/ns/core#AllowedValue"));
					allowedValues.add(allowedValue);
				}
			});

			// The property becomes a resource reference only when at least one legal value was
			// found; otherwise it is left unchanged.
			property.setAllowedValuesCollection(allowedValues);
			property.setValueType(ValueType.Resource);
			property.setRepresentation(Representation.Reference);
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedHashMap<Object, String> getAttributeEnumerationValues(String attributeInternalName, Set<String> softTypes) {
		// Insertion order is kept across soft types; a key found again overwrites its label but
		// keeps its first position.
		LinkedHashMap<Object, String> enumKeyValues = new LinkedHashMap<>();
		for (String softType : softTypes) {
			try {
				// Load the attribute through a PersistableAdapter of the soft type
				Locale locale = Locales.getLocale();

				PersistableAdapter obj = new PersistableAdapter(softType, locale, new DisplayOperationIdentifier());
				obj.load(attributeInternalName);
				// Soft types that do not define the attribute are skipped without error.
				if (obj.isLoaded(attributeInternalName)) {
					AttributeTypeSummary ats = (AttributeTypeSummary) obj.getAttributeDescriptor(attributeInternalName);
					DataSet ds = ats.getLegalValueSet();
					if (ds != null) {
						// For a partial set only the other elements are read.
						if (ds instanceof PartialEnumeratedSet) {
							Object[] list = ((PartialEnumeratedSet) ds).getOtherElements();
							enumKeyValues.putAll(fillMapEnum(list, ds, locale));
						} else if (ds instanceof EnumeratedSet) {
							Object[] list = ((EnumeratedSet) ds).getElements();
							enumKeyValues.putAll(fillMapEnum(list, ds, locale));
						} else if (ds instanceof DiscreteSet) {
							Object[] list = ((DiscreteSet) ds).getElements();
							for (Object element : list) {
								// Timestamps are stored as LocalDateTime, so their key text has no
								// time zone part.
								if (element instanceof Timestamp) {
									enumKeyValues.put(((Timestamp) element).toLocalDateTime(), null);
								}
								else enumKeyValues.put(element, null);
							}
						}
					}
				}
			} catch (WTException e) {
				// A failure on one soft type skips it and the scan goes on with the next one.
				continue;
			}
		}
		// An empty map means no soft type defines legal values for the attribute.
		return enumKeyValues;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private LinkedHashMap<Object, String> fillMapEnum(Object[] list, DataSet ds, Locale locale) {
		LinkedHashMap<Object, String> enumKeyValues = new LinkedHashMap<>();
		for (Object element : list) {
			// LWC entries are tested first and resolved through the LWC values factory; other
			// entry identifiers are resolved through the modeled factory.
			if (element instanceof LWCEnumerationEntryIdentifier) {
				String enumKey = ((LWCEnumerationEntryIdentifier) element).getKey().toString();
				EnumerationEntryIdentifier eei = ((EnumeratedSet) ds).getElementByKey(enumKey);				
				LWCEnumerationEntryValuesFactory eevf = new LWCEnumerationEntryValuesFactory();
				LocalizedValues value = eevf.get(eei, locale);
				enumKeyValues.put(enumKey, value.getDisplay());
			} else if (element instanceof EnumerationEntryIdentifier) {
				String enumKey = ((ModeledEnumerationEntryIdentifier) element).getKey().toString();
				EnumerationEntryIdentifier eei = ((EnumeratedSet) ds).getElementByKey(enumKey);				
				EnumerationEntryValuesFactory eevf = new EnumerationEntryValuesFactory();
				LocalizedValues value = eevf.get(eei, locale);
				enumKeyValues.put(enumKey, value.getDisplay());
			} else enumKeyValues.put(element, element.toString());
		}
		return enumKeyValues;
	}
}
