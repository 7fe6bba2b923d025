/*
 * An OSLC resource, mapped through the Lyo annotations, that holds a simplified-creation flag and
 * an ordered sequence of type exclusions serialized inline. The list field is final and created
 * once. The setter replaces the list's contents rather than the reference, so a list obtained
 * earlier from the getter sees later changes. Each TypeExclusion can carry its own child
 * exclusions, so these settings are the root of a tree.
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
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;

@OslcResourceShape(title = "Linking Settings", describes = "http://namespaces.dorlenex.com/windchill/process#LinkingSettings")
@OslcNamespace("http://namespaces.dorlenex.com/windchill/process#")
public final class LinkingSettings extends AbstractResource
{
    /**
     * Boxed, so it can be null when no value was set.
     */
    private Boolean simplifiedCreation;
    private final List<TypeExclusion> typeExclusions = new ArrayList<>();

    public LinkingSettings()
    {
        super();
    }

    public LinkingSettings(final URI about)
    {
        super(about);
    }

    @OslcName("simplifiedCreation")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/process#simplifiedCreation")
    @OslcDescription("The type of Creation dialogs to use, simplified or complete")
    @OslcTitle("Simplified Creation Dialogs")
    @OslcOccurs(Occurs.ZeroOrOne)
    public Boolean getSimplifiedCreation()
    {
        return simplifiedCreation;
    }

    public void setSimplifiedCreation(Boolean simplifiedCreation)
    {
        this.simplifiedCreation = simplifiedCreation;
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
        // Returns the live list, not a copy, so callers that add to it change this resource.
        return typeExclusions;
    }

    public void setTypeExclusions(List<TypeExclusion> typeExclusions)
    {
		// Clearing before copying means that passing null leaves the list empty instead of keeping
		// the old entries.
		this.typeExclusions.clear();
		if (typeExclusions != null)
		{
			this.typeExclusions.addAll(typeExclusions);
		}
    }

    public void addTypeExclusion(TypeExclusion typeExclusion)
    {
		// Null entries are dropped without error, so this method never adds a null to the list.
		if (typeExclusion != null)
		{
			this.typeExclusions.add(typeExclusion);
		}
    }
}
