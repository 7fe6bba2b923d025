/*
 * Describes one custom attribute of a Windchill type and maps its Java type name onto an OSLC
 * value type. Two static tables keyed by type name drive getValueType and
 * isSupportedAttributeType, while getTitle and getOslcName derive display and OSLC-safe names from
 * the stored strings. All fields except baseUnitSymbol are fixed at construction.
 */
package com.dorlenex.oslc.app.wc.server.common.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.lyo.oslc4j.core.model.ValueType;

public class CustomAttributeDefinitionDTO {

	/**
	 * Keyed by fully qualified Java class name, and a type name absent here makes getValueType
	 * return null. Several distinct types collapse onto one value type; for example, both Long and
	 * Integer give Integer.
	 */
	private static final Map<String, ValueType> SUPPORTED_CUSTOM_FIELDS_TYPES;
	/**
	 * A type name listed here makes isSupportedAttributeType return false. Any other name counts
	 * as supported, including one missing from the supported map.
	 */
	private static final List<String> UNSUPPORTED_CUSTOM_FIELDS_TYPES;
	
	final String parentType;
	final String internalName;
	final String displayName;
	final String typeName;
	String baseUnitSymbol;
	
	static {
		SUPPORTED_CUSTOM_FIELDS_TYPES = new HashMap<>();
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("java.lang.String", ValueType.String);
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("java.lang.Boolean", ValueType.Boolean);
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("java.sql.Timestamp", ValueType.DateTime);
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("java.lang.Long", ValueType.Integer); 
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("java.lang.Integer", ValueType.Integer); 
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("java.lang.Double" , ValueType.Double);
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("java.lang.Float", ValueType.Float);
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("com.ptc.core.richtext.HTMLText", ValueType.XMLLiteral);
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("wt.units.FloatingPointWithUnits", ValueType.Float);
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("com.ptc.core.meta.common.Hyperlink", ValueType.String);
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("java.sql.Date", ValueType.DateTime);

		SUPPORTED_CUSTOM_FIELDS_TYPES.put("com.ptc.core.meta.common.FloatingPoint", ValueType.Float);
		// These three names also appear in the unsupported list, so getValueType gives String for
		// them while isSupportedAttributeType returns false.
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("com.ptc.core.meta.common.TypeInstanceIdentifier", ValueType.String);
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("com.ptc.core.meta.common.impl.WCTypeInstanceIdentifier", ValueType.String);
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("com.ptc.core.meta.common.AttributeTypeIdentifierSet", ValueType.String);
		SUPPORTED_CUSTOM_FIELDS_TYPES.put("com.ptc.core.text.BigString", ValueType.String);

		UNSUPPORTED_CUSTOM_FIELDS_TYPES = new ArrayList<>();
		UNSUPPORTED_CUSTOM_FIELDS_TYPES.add("com.ptc.core.meta.common.TypeInstanceIdentifier");
		UNSUPPORTED_CUSTOM_FIELDS_TYPES.add("com.ptc.core.meta.common.impl.WCTypeInstanceIdentifier");
		UNSUPPORTED_CUSTOM_FIELDS_TYPES.add("com.ptc.core.meta.common.AttributeTypeIdentifierSet");
	}

	public CustomAttributeDefinitionDTO(String parentType, String internalName, String displayName, String typeName,
			String baseUnitSymbol) {
		this.parentType = parentType;
		this.internalName = internalName;
		this.displayName = displayName;
		this.typeName = typeName;
		this.baseUnitSymbol = baseUnitSymbol;
	}

	public String getDisplayName() {
		return this.displayName;
	}
	
	public ValueType getValueType() {
		return SUPPORTED_CUSTOM_FIELDS_TYPES.get(typeName);
	}

	/**
	 * Upper-cases only the first character, so "weight" becomes "Weight". A null display name
	 * gives null, and an empty one makes substring throw StringIndexOutOfBoundsException.
	 */
	public String getTitle() {
		if (getDisplayName() == null) {
			return null;
		}
		return getDisplayName().substring(0, 1).toUpperCase() + getDisplayName().substring(1);
	}

	public String getParentType() {
		return parentType;
	}

	public String getInternalName() {
		return internalName;
	}
	
	/**
	 * Replaces every $, [ and ] with an underscore, then adds a leading underscore when the result
	 * starts with a digit or, ignoring case, with "xml". For example, "2nd$size[0]" becomes
	 * "_2nd_size_0_". An empty internal name makes charAt throw.
	 */
	public String getOslcName() {
		String result = internalName.replaceAll("[\\$\\[\\]]", "_");
		if (Character.isDigit(result.charAt(0)) || result.toLowerCase().startsWith("xml")) {
			return "_" + result;
		}
		return result;
	}
	
	@Override
	public String toString() {
		return parentType + ":" + internalName;
	}
	
	public String getTypeName() {
		return typeName;
	}

	public String getBaseUnitSymbol() {
		return baseUnitSymbol;
	}

	public void setBaseUnitSymbol(String baseUnitSymbol) {
		this.baseUnitSymbol = baseUnitSymbol;
	}

	public boolean isSupportedAttributeType() {
		return !UNSUPPORTED_CUSTOM_FIELDS_TYPES.contains(typeName);
	}

}
