/*
 * An OSLC resource describing one type exclusion: a type name, a title, an integer dialog
 * availability, and a nested ordered list of further exclusions, so exclusions can form a tree.
 * The availability is kept as a plain int. It can be set either from a raw number or from a
 * DialogAvailability, in which case the enum's integer value is stored. The child list follows the
 * same live-list rules as in LinkingSettings: it is final, the getter returns it directly, and the
 * setter replaces its contents.
 */
package com.dorlenex.oslc.app.wc.server.process.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRdfCollectionType;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcResourceShape(title = "Windchill Type Exclusion", describes = "http://namespaces.dorlenex.com/windchill/process#TypeExclusion")
@OslcNamespace("http://namespaces.dorlenex.com/windchill/process#")
public final class TypeExclusion extends AbstractResource
{
	/**
	 * A final list of child exclusions whose contents change only through the setter, the adder,
	 * or callers holding the list returned by the getter.
	 */
	private final List<TypeExclusion> typeExclusions = new ArrayList<>();
	private String dctermsType;
	/**
	 * A primitive int, so an unset value reads as 0, the value of DialogAvailability.NONE.
	 */
	private int dialogAvailability;
	private String title;

    public TypeExclusion()
    {
        super();
    }

    public TypeExclusion(final URI about)
    {
        super(about);
    }

	/**
	 * @return a human readable type name, example 'Defect'
	 */
    @OslcName("type")
    @OslcPropertyDefinition("http://purl.org/dc/terms/type")
    @OslcDescription("A short string representation for the type, example 'Defect'.")
    @OslcTitle("Types")
    public String getDctermsType()
    {
        return dctermsType;
    }

	public void setDctermsType(String dctermsType)
	{
		this.dctermsType = dctermsType;
	}

	@OslcDescription(
			"Title (reference: Dublin Core) or often a single line summary of the resource represented as rich text in XHTML content.")
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcPropertyDefinition("http://purl.org/dc/terms/title")
	@OslcTitle("Title")
	@OslcValueType(ValueType.XMLLiteral)
	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	@OslcName("typeExclusion")
	@OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/process#typeExclusion")
	@OslcDescription("Configuration of Windchill Type Exclusions")
	@OslcRepresentation(Representation.Inline)
	@OslcRdfCollectionType(collectionType = "Seq")
	@OslcTitle("Type Exclusion")
	@OslcOccurs(Occurs.ExactlyOne)
    public List<TypeExclusion> getTypeExclusions()
    {
        // Returns the live list rather than a copy.
        return typeExclusions;
    }

    public void setTypeExclusions(List<TypeExclusion> typeExclusions)
    {
		// Replaces the contents, not the list itself, and passing null leaves the list empty.
		this.typeExclusions.clear();
		if (typeExclusions != null)
		{
			this.typeExclusions.addAll(typeExclusions);
		}
    }

    public void addTypeExclusion(TypeExclusion typeExclusion)
    {
		// Null children are ignored.
		if (typeExclusion != null)
		{
			this.typeExclusions.add(typeExclusion);
		}
    }

	@OslcName("dialogAvailability")
	@OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/process#dialogAvailability")
	@OslcDescription("The dialog availability of the type/subtype.")
	@OslcTitle("DialogAvailability")
	@OslcOccurs(Occurs.ExactlyOne)
	public int getDialogAvailability()
	{
		return dialogAvailability;
	}

	public void setDialogAvailability(int dialogAvailability)
	{
		// Stored as given, with no range check, so values outside 0 to 2 are accepted here.
		this.dialogAvailability = dialogAvailability;
	}
	public void setDialogAvailability(DialogAvailability dialogAvailability)
	{
		// Stores the enum's integer, for example SELECTION_ONLY stores 1; a null argument throws
		// NullPointerException when it is unboxed.
		this.dialogAvailability = dialogAvailability.getValue();
	}
}
