package com.dorlenex.oslc.app.wc.server.common.model;

/**
 * The value of one custom attribute of a Windchill object: the OSLC name of the attribute, its value as Windchill
 * returns it and the Windchill internal name of its definition.
 */
public class CustomAttributeDTO {

	final String name;
	final Object value;
	final String internalName;

	public CustomAttributeDTO(String name, Object value, String internalName) {
		this.name = name;
		this.value = value;
		this.internalName = internalName;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public String getInternalName() {
		return internalName;
	}
}
