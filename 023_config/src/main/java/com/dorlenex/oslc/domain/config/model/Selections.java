/*
 * Models a selections resource as an annotated bean whose only state is a set of selected
 * version-resource URIs. The oslc4j annotations map that set to the selects property of the
 * configuration namespace. The set is held internally and exposed as an array, and ResourceFields
 * handles the conversion and the set updates.
 */
package com.dorlenex.oslc.domain.config.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.net.URI;
import java.util.Collection;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(OslcConfig.NAMESPACE_URI)
@OslcResourceShape(title = "Selections Resource Shape",
        describes = OslcConfig.TYPE_SELECTIONS)
public class Selections extends AbstractResource {
    /**
     * Stays null until a setter or addSelect assigns it, which is why removeSelects checks for
     * null first.
     */
    private Set<URI> selects;

    public Selections() {
        super();
    }

    @OslcDescription("A selected version resource.")
    @OslcName("selects")
    @OslcPropertyDefinition(OslcConfig.PROPERTY_SELECTS)
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    @OslcTitle("Selects")
    @OslcReadOnly
    public URI[] getSelects() {
        return ResourceFields.get(selects, URI.class);
    }

    public void setSelects(final URI[] selects) {
        this.selects = ResourceFields.set(this.selects, selects);
    }

    public void addSelect(final URI selects) {
        this.selects = ResourceFields.add(this.selects, selects);
    }

    /**
     * Unlike the setter and addSelect, which reassign the field from ResourceFields, this edits
     * the stored set in place. If nothing was ever stored, the call does nothing and the argument
     * is never touched.
     */
    public void removeSelects(Collection<URI> selects) {
        if (this.selects != null) {
            this.selects.removeAll(selects);
        }
    }
}
