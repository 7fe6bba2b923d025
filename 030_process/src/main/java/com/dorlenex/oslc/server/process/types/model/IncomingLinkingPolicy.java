/*
 * Describes the policy for linking from the remote application. It adds an optional dialog name
 * and an optional exclusivity flag to the dialog flags and usages inherited from DialogsPolicy.
 */
package com.dorlenex.oslc.server.process.types.model;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(DorlenexProcessTypes.NAMESPACE_URI)
@OslcResourceShape(
        title = "Incoming Linking Policy Resource Shape",
        describes = { DorlenexProcessTypes.TYPE_INCOMING_LINKING_POLICY }
)
public class IncomingLinkingPolicy extends DialogsPolicy {

    // Both fields are nullable reference types, so either property can be absent, as its ZeroOrOne
    // occurrence allows.
    private String dialogName;
    private Boolean dialogExclusive;

    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcValueType(ValueType.String)
    @OslcPropertyDefinition(DorlenexProcessTypes.PROPERTY_DIALOG_NAME)
    public String getDialogName() {
        // Returns null when no dialog name was set, leaving the property out of the resource.
        return this.dialogName;
    }

    public void setDialogName(String dialogName) {
        this.dialogName = dialogName;
    }

    @OslcName("dialogExclusive")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcValueType(ValueType.Boolean)
    @OslcPropertyDefinition(DorlenexProcessTypes.PROPERTY_DIALOG_EXCLUSIVE)
    public Boolean isDialogExclusive() {
        // A boxed Boolean, so null means unset rather than false.
        return this.dialogExclusive;
    }

    public void setDialogExclusive(Boolean dialogExclusive) {
        this.dialogExclusive = dialogExclusive;
    }
}
