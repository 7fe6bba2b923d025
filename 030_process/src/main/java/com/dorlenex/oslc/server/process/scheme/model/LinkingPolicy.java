package com.dorlenex.oslc.server.process.scheme.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * A base class for linking policies.
 */
public abstract class LinkingPolicy extends AbstractResource {

	/**
	 * This class declares no resource shape or namespace of its own. Concrete subclasses such as
	 * LinkTypePolicy supply those and inherit these three optional flags.
	 */
	private Boolean backLinkingDisabled;
	private Boolean creationDialogDisabled;
	private Boolean linkingDisabled;

	/**
	 * Indicates whether back linking is disabled.
	 * 
	 * @return a boolean
	 */
	@OslcName("backLinkingDisabled")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.Boolean)
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#backLinkingDisabled")
	public Boolean isBackLinkingDisabled() {
		// Null means the flag was not set. Unboxing it, or either of the other two flags, without
		// a check throws NullPointerException.
		return backLinkingDisabled;
	}

	/**
	 * Sets the "back linking disabled" flag
	 * 
	 * @param value a boolean
	 */
	public void setBackLinkingDisabled(Boolean value) {
		this.backLinkingDisabled = value;
	}

	/**
	 * Indicates whether creation dialog is disabled.
	 * 
	 * @return a boolean
	 */
	@OslcName("creationDialogDisabled")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.Boolean)
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#creationDialogDisabled")
	public Boolean isCreationDialogDisabled() {
		return creationDialogDisabled;
	}

	/**
	 * Sets the "creation dialog disabled" flag
	 * 
	 * @param value a boolean
	 */
	public void setCreationDialogDisabled(Boolean value) {
		this.creationDialogDisabled = value;
	}

	/**
	 * Indicates whether linking is disabled.
	 * 
	 * @return a boolean
	 */
	@OslcName("linkingDisabled")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.Boolean)
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#linkingDisabled")
	public Boolean isLinkingDisabled() {
		return linkingDisabled;
	}

	/**
	 * Sets the "linking disabled" flag
	 * 
	 * @param value a boolean
	 */
	public void setLinkingDisabled(Boolean value) {
		this.linkingDisabled = value;
	}


}
