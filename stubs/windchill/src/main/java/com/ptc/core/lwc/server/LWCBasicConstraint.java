// Stand-in for the Windchill host class com.ptc.core.lwc.server.LWCBasicConstraint.
package com.ptc.core.lwc.server;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTException;

/** A constraint (e.g. value required) on an attribute in a type. */
public class LWCBasicConstraint extends WTObject {

    private static final long serialVersionUID = 1L;

    ObjectReference attributeReference;
    ObjectReference contextReference;
    ObjectReference ruleReference;

    public LWCBasicConstraint() {
    }

    public static LWCBasicConstraint newLWCBasicConstraint(_LWCAttributeDefinition attribute, LWCTypeDefinition context,
            LWCConstraintRuleDefinition rule) throws WTException {
        LWCBasicConstraint constraint = new LWCBasicConstraint();
        constraint.initialize();
        constraint.attributeReference = ObjectReference.newObjectReference(attribute);
        constraint.contextReference = ObjectReference.newObjectReference(context);
        constraint.ruleReference = ObjectReference.newObjectReference(rule);
        return constraint;
    }
}
