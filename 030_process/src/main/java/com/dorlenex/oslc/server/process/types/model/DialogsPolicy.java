/*
 * Shared base for the incoming and per-link-type policies. It holds two optional flags that switch
 * off the selection and creation dialogs, plus a set of usage links. It carries no namespace or
 * shape annotation of its own, and IncomingLinkingPolicy and LinkTypePolicy each add theirs.
 */
package com.dorlenex.oslc.server.process.types.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

public abstract class DialogsPolicy extends AbstractResource {

    /**
     * Boxed Boolean rather than boolean, so an unset flag stays null and the ZeroOrOne property
     * can be absent, which is different from an explicit false.
     */
    private Boolean selectionDialogDisabled;
    private Boolean creationDialogDisabled;
    /**
     * Usages are stored in a Set, so equal Links are kept once, even though callers read and
     * replace them as arrays.
     */
    private Set<Link> usages;

    @OslcName("selectionDialogDisabled")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcValueType(ValueType.Boolean)
    @OslcPropertyDefinition(DorlenexProcessTypes.PROPERTY_SELECTION_DIALOG_DISABLED)
    public Boolean isSelectionDialogDisabled() {
        return this.selectionDialogDisabled;
    }

    public void setSelectionDialogDisabled(Boolean selectionDialogDisabled) {
        this.selectionDialogDisabled = selectionDialogDisabled;
    }

    @OslcName("creationDialogDisabled")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcValueType(ValueType.Boolean)
    @OslcPropertyDefinition(DorlenexProcessTypes.PROPERTY_CREATION_DIALOG_DISABLED)
    public Boolean isCreationDialogDisabled() {
        return this.creationDialogDisabled;
    }

    public void setCreationDialogDisabled(Boolean creationDialogDisabled) {
        this.creationDialogDisabled = creationDialogDisabled;
    }

    @OslcName("usage")
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    @OslcPropertyDefinition("http://open-services.net/ns/core#usage")
    public Link[] getUsages() {
        // Link.class is passed so that ResourceFields can build an array of the right runtime type
        // from the set, which a generic set cannot do alone.
        return ResourceFields.get(this.usages, Link.class);
    }

    public void setUsages(Link[] usages) {
        // The incoming array is handed to ResourceFields together with the current set, and the
        // field becomes the returned set.
        this.usages = ResourceFields.set(this.usages, usages);
    }

    public void addUsage(Link usage) {
        this.usages = ResourceFields.add(this.usages, usage);
    }
}
