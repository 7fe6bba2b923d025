/*
 * Wraps a core-model domain value as an OSLC resource whose about URI is the domain's URI, with a
 * title localized through Locales.getLocales() and a short abbreviation.
 */
package com.dorlenex.oslc.server.process.model;

import com.dorlenex.oslc.server.util.Locales;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "Domain Resource Shape", describes = "http://www.dorlenex.com/ns/process#Domain")
public class Domain  extends AbstractResource {

	/**
	 * Maps each listed constant to its abbreviation, for example REQUIREMENT_MANAGEMENT to RM; any
	 * constant that is not listed falls to the default and yields an empty string.
	 */
	private static String getAbbreviatedTitle(com.dorlenex.oslc.core.process.model.Domain domain) {
		return switch(domain) {
		case ARCHITECTURE_MANAGEMENT -> "AM";
		case CHANGE_MANAGEMENT -> "CM";
		case CONFIGURATION_MANAGEMENT -> "CM";
		case QUALITY_MANAGEMENT -> "QM";
		case REQUIREMENT_MANAGEMENT -> "RM";
		case SOFTWARE_CONFIGURATION_MANAGEMENT -> "SCM";
		default -> "";
		};
	}

	private String title;
	private String shortTitle;

	/**
	 * Leaves the about URI, title and shortTitle unset, so their values must come from setters.
	 */
	public Domain() {
		// nothing
	}

	/**
	 * Passing the URI to the superclass constructor sets the about URI that
	 * AssociationType.forDomains compares against.
	 */
	public Domain(com.dorlenex.oslc.core.process.model.Domain domain) {
		super(domain.getURI());
		this.title = domain.getTitle(Locales.getLocales());
		this.shortTitle = getAbbreviatedTitle(domain);
	}

	@OslcPropertyDefinition("http://purl.org/dc/terms/title")
	@OslcValueType(ValueType.XMLLiteral)
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@OslcPropertyDefinition("http://open-services.net/ns/core#shortTitle")
	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}
}
